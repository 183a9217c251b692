/*
 * List adapter that shows each custom field as a row with its name and a comma-separated list of
 * its selected option names. A row's title uses the title colour when at least one option is
 * selected and the info colour otherwise. The disabled flag, set by the owning fragment, makes
 * every row report itself as not enabled, so taps are ignored.
 */
package com.elrinix.planningcenteronline.people.profile.customproperties;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.models.properties.CustomField;
import com.elrinix.pco.models.properties.Option;

import java.util.List;

public class CustomPropertiesListAdapter extends ArrayAdapter<CustomField> {

    /**
     * View holder stored in each row's tag, so recycled rows skip the findViewById lookups.
     */
    static class CustomPropertiesHolder {
        TextView titleView;
        TextView dataView;
    }

    private int titleColor;
    private int infoColor;
    private LayoutInflater inflater;
    private int layoutResource;
    private boolean disabled = false;

    /**
     * The resource argument goes to ArrayAdapter as the text view id, but rows are built only by
     * the overridden getView from layoutResource.
     */
    public CustomPropertiesListAdapter(Context context, int layoutResource, int resource, List<CustomField> items) {
        super(context, layoutResource, resource, items);
        inflater = LayoutInflater.from(context);
        this.layoutResource = layoutResource;
        titleColor = context.getResources().getColor(R.color.profile_section_title_text_color);
        infoColor = context.getResources().getColor(R.color.profile_section_info_text_color);
    }

    /**
     * Read by isEnabled for every position; the fragment sets it together with a loader restart
     * whose result redraws the list.
     */
    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        return !disabled;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        CustomPropertiesHolder holder;
        // A new row is inflated and given a holder only when there is no view to recycle; a
        // recycled view gets its holder back from the tag.
        if (view == null) {
            view = inflater.inflate(layoutResource, parent, false);
            holder = new CustomPropertiesHolder();
            holder.titleView = (TextView) view.findViewById(R.id.custom_field_title);
            holder.dataView = (TextView) view.findViewById(R.id.options_data);
            view.setTag(holder);
        } else {
            holder = (CustomPropertiesHolder) view.getTag();
        }
        CustomField item = getItem(position);

        boolean selected = false;
        StringBuilder sb = new StringBuilder();
        // Example: options A selected, B not, C selected give the text "A, C" and the title
        // colour; a field with no options, or none selected, gets empty text and the info colour.
        if (item.getOptions() != null && item.getOptions().size() > 0) {
            for (Option option : item.getOptions()) {
                if (option.isSelected()) {
                    selected = true;
                    if (sb.length() > 0) {
                        sb.append(", ");
                    }
                    sb.append(option.getName());
                }
            }
        }

        holder.dataView.setText(sb.toString());
        holder.titleView.setText(item.getName());

        if (selected) {
            holder.titleView.setTextColor(titleColor);
        } else {
            holder.titleView.setTextColor(infoColor);
        }

        return view;
    }
}
