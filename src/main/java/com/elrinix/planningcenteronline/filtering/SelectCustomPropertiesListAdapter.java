/*
 * ArrayAdapter over Option objects that draws each row as the option name plus a check view shown
 * only when that option is selected. Rows are recycled through an OptionHolder stored in the view
 * tag, so findViewById runs only when a new row is inflated.
 */
package com.elrinix.planningcenteronline.filtering;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.models.properties.Option;

import java.util.List;

public class SelectCustomPropertiesListAdapter extends ArrayAdapter<Option> {

    private LayoutInflater inflater;
    /**
     * Kept so getView can inflate the same row layout that is passed to super.
     */
    private int layoutResId;

    public SelectCustomPropertiesListAdapter(Context context, int layoutResId, int arrayId, List<Option> selectOptions) {
        // getView is overridden, so the text view id passed here is not what draws the rows.
        super(context, layoutResId, arrayId, selectOptions);
        inflater = LayoutInflater.from(context);
        this.layoutResId = layoutResId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OptionHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(layoutResId, parent, false);
            holder = new OptionHolder();
            holder.nameView = (TextView)convertView.findViewById(R.id.option_name);
            holder.checkBox = convertView.findViewById(R.id.selected_check_box);
            convertView.setTag(holder);
        } else {
            holder = (OptionHolder) convertView.getTag();
        }

        Option data = getItem(position);
        holder.nameView.setText(data.getName());
        // Both branches set visibility, since a recycled row may still show the check from the
        // option it showed before.
        if (data.isSelected()) {
            holder.checkBox.setVisibility(View.VISIBLE);
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }

        return convertView;
    }

    static class OptionHolder {
        TextView nameView;
        View checkBox;
    }
}
