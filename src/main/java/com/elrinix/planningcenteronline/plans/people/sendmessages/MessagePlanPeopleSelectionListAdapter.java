/*
 * Adapts a list of Person objects into rows, each holding a checkbox and the person's name. The
 * checkbox shows the inverse of the person's excluded flag. Row views are reused through a
 * ViewHolder stored in the view tag, so findViewById runs only when a row is first inflated.
 */
package com.elrinix.planningcenteronline.plans.people.sendmessages;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.models.people.Person;

import java.util.List;

/**
 * Clicks are not handled here; the owning list's item click listener toggles the excluded flag and
 * calls notifyDataSetChanged, which rebinds the checkbox.
 */
public class MessagePlanPeopleSelectionListAdapter extends ArrayAdapter<Person> {

    static class ViewHolder {
        CheckBox checkBox;
        TextView nameView;
    }

    private LayoutInflater inflater;

    public MessagePlanPeopleSelectionListAdapter(Context context, int resource, int textViewResourceId, List<Person> objects) {
        super(context, resource, textViewResourceId, objects);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Recycled views reuse their holder, so every field must be reset below for the current
        // position.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.message_plan_people_selection_list_row, parent, false);
            holder = new ViewHolder();
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.check_box);
            holder.nameView = (TextView) convertView.findViewById(R.id.person_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Person person = getItem(position);
        holder.checkBox.setChecked(! person.isExcluded());
        holder.nameView.setText(person.getName());
        return convertView;
    }
}
