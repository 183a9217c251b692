/*
 * Cursor-backed adapter for the service-time rows of the time display dialog. newView inflates a
 * row and caches its text and check views in a holder stored as the view's tag. bindView reads the
 * current cursor row as a PlanTime, labels it "Time for " plus its formatted date and time, and
 * shows the check only where the id equals the selected time id.
 */
package com.elrinix.planningcenteronline.plans.orderofservice;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.content.plans.PlanTimesDataHelper;
import com.elrinix.pco.models.plans.PlanTime;

public class OrderOfServiceTimeDisplaySelectionListAdapter extends CursorAdapter {

    private LayoutInflater inflater;
    /**
     * Set only in the constructor and never changed, so the check follows the id given at
     * creation.
     */
    private int selectedTimeId;
    private PlanTimesDataHelper timeHelper;
    private boolean is24HourFormat;
    private int dateFormat;
    private String timeZone;

    public OrderOfServiceTimeDisplaySelectionListAdapter(Context context,
                                             Cursor cursor,
                                             int flags,
                                             int selectedTimeId,
                                             boolean is24HourFormat, int dateFormat, String timeZone,
                                             PlanTimesDataHelper planTimesDataHelper) {
        super(context, cursor, flags);
        inflater = LayoutInflater.from(context);
        this.selectedTimeId = selectedTimeId;
        this.is24HourFormat = is24HourFormat;
        this.dateFormat = dateFormat;
        this.timeZone = timeZone;
        this.timeHelper = planTimesDataHelper;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflated against the parent with attachToRoot false, so the row gets list layout params
        // while the list still adds it itself.
        View rowView = inflater.inflate(R.layout.order_of_service_time_display_selection_list_row,
                parent, false);
        ViewHolder holder = new ViewHolder();
        holder.timeText = (TextView) rowView.findViewById(R.id.time);
        holder.checkBox = (ImageView) rowView.findViewById(R.id.selected_check_box);
        // Storing the holder lets bindView skip view lookups when a row view is rebound.
        rowView.setTag(holder);
        return rowView;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The cursor is already positioned on the row being bound.
        PlanTime planTime = timeHelper.readPlanTime(cursor);
        final ViewHolder holder = (ViewHolder) view.getTag();
        holder.timeText.setText("Time for " + planTime.generateSimpleDateTime(is24HourFormat,
                dateFormat, timeZone));
        // Reset first because a reused row may still show the check from an earlier binding;
        // INVISIBLE, unlike GONE, keeps the check's space so the texts stay aligned.
        holder.checkBox.setVisibility(View.INVISIBLE);
            if (planTime.getId()
                    == selectedTimeId) {
                holder.checkBox.setVisibility(View.VISIBLE);
            }
    }

    static class ViewHolder {
        ImageView checkBox;
        TextView timeText;
    }
}
