/*
 * Draws each custom-field option as a row with its name and a check mark that shows only when the
 * option is selected. Rows are recycled through a holder stored in each view's tag.
 */
package com.elrinix.planningcenteronline.customproperties;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.models.properties.Option;

import java.util.List;

public class AssignCustomPropertiesListAdapter extends ArrayAdapter<Option> {

    private LayoutInflater inflater;
    private int layoutResource;

    public AssignCustomPropertiesListAdapter(Context context, int res, int textViewResourceId, List<Option> objects) {
        super(context, res, textViewResourceId, objects);
        this.inflater = LayoutInflater.from(context);
        // The row layout is kept here because getView inflates rows itself instead of using the
        // base class rendering.
        layoutResource = res;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OptionHolder holder;
        // New rows cache their child views in a holder tag, so recycled rows skip findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(layoutResource, parent, false);
            holder = new OptionHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.option_name);
            holder.checkBox = convertView.findViewById(R.id.selected_check_box);

            convertView.setTag(holder);
        } else {
            holder = (OptionHolder) convertView.getTag();
        }

        Option option = getItem(position);
        holder.nameText.setText(option.getName());
        if (option.isSelected()) {
            holder.checkBox.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the check mark's space, so row layout does not
            // shift when the selection changes.
            holder.checkBox.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    static class OptionHolder {
        TextView nameText;
        View checkBox;
    }
}
