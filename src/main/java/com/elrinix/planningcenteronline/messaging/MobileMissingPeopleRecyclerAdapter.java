/*
 * Shows one row per person, with the full name and either the first mobile number or a "No Mobile"
 * label. Each row shares a single click listener supplied by the owner and carries its position as
 * the view tag, so the listener can find the matching person in the same list.
 */
package com.elrinix.planningcenteronline.messaging;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.models.people.Person;
import com.elrinix.pco.utils.StringUtils;

import java.util.List;

public class MobileMissingPeopleRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Person> persons;

    private View.OnClickListener clickListener;

    public MobileMissingPeopleRecyclerAdapter(List<Person> persons, View.OnClickListener clickListener) {
        this.persons = persons;
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return persons.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The adapter reads the list it was given each time, so changes to that list show after a
        // notify call.
        Person p = persons.get(position);
        PersonViewHolder acvh = (PersonViewHolder) holder;
        // Each part is trimmed or replaced with empty, so first name "Ann " and last name "Lee
        // Jr." give "Ann Lee Jr.". A missing last name leaves a trailing space.
        String name = StringUtils.trimOrEmpty(p.getFirstName()) + " " + StringUtils.trimOrEmpty(p.getLastNameWithSuffix());
        acvh.nameView.setText(name);
        if (p.hasMobilePhoneNumber()) {
            acvh.phoneView.setText(p.getFirstMobilePhoneNumberValue());
        } else {
            acvh.phoneView.setText("No Mobile");
        }
        acvh.itemView.setOnClickListener(clickListener);
        // The tag is reset on every bind because recycled row views move to new positions, and the
        // click listener casts it back to an int.
        acvh.itemView.setTag(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.mobile_missing_people_list_row, parent, false);
        return new PersonViewHolder(view);
    }


    /**
     * Looks up the two text views once per row view, so binding does not search the view tree
     * again.
     */
    class PersonViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView phoneView;

        PersonViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.person_name);
            phoneView = (TextView) itemView.findViewById(R.id.phone_number);
        }
    }
}
