/*
 * Lists a plan person's availability conflicts as read-only rows. Each row shows the conflict's
 * date range in the organization's day/month order and, when present, its reason. Dates from the
 * API are trimmed, formatted with a pattern chosen from the date format type, then joined with "
 * to ". Every row is disabled so taps do nothing, and the last row is given its own view type.
 */
package com.elrinix.planningcenteronline.plans.people.planperson;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiDateUtils;
import com.elrinix.pco.models.people.AvailabilityConflict;
import com.elrinix.pco.utils.StringUtils;

import java.util.List;
import java.util.Locale;

public class PlanPersonAvailabilityConflictsListAdapter
        extends ArrayAdapter<AvailabilityConflict> {

    static class ViewHolder {
        TextView datesView;
        TextView reasonView;
    }

    private LayoutInflater inflater;

    private String dateFormat;

    public PlanPersonAvailabilityConflictsListAdapter(final Context context, final int resource, final int textViewResourceId,
                                                      final List<AvailabilityConflict> items,
                                                      final int dateFormatType) {
        super(context, resource, textViewResourceId, items);
        inflater = LayoutInflater.from(context);
        // Month-first is the default; only format type 2 switches to day-first, and any other
        // value keeps month-first.
        dateFormat = "MM/dd/yyyy";
        if (dateFormatType == 2) {
            dateFormat = "dd/MM/yyyy";
        }

    }

    /**
     * Together with isEnabled returning false, this makes every row neither clickable nor
     * selectable.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * The last row gets type 1 and all others type 0. For example, with 3 items, positions 0 and 1
     * are type 0 and position 2 is type 1. The list therefore never reuses the last row's view for
     * another position or the reverse, even though getView inflates the same layout for both.
     */
    @Override
    public int getItemViewType(int position) {
       if (position != getCount() - 1) {
           return 0;
       } else {
          return 1;
       }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.plan_person_availability_conflicts_detail_list_row, parent, false);

            holder = new ViewHolder();
            holder.datesView = (TextView) convertView.findViewById(R.id.dates);
            holder.reasonView = (TextView) convertView.findViewById(R.id.reason);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        AvailabilityConflict conflict = getItem(position);

        // trimOrEmpty keeps nulls away from the formatter.
        String startDate = StringUtils.trimOrEmpty(conflict.getStartsAt());
        String endDate = StringUtils.trimOrEmpty(conflict.getEndsAt());

        String displayStartDate = ApiDateUtils.formatApiDate(startDate, dateFormat, Locale.US,
                true, true);
        String displayEndDate = ApiDateUtils.formatApiDate(endDate, dateFormat, Locale.US,
                true, true);
        // A missing or blank start yields no start text, and " to " is added only when the end
        // formats to something. The label is therefore "start to end", just "start", just " to
        // end", or empty.
        if (displayStartDate == null || displayStartDate.trim().equals("")) {
            displayStartDate = "";
        }
        if (displayEndDate == null || displayEndDate.trim().equals("")) {
            displayEndDate = "";
        } else {
            displayEndDate = " to " + displayEndDate;
        }
        String displayDateRange = displayStartDate + displayEndDate;

        holder.datesView.setText(displayDateRange);

        if (!TextUtils.isEmpty(conflict.getReason())) {
            holder.reasonView.setText(conflict.getReason());
            holder.reasonView.setVisibility(View.VISIBLE);
        } else {
            // GONE removes the reason's space when there is none; without it a recycled row would
            // keep a previous reason.
            holder.reasonView.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Must cover both types returned by getItemViewType.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

}
