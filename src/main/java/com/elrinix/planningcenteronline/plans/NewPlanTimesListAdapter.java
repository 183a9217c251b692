/*
 * Renders each NewPlanTime as a display-only list row: the trimmed name above its start day and
 * time, or the day and time alone when the name is blank. getView inflates a row once, caches its
 * views in a ViewHolder stored as the view's tag, and resets the visibility and text of every
 * cached view on each call, so a recycled row never keeps another item's state. The day pattern,
 * time pattern and time zone are fixed at construction and used for every row.
 */
package com.elrinix.planningcenteronline.plans;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiDateUtils;
import com.elrinix.pco.models.plans.NewPlanTime;
import com.elrinix.pco.utils.StringUtils;

import java.util.List;
import java.util.Locale;

public class NewPlanTimesListAdapter extends ArrayAdapter<NewPlanTime> {

    private LayoutInflater inflater;
    /**
     * dayFormat and timeFormat are date patterns passed to ApiDateUtils; timeZone is the zone both
     * are rendered in.
     */
    private String dayFormat;
    private String timeFormat;
    private String timeZone;

    public NewPlanTimesListAdapter(Context context, int resource, int textViewResourceId,
                                   List<NewPlanTime> objects, String dayFormat, String timeFormat, String timeZone) {
        super(context, resource, textViewResourceId, objects);
        inflater = LayoutInflater.from(context);
        this.dayFormat = dayFormat;
        this.timeFormat = timeFormat;
        this.timeZone = timeZone;
    }

    /**
     * Rows are display-only: reporting every position as disabled keeps the list from treating
     * them as clickable or selectable.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.new_plan_times_list_row, parent, false);
            vh = new ViewHolder();
            vh.nameView = (TextView) convertView.findViewById(R.id.name);
            vh.dateView = (TextView) convertView.findViewById(R.id.date);
            vh.dateOnlyView = (TextView) convertView.findViewById(R.id.date_only);
            vh.dividerView = convertView.findViewById(R.id.divider);
            convertView.setTag(vh);
        }
        else {
            vh = (ViewHolder) convertView.getTag();
        }
        NewPlanTime ptime = getItem(position);
        // A named time shows the name and dateView; an unnamed or null one shows only
        // dateOnlyView. INVISIBLE rather than GONE keeps each hidden view's space in the row
        // layout.
        if (ptime != null) {
            if (!TextUtils.isEmpty(ptime.getName())) {
                vh.nameView.setText(ptime.getName().trim());
                vh.nameView.setVisibility(View.VISIBLE);
                vh.dateView.setVisibility(View.VISIBLE);
                vh.dateOnlyView.setVisibility(View.INVISIBLE);
            } else {
                vh.nameView.setVisibility(View.INVISIBLE);
                vh.dateView.setVisibility(View.INVISIBLE);
                vh.dateOnlyView.setVisibility(View.VISIBLE);
            }
        }
        else {
            vh.nameView.setVisibility(View.INVISIBLE);
            vh.dateView.setVisibility(View.INVISIBLE);
            vh.dateOnlyView.setVisibility(View.VISIBLE);
        }

        if (ptime != null) {
            String startsAtRaw = StringUtils.trimOrEmpty(ptime.getStartsAt());

            // Formats the same start time twice, with dayFormat and then timeFormat, and joins
            // them as "<day> at <time>". Both use Locale.US and the adapter's time zone.
            String dateStr = ApiDateUtils.formatDateWithZone(startsAtRaw,
                    dayFormat, Locale.US, true, timeZone) + " at " + ApiDateUtils.formatDateWithZone(startsAtRaw,
                    timeFormat, Locale.US, true, timeZone);

            // Both date views get the same text, so whichever one the branch above made visible
            // shows the right value.
            vh.dateView.setText(dateStr);
            vh.dateOnlyView.setText(dateStr);
        }
        else {
            vh.dateView.setText("No Date");
            vh.dateOnlyView.setText("No Date");
        }


        // The divider is hidden only under the last row: with 3 items, positions 0 and 1 show it
        // and position 2 does not.
        if (position == (getCount() - 1)) {
            vh.dividerView.setVisibility(View.INVISIBLE);
        }
        else {
            vh.dividerView.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    static class ViewHolder {
        TextView nameView;
        TextView dateView;
        TextView dateOnlyView;
        View dividerView;
    }
}
