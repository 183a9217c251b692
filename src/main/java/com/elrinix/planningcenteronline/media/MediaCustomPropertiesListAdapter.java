/*
 * Shows custom fields in a list that cannot be clicked, with each row giving the field name and a
 * comma-separated list of its selected option names. Rows are inflated from the layout id passed
 * to the constructor, and their child views are cached in a holder kept in the view tag so
 * recycled rows skip the lookups.
 */
package com.elrinix.planningcenteronline.media;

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

public class MediaCustomPropertiesListAdapter extends ArrayAdapter<CustomField> {

    private LayoutInflater inflater;
    /**
     * Kept because getView inflates rows itself, so the text view id handed to the superclass is
     * not used for display here.
     */
    private int layoutResId;

    static class CustomPropertiesHolder {
        TextView titleView;
        TextView optionsView;
    }

    public MediaCustomPropertiesListAdapter(Context context, int layoutResId, int textViewResourceId, List<CustomField> objects) {
        super(context, layoutResId, textViewResourceId, objects);
        this.inflater = LayoutInflater.from(context);
        this.layoutResId = layoutResId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CustomPropertiesHolder holder;
        if (convertView == null) {
            convertView = this.inflater.inflate(this.layoutResId, parent, false);
            holder = new CustomPropertiesHolder();
            holder.titleView = convertView
                    .findViewById(R.id.custom_field_title);
            holder.optionsView = convertView.findViewById(R.id.options_data);
            convertView.setTag(holder);
        } else {
            holder = (CustomPropertiesHolder) convertView.getTag();
        }
        CustomField customField = getItem(position);
        StringBuilder builder = new StringBuilder();
        // Null or empty options produce an empty string, which still clears text left over from a
        // recycled row; for options A (selected), B (not selected) and C (selected) the result is
        // "A, C", since the separator is added only once the builder already has text.
        if (customField.getOptions() != null && customField.getOptions().size() > 0) {
            for (Option option : customField.getOptions()) {
                if (option.isSelected()) {
                    if (builder.length() > 0) {
                        builder.append(", ");
                    }
                    builder.append(option.getName());
                }
            }
        }
        holder.optionsView.setText(builder.toString());
        holder.titleView.setText(customField.getName());
        return convertView;
    }

    /**
     * Returns false for every position, so no row responds to clicks or shows a selection.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }
}
