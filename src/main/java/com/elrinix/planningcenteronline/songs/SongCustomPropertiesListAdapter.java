/*
 * Shows each custom field as a row with its name and the names of its selected options, and can
 * switch all rows off at once. getView reuses a holder kept in the row's tag, joins the selected
 * option names and gives the title the enabled color only when at least one option is selected.
 * The disabled flag feeds both areAllItemsEnabled and isEnabled, so while it is set the list
 * treats every row as not clickable.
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

public class SongCustomPropertiesListAdapter extends ArrayAdapter<CustomField> {

    private LayoutInflater inflater;
    private int layoutResId;
    private int enabledTextColor;
    private int disabledTextColor;

    /**
     * Applies to all rows together; a row already drawn keeps its enabled state until getView runs
     * for it again.
     */
    private boolean disabled = false;

    public SongCustomPropertiesListAdapter(Context context, int resource, int textViewResourceId, List<CustomField> objects) {
        super(context, resource, textViewResourceId, objects);
        inflater = LayoutInflater.from(context);
        layoutResId = resource;
        enabledTextColor = context.getResources().getColor(R.color.song_info_text_color);
        disabledTextColor = context.getResources().getColor(R.color.song_info_disabled_text_color);
    }

    static class CustomPropertiesHolder {
        TextView titleView;
        TextView optionsView;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return !disabled;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        CustomPropertiesHolder holder;
        if(convertView == null) {
            view = inflater.inflate(layoutResId, parent, false);
            holder = new CustomPropertiesHolder();
            holder.titleView = view.findViewById(R.id.custom_field_title);
            holder.optionsView = view.findViewById(R.id.options_data);
            view.setTag(holder);
        } else {
            holder = (CustomPropertiesHolder) view.getTag();
        }

        CustomField item = getItem(position);
        boolean isSelected = false;
        StringBuilder optionsList = new StringBuilder();
        // A null or empty option list leaves the options text empty and the title in the disabled
        // color.
        if(item.getOptions() != null && item.getOptions().size() > 0) {
            for (Option option : item.getOptions()) {
                if (option.isSelected()) {
                    // The separator goes only between names: selected options "Fast" and "Joyful"
                    // give "Fast, Joyful".
                    if (optionsList.length() > 0) {
                        optionsList.append(", ");
                    }
                    optionsList.append(option.getName());
                    isSelected = true;
                }
            }
        }
        holder.optionsView.setText(optionsList.toString());
        holder.titleView.setText(item.getName());

        if(isSelected) {
            holder.titleView.setTextColor(enabledTextColor);
        } else {
            holder.titleView.setTextColor(disabledTextColor);
        }
        // Keeps the row view's own enabled state in step with the disabled flag.
        view.setEnabled(isEnabled(position));
        return view;
    }

    @Override
    public boolean isEnabled(int position) {
        return !disabled;
    }

}
