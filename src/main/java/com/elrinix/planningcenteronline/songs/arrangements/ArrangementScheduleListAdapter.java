/*
 * Fills a list with one row per scheduled use of a song arrangement, read from a cursor. newView
 * inflates a row and stores its two text views in a holder tag, and bindView then parses the
 * current cursor row through the data helper into those views. Rows are recycled, so bindView must
 * only write into views newView already found.
 */
package com.elrinix.planningcenteronline.songs.arrangements;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.content.songs.SongScheduledInstancesDataHelper;
import com.elrinix.pco.models.songs.SongScheduledInstance;

public class ArrangementScheduleListAdapter extends CursorAdapter {

    private LayoutInflater inflater;
    private SongScheduledInstancesDataHelper dataHelper;

    /**
     * The data helper is kept to turn each cursor row into a scheduled-instance object during
     * binding.
     */
    public ArrangementScheduleListAdapter(Context context, Cursor c, int flags, SongScheduledInstancesDataHelper dataHelper) {
        super(context, c, flags);
        this.dataHelper = dataHelper;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();
        SongScheduledInstance schedule = dataHelper.parseScheduledInstance(cursor);
        holder.scheduleDates.setText(schedule.getPlanDates());
        // prefix the service type with the key in brackets when one is set
        String keyName = "";
        if(schedule.getKeyName() != null && !schedule.getKeyName().equals("")) {
            keyName = "[" + schedule.getKeyName() + "] ";
        }
        // A key of "G" with service type "Sunday" shows "[G] Sunday"; a null or empty key shows
        // just "Sunday".
        holder.serviceType.setText(keyName + schedule.getServiceTypeName());
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        // Passing false lets the parent supply layout parameters while the list itself adds the
        // row.
        View view = inflater.inflate(R.layout.arrangement_schedule_list_row, parent, false);
        holder.scheduleDates = (TextView) view.findViewById(R.id.song_schedule_dates);
        holder.serviceType = (TextView) view.findViewById(R.id.song_schedule_service_type);
        view.setTag(holder);
        return view;
    }

    /**
     * Caches the row's two text views so rebinding a recycled row skips repeated view lookups.
     */
    class ViewHolder {
        public TextView scheduleDates;
        public TextView serviceType;
    }
}
