/*
 * Shows each custom field as a row with its name and a comma-separated list of its selected option
 * names. The title colour shows whether any option is selected. A single flag can disable every
 * row at once, independently of the selection colouring.
 */
package com.elrinix.planningcenteronline.songs.arrangements;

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

public class ArrangementCustomPropertiesListAdapter extends ArrayAdapter<CustomField> {

    static class CustomPropertiesHolder {
        TextView titleView;
        TextView optionsView;
    }

    private LayoutInflater inflater;
    private int layoutResId;
    private int selectedTextColor;
    private int disabledTextColor;

    /**
     * The flag is read on each bind and by isEnabled. Changing it does not refresh rows that are
     * already shown until they are bound again.
     */
    private boolean itemsDisabled = false;


    public ArrangementCustomPropertiesListAdapter(Context context, int layoutResource, int textViewResourceId, List<CustomField> customFields) {
        super(context, layoutResource, textViewResourceId, customFields);
        inflater = LayoutInflater.from(context);
        layoutResId = layoutResource;
        // Both colours are resolved once at construction and reused for every row.
        selectedTextColor = context.getResources().getColor(R.color.song_info_text_color);
        disabledTextColor = context.getResources().getColor(R.color.song_info_disabled_text_color);
    }

    public void setItemsDisabled(boolean disabled) {
        itemsDisabled = disabled;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CustomPropertiesHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(layoutResId, parent, false);
            holder = new CustomPropertiesHolder();
            holder.titleView = convertView.findViewById(R.id.custom_field_title);
            holder.optionsView = convertView.findViewById(R.id.options_data);
            convertView.setTag(holder);
        } else {
            holder = (CustomPropertiesHolder)convertView.getTag();
        }

        // assume not selected
        boolean isSelected = false;
        CustomField customField = getItem(position);
        // initialize text for options
        StringBuilder sb = new StringBuilder();
        // A null or empty option list leaves the options text empty and puts the title in the
        // disabled colour.
        if (customField.getOptions() != null && customField.getOptions().size() > 0) {
            for (Option option : customField.getOptions()) {
                if (option.isSelected()) {
                    // if any option is true, the customField is considered selected
                    isSelected = true;
                    // append option name to sb
                    if (sb.length() > 0) {
                        sb.append(", ");
                    }
                    sb.append(option.getName());
                }
            }
        }

        // options and title
        holder.optionsView.setText(sb.toString());
        holder.titleView.setText(customField.getName());

        // The colour reflects only whether something is selected. It does not depend on
        // itemsDisabled.
        if (isSelected) {
            holder.titleView.setTextColor(selectedTextColor);
        } else {
            holder.titleView.setTextColor(disabledTextColor);
        }
        // The enabled state always follows itemsDisabled, so every row is enabled or disabled
        // together.
        convertView.setEnabled(isEnabled(position));
        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        return !itemsDisabled;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return !itemsDisabled;
    }
}
