/*
 * Adapts a cursor of song scheduled instances into list rows, parsing each row through the data
 * helper into a SongScheduledInstance. Rows are grouped by whether the plan is upcoming: a header
 * appears on the first row and wherever the upcoming flag changes from the previous row. Taps go
 * to one shared listener on each row's info section, which tells rows apart by the position stored
 * in its tag, and the list's own item handling is turned off.
 */
package com.elrinix.planningcenteronline.songs;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.content.songs.SongScheduledInstancesDataHelper;
import com.elrinix.pco.models.songs.SongScheduledInstance;

import androidx.cursoradapter.widget.CursorAdapter;

public class SongScheduleListAdapter extends CursorAdapter {

    private final View.OnClickListener clickListener;
    private final LayoutInflater inflater;
    private final SongScheduledInstancesDataHelper dataHelper;

    public SongScheduleListAdapter(Context context, Cursor c, int flags, View.OnClickListener clickListener, SongScheduledInstancesDataHelper dataHelper) {
        super(context, c, flags);
        this.dataHelper = dataHelper;
        this.clickListener = clickListener;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Looks the child views up once per inflated row and keeps them in the tag, so bindView
        // can reuse them when the row is recycled.
        ViewHolder holder = new ViewHolder();
        View view = inflater.inflate(R.layout.song_schedule_list_row, parent, false);
        holder.headerView = view.findViewById(R.id.song_schedule_header);
        holder.headerText = (TextView) view.findViewById(R.id.song_schedule_header_text);
        holder.infoSection = view.findViewById(R.id.song_schedule_info_section);
        holder.datesText = (TextView) view.findViewById(R.id.song_schedule_dates);
        holder.arrangementInfoText = (TextView) view.findViewById(R.id.song_schedule_arrangement_info);
        holder.serviceTypeText = (TextView) view.findViewById(R.id.song_schedule_service_type);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();


        SongScheduledInstance scheduledInstance = dataHelper.parseScheduledInstance(cursor);

        // if upcoming state differs from the previous row, show header,
        // if first, show header always, don't show otherwise
        if (cursor.getPosition() == 0) {
            holder.headerView.setVisibility(View.VISIBLE);
        } else if (cursor.getPosition() > 0) {
            // Steps back to read the previous row and then forward again, because later lines read
            // getPosition for the click tag and the cursor must be left on this row. Example: rows
            // marked upcoming, upcoming, past show headers on rows 0 and 2 only.
            cursor.move(-1);
            SongScheduledInstance previousInstance = dataHelper.parseScheduledInstance(cursor);
            cursor.move(1);
            if (scheduledInstance.isUpcoming() != previousInstance.isUpcoming()) {
                holder.headerView.setVisibility(View.VISIBLE);
            } else {
                holder.headerView.setVisibility(View.GONE);
            }
        }
        // The text is set even when the header is hidden, using this row's own flag, so a visible
        // header always names the group it starts.
        holder.headerText.setText(scheduledInstance.isUpcoming() ? R.string.song_schedule_upcoming_header_text : R.string.song_schedule_since_three_most_recent_text);
        holder.datesText.setText(scheduledInstance.getPlanDates());
        holder.infoSection.setTag(R.id.LIST_POSITION_TAG_KEY, cursor.getPosition());
        holder.infoSection.setOnClickListener(clickListener);
        // A null or empty key name adds nothing; otherwise the key is wrapped, so key G turns name
        // Default into "Default [G] ".
        String keyString = (scheduledInstance.getKeyName() == null || scheduledInstance.getKeyName().equals("")) ? "" : " [" + scheduledInstance.getKeyName() + "] ";
        String arrangementDescription = scheduledInstance.getArrangementName() + keyString;
        // The description is empty only when the arrangement name is empty and no key was added;
        // in that case the deleted-arrangement text is shown instead.
        holder.arrangementInfoText.setText(arrangementDescription.isEmpty() ? context.getString(R.string.song_schedule_deleted_arrangement_text) : arrangementDescription);
        holder.serviceTypeText.setText(scheduledInstance.getServiceTypeName());
    }

    @Override
    public boolean isEnabled(int position) {
        // Every position reports disabled, so the list view does not treat rows as clickable; row
        // clicks come only from the info section listener.
        return false;
    }

    static class ViewHolder {
        public View headerView;
        public TextView headerText;
        public View infoSection;
        public TextView datesText;
        public TextView arrangementInfoText;
        public TextView serviceTypeText;
    }
}
