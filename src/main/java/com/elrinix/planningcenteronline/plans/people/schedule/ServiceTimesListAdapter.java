/*
 * Shows each row of a plan-times cursor as one line of text. newView inflates the row layout and
 * stores its TextView in a holder tag. bindView reads the row into a PlanTime through the helper
 * and formats it with the 24-hour, date-format, time-zone and multi-day options fixed in the
 * constructor.
 */
package com.elrinix.planningcenteronline.plans.people.schedule;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.content.plans.PlanTimesDataHelper;
import com.elrinix.pco.models.plans.PlanTime;

public class ServiceTimesListAdapter extends CursorAdapter {

    private LayoutInflater inflater;

    private boolean is24HourTime;

    private int dateFormatId;

    private String timeZoneId;

    private boolean isMultiDay;

    private PlanTimesDataHelper timesDataHelper;

    /**
     * Caches the row's TextView so that bindView, which runs for every row shown, does not have to
     * look it up each time.
     */
    static class ViewHolder {
        TextView text;
    }

    public ServiceTimesListAdapter(Context context, Cursor cursor, int flags, PlanTimesDataHelper timesDataHelper,
                                   boolean is24HourTime, int dateFormatId, String timeZoneId, boolean isMultiDay) {
        super(context, cursor, flags);
        this.timesDataHelper = timesDataHelper;
        this.is24HourTime = is24HourTime;
        this.dateFormatId = dateFormatId;
        this.timeZoneId = timeZoneId;
        this.isMultiDay = isMultiDay;

        inflater = LayoutInflater.from(context);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        PlanTime planTime = timesDataHelper.readPlanTime(cursor);
        // The tag is set in newView, so this relies on every recycled view having been built
        // there.
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.text.setText(planTime.multiTimeDatStringWithDay(is24HourTime, dateFormatId, timeZoneId, isMultiDay));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The parent is passed only to supply layout parameters; the list adds the row itself, so
        // attaching it here as well would add it twice.
        View view = inflater.inflate(R.layout.service_time_selection_list_row, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.text = view.findViewById(R.id.name);
        view.setTag(holder);
        return view;
    }
}
