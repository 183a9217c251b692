/*
 * Binds a list of custom fields to rows that show each field's name, marked "(required)" when
 * required, plus a comma-joined list of its selected option names. Rows reuse inflated views
 * through a holder kept in the view tag. A row with any selection shows the options section and
 * the selected indicator; otherwise only the plain title shows.
 */
package com.elrinix.planningcenteronline.songs;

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

public class AddSongCustomPropertiesListAdapter extends ArrayAdapter<CustomField> {

    /**
     * Caches the row's child views so a recycled row skips findViewById; it is attached to the row
     * as its tag.
     */
    static class CustomPropertiesHolder {
        View optionsSection;
        View selectedIndicator;
        TextView titleNoOptions;
        TextView title;
        TextView optionsData; 
    }

    private LayoutInflater inflater;
    private int layoutId;

    public AddSongCustomPropertiesListAdapter(Context context, int layoutResourceId, int textViewResourceId, List<CustomField> fields) {
        super(context, layoutResourceId, textViewResourceId, fields);
        inflater = LayoutInflater.from(context);
        // Kept because getView inflates rows itself; the text view id handed to the superclass
        // plays no part in this binding.
        this.layoutId = layoutResourceId;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        CustomPropertiesHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(layoutId, parent, false);
            holder = new CustomPropertiesHolder();

            holder.selectedIndicator = convertView.findViewById(R.id.selected_indicator);
            holder.titleNoOptions = (TextView) convertView.findViewById(R.id.custom_field_title_no_options);
            holder.optionsSection = convertView.findViewById(R.id.field_with_options_section);
            holder.title = (TextView) convertView.findViewById(R.id.custom_field_title);
            holder.optionsData = (TextView) convertView.findViewById(R.id.options_data);

            convertView.setTag(holder);
        }
        else {
            holder = (CustomPropertiesHolder) convertView.getTag();
        }

        CustomField customField = getItem(position);

        // Selected names are joined in list order with ", " only between them, so selected Red and
        // Green with Blue unselected give "Red, Green". A null or empty options list leaves the
        // text empty and hasSelections false.
        boolean hasSelections = false;
        StringBuilder sb = new StringBuilder();
        if (customField.getOptions() != null && customField.getOptions().size() > 0) {
            for(Option option : customField.getOptions()) {
                if (option.isSelected()) {
                    if (sb.length() > 0) {
                        sb.append(", ");
                    }
                    sb.append(option.getName());
                    hasSelections = true;
                }
            }
        }
        holder.optionsData.setText(sb.toString());
        // Both titles are set on every bind because either may be shown, and a recycled row still
        // holds the text of the field it showed before.
        if (!customField.isRequired()) {
            holder.titleNoOptions.setText(customField.getName());
            holder.title.setText(customField.getName());
        }
        else {
            holder.titleNoOptions.setText(customField.getName() + " (required)");
            holder.title.setText(customField.getName() + " (required)");
        }

        // The title and the options section swap with INVISIBLE rather than GONE, so both keep
        // their space in the row layout; only the indicator is removed with GONE.
        if (hasSelections) {
            holder.selectedIndicator.setVisibility(View.VISIBLE);
            holder.titleNoOptions.setVisibility(View.INVISIBLE);
            holder.optionsSection.setVisibility(View.VISIBLE);

        }
        else {
            holder.selectedIndicator.setVisibility(View.GONE);
            holder.optionsSection.setVisibility(View.INVISIBLE);
            holder.titleNoOptions.setVisibility(View.VISIBLE);
        }

        return convertView;
    }
}
