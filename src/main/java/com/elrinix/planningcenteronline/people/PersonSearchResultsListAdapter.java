/*
 * Shows person search results, one row per person, with the name and one icon per application the
 * person has. getView inflates the given row layout or reuses a recycled row through its
 * ViewHolder, builds the name, and then bindIcons resets and reapplies icon visibility.
 */
package com.elrinix.planningcenteronline.people;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.models.Applications;
import com.elrinix.pco.models.people.SearchPeoplePerson;

import java.util.List;

public class PersonSearchResultsListAdapter extends ArrayAdapter<SearchPeoplePerson> {

    private LayoutInflater inflater; // used to create row Views as needed
    private int layoutResId; // identifies layout for rows

    // constructor initializes superclass inherited members
    public PersonSearchResultsListAdapter(Context context,
                                          int viewId, int textViewResourceId, List<SearchPeoplePerson> people) {
        // viewId is also kept as the layout inflated for each row; textViewResourceId goes only to
        // the superclass.
        super(context, viewId, textViewResourceId, people);
        inflater = LayoutInflater.from(context);
        this.layoutResId = viewId;
    }

    /**
     * Hides all four icons first because recycled rows keep the previous person's state. Each icon
     * then shows when its application value is non-null, and a person with null applications shows
     * none.
     */
    private void bindIcons(SearchPeoplePerson person, ViewHolder holder) {
        holder.servicesIcon.setVisibility(View.GONE);
        holder.resourcesIcon.setVisibility(View.GONE);
        holder.checkInsIcon.setVisibility(View.GONE);
        holder.accountsIcon.setVisibility(View.GONE);
        if (person.getApplications() != null) {
            Applications apps = person.getApplications();
            if (apps.getServices() != null) {
                holder.servicesIcon.setVisibility(View.VISIBLE);
            }
            if (apps.getResources() != null) {
                holder.resourcesIcon.setVisibility(View.VISIBLE);
            }
            if (apps.getCheckIns() != null) {
                holder.checkInsIcon.setVisibility(View.VISIBLE);
            }
            if (apps.getAccounts() != null) {
                holder.accountsIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(layoutResId, parent, false);
            holder = new ViewHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.person_name);
            holder.servicesIcon = convertView.findViewById(R.id.services_icon);
            holder.resourcesIcon = convertView.findViewById(R.id.resources_icon);
            holder.checkInsIcon = convertView.findViewById(R.id.checkins_icon);
            holder.accountsIcon = convertView.findViewById(R.id.accounts_icon);
            convertView.setTag(holder);
        } else {
            // reuse existing row View
            holder = (ViewHolder) convertView.getTag();
        }

        // get the person for the specified ListView position
        SearchPeoplePerson person = getItem(position);

        // set the text on the TextView
        StringBuilder nameString = new StringBuilder();
        // A space is added only before a present last name: first "A" and last "B" give "A B",
        // last only gives " B" with a leading space, and neither gives an empty string.
        if (person.getFirstName() != null) {
            nameString.append(person.getFirstName());
        }
        if (person.getLastName() != null) {
            nameString.append(" ");  // pad with space
            nameString.append(person.getLastName());
        }
        holder.nameText.setText(nameString.toString());

        bindIcons(person, holder);

        // return the completed view to render on screen
        return convertView;
    }

    static class ViewHolder {
        TextView nameText;
        View servicesIcon;
        View resourcesIcon;
        View checkInsIcon;
        View accountsIcon;
    }
}
