/*
 * Shows plan rows from a Cursor, each with the service dates and service type name read through
 * PlansDataHelper. newView inflates a row and stores a ViewHolder in its tag, bindView reuses that
 * holder for recycled rows, and the last row hides its divider.
 */
package com.elrinix.planningcenteronline.media;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.content.plans.PlansDataHelper;
import com.elrinix.pco.models.plans.Plan;

public class MediaScheduleListAdapter extends CursorAdapter {

    private PlansDataHelper plansDataHelper;

    private LayoutInflater layoutInflater;

    public MediaScheduleListAdapter(Context context, Cursor cursor, int flags, PlansDataHelper plansDataHelper) {
        super(context, cursor, flags);
        this.plansDataHelper = plansDataHelper;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Every row built by newView carries a ViewHolder tag, so the view lookups are not
        // repeated on bind.
        ViewHolder viewHolder = (ViewHolder) view.getTag();

        // The helper reads the plan at the cursor's current row, which CursorAdapter has already
        // moved to the row being bound.
        Plan plan = plansDataHelper.readPlan(cursor);

        viewHolder.serviceDates.setText(plan.getDates());

        viewHolder.serviceTypeName.setText(plan.getServiceTypeName());

        // Both branches are needed because rows are recycled. With 3 rows, position 2 hides its
        // divider while positions 0 and 1 show theirs, and INVISIBLE keeps every row the same
        // height.
        if ((cursor.getPosition() == (cursor.getCount() - 1))) {
            viewHolder.divider.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.divider.setVisibility(View.VISIBLE);
        }
    }

    class ViewHolder {
        public TextView serviceDates;
        public TextView serviceTypeName;
        public View divider;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        ViewHolder viewHolder = new ViewHolder();
        View view = layoutInflater.inflate(R.layout.media_schedule_list_row, parent, false);
        viewHolder.serviceDates = (TextView) view.findViewById(R.id.media_schedule_dates);
        viewHolder.serviceTypeName = (TextView) view.findViewById(R.id.media_schedule_service_type);
        viewHolder.divider = view.findViewById(R.id.divider);
        view.setTag(viewHolder);
        return view;
    }
}
