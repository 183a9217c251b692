/*
 * Turns each CategoryPosition into a list row that shows the position name and, only when the
 * position is selected, a check mark. Rows are recycled with the view-holder pattern. When a row
 * is first inflated, a holder that caches its two child views is stored as the row's tag, and
 * reused rows read the holder back from that tag.
 */
package com.elrinix.planningcenteronline.people.filtering;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.models.organization.CategoryPosition;

import java.util.List;

public class PeopleFilterCategoryPositionsListAdapter extends ArrayAdapter<CategoryPosition> {

    /**
     * Caches the row's child views so that recycled rows skip findViewById. selectedCheckBox is
     * only shown or hidden, never checked or unchecked.
     */
    static class OptionHolder {
        TextView positionName;
        View selectedCheckBox;
    }

    private LayoutInflater inflater;
    /**
     * The same layout is used for every row, because getView inflates it directly instead of
     * relying on ArrayAdapter's own row building.
     */
    private int layoutResource;

    public PeopleFilterCategoryPositionsListAdapter(Context context,
                                                    int resource, int textViewResourceId,
                                                    List<CategoryPosition> objects) {
        super(context, resource, textViewResourceId, objects);
        inflater = LayoutInflater.from(context);
        layoutResource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final OptionHolder optionHolder;
        if (convertView == null) {
            convertView = inflater.inflate(layoutResource, parent, false);
            optionHolder = new OptionHolder();
            optionHolder.positionName = (TextView) convertView.findViewById(R.id.position_name);
            optionHolder.selectedCheckBox = convertView.findViewById(R.id.selected_check_box);
            convertView.setTag(optionHolder);
        } else {
            // we've already inflated the view and populated optionHolder, so just
            // get optionHolder from the view
            optionHolder = (OptionHolder) convertView.getTag();
        }

        CategoryPosition categoryPosition = getItem(position);

        // set position name
        optionHolder.positionName.setText(categoryPosition.getName());

        // if we are selected, display the selection check/image
        if (categoryPosition.isSelected()) {
            optionHolder.selectedCheckBox.setVisibility(View.VISIBLE);
        } else {
            optionHolder.selectedCheckBox.setVisibility(View.GONE);
        }

        return convertView;
    }
}
