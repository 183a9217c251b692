/*
 * Lists the people handed to it and lets the user add or edit a mobile number for each one.
 * Tapping a row opens AddMobilePhoneNumberFragment with a copy of the person's current mobile
 * number. The change is applied only when a SavePhoneNumberDoneEvent arrives on the scoped bus.
 * The fragment and its adapter share one people list. An update from the event changes that list
 * in place and refreshes the row, and the hosting activity reads the same list back through
 * getPeople.
 */
package com.elrinix.planningcenteronline.messaging;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.models.people.Person;
import com.elrinix.pco.models.people.PhoneNumber;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment;
import com.elrinix.planningcenteronline.messaging.events.SavePhoneNumberDoneEvent;
import com.elrinix.planningcenteronline.views.DefaultRecyclerViewItemDecorator;

import java.util.ArrayList;

import com.squareup.otto.Subscribe;

public class MobileMissingFragment extends PlanningCenterOnlineBaseFragment {

    public static final String TAG = MobileMissingFragment.class.getCanonicalName();

    @BindView(android.R.id.list)
    protected RecyclerView peopleRecyclerView;

    private ArrayList<Person> people;

    private MobileMissingPeopleRecyclerAdapter adapter;

    public MobileMissingFragment() {

    }

    /**
     * The list travels in the fragment arguments, so it is still available when the system
     * recreates the fragment.
     */
    public static MobileMissingFragment newInstance(ArrayList<Person> people) {
        MobileMissingFragment fragment = new MobileMissingFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("people", people);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The list is read from the arguments on every creation, including recreation.
        people = args.getParcelableArrayList("people");

        // Registering here lets the fragment get save events while a child edit dialog is open.
        getScopedBus().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.mobile_missing, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (actionBarController != null) {
            actionBarController.setTitleResource(R.string.message_mobile_missing_title);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list is also stored in the saved state under "saved_people".
        outState.putParcelableArrayList("saved_people", people);
    }

    /**
     * Finds the person by id and updates the first match only. If the id matches no one, nothing
     * changes.
     */
    @Subscribe
    public void onSavePhoneNumberDone(SavePhoneNumberDoneEvent event) {
        long personId = event.personId;
        // Look up person
        int i = 0;
        // i tracks the list position alongside the loop, because notifyItemChanged needs the row
        // index.
        for (Person person : people) {
            if (person.getId() == personId) {
                if (!person.hasMobilePhoneNumber()) {
                    // Person has no mobile phone number
                    person.getContactData().getPhoneNumbers().add(event.phoneNumber);
                } else {
                    // Already has mobile phone number -- update it
                    PhoneNumber existingPhoneNumber = person.getFirstMobilePhoneNumber();
                    // copyFrom changes the PhoneNumber object already held in the person's contact
                    // data, so the adapter and the list returned by getPeople both show the new
                    // value.
                    existingPhoneNumber.copyFrom(event.phoneNumber);
                }
                adapter.notifyItemChanged(i);
                break;
            }
            i++;
        }
    }

    /**
     * The row's tag is the adapter position set in onBindViewHolder, and it is used to index the
     * shared people list.
     */
    private final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int index = (int) v.getTag();
            Person person = people.get(index);
            PhoneNumber phoneNumberToEdit = null;
            if (person.hasMobilePhoneNumber()) {
                PhoneNumber existingPhoneNumber = person.getFirstMobilePhoneNumber();
                // The dialog gets a copy rather than the stored number, so edits there leave the
                // list alone until a save event arrives. A person with no mobile number gets null.
                phoneNumberToEdit = new PhoneNumber();
                phoneNumberToEdit.copyFrom(existingPhoneNumber);
            }
            AddMobilePhoneNumberFragment mobilePhoneNumberFragment = AddMobilePhoneNumberFragment.newInstance(person.getId(), person.getFirstName(), phoneNumberToEdit);
            mobilePhoneNumberFragment.show(getChildFragmentManager(), AddMobilePhoneNumberFragment.TAG);
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter is given the fragment's own list, not a copy, so changes made in
        // onSavePhoneNumberDone show up once notifyItemChanged is called.
        adapter = new MobileMissingPeopleRecyclerAdapter(people, itemClickListener);

        peopleRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        peopleRecyclerView.addItemDecoration(new DefaultRecyclerViewItemDecorator(getActivity()));

        peopleRecyclerView.setAdapter(adapter);
    }

    /**
     * Returns the live list the fragment has been editing.
     */
    public ArrayList<Person> getPeople() {
        return people;
    }
}
