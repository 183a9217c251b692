/*
 * Lists people by full name using the row layout the caller passes in. Every row's container sends
 * clicks to one shared listener. The container is tagged with its row position, so the listener
 * can look up which person was tapped.
 */
package com.elrinix.planningcenteronline.plans.people.planperson;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.models.people.Person;
import com.elrinix.pco.utils.StringUtils;

import java.util.List;

public class PlanPersonRepliesToListAdapter extends ArrayAdapter<Person> {
    private LayoutInflater inflater;
    private int layoutResId;
    private View.OnClickListener clickListener;

    public PlanPersonRepliesToListAdapter(Context context, int resource, int textViewResourceId, List<Person> objects, View.OnClickListener clickListener) {
        super(context, resource, textViewResourceId, objects);
        inflater = LayoutInflater.from(context);
        // The resource id is kept because getView inflates it for every new row; that layout must
        // contain person_container and person_name.
        layoutResId = resource;
        this.clickListener = clickListener;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PersonViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(layoutResId, parent, false);
            holder = new PersonViewHolder();
            holder.container = convertView.findViewById(R.id.person_container);
            // The listener is attached only when a row is first created; recycled rows keep it.
            holder.container.setOnClickListener(clickListener);
            holder.name = (TextView) convertView.findViewById(R.id.person_name);
            convertView.setTag(holder);
        } else {
            holder = (PersonViewHolder) convertView.getTag();
        }
        // The position tag is reset on every bind because a recycled row may have shown a
        // different position before.
        holder.container.setTag(position);
        Person person = getItem(position);
        // The name is set only for non-null entries, after passing through
        // StringUtils.trimOrEmpty.
        if (person != null) {
            holder.name.setText(StringUtils.trimOrEmpty(person.getFullNameFromParts()));
        }
        return convertView;
    }

    class PersonViewHolder {
        View container;
        TextView name;
    }
}
