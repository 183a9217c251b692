/*
 * Shows a modal popup listing people to choose from and posts RepliesToPersonSelectedEvent on the
 * global bus when one is tapped. show wraps the people list in a new adapter. updatePeople refills
 * that same list instance and notifies the adapter, so an open popup refreshes in place. show must
 * come first, because updatePeople ignores calls while no popup is showing.
 */
package com.elrinix.planningcenteronline.plans.people.planperson;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.ListPopupWindow;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.bus.BusProvider;
import com.elrinix.pco.models.people.Person;
import com.elrinix.planningcenteronline.plans.people.planperson.events.RepliesToPersonSelectedEvent;

import java.util.ArrayList;
import java.util.List;

public class PlanPersonRepliesToSelectionPopup {
    protected ListPopupWindow popup;
    protected PlanPersonRepliesToListAdapter adapter;
    /**
     * One list instance is shared with every adapter created by show; only its contents are
     * replaced, never the reference.
     */
    private List<Person> people = new ArrayList<>();

    public void dismissPopup() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
        popup = null;
    }

    public void show(View positionView, Context context) {
        popup = new ListPopupWindow(context);
        // The adapter is kept in a field so the click listener can map a tapped position back to a
        // Person.
        adapter = new PlanPersonRepliesToListAdapter(context, R.layout.plan_person_replies_to_list_row, 0, people, itemClickListener);
        popup.setAdapter(adapter);
        popup.setAnchorView(positionView);
        popup.setModal(true);
        popup.setHorizontalOffset((int) context.getResources().getDimension(R.dimen.popup_horizontal_offset));
        popup.setWidth(positionView.getWidth() - (int) context.getResources().getDimension(R.dimen.popup_margin_width));
        popup.show();
    }

    public void updatePeople(List<Person> people) {
        // Updates made while the popup is closed are dropped, so the list keeps its earlier
        // contents for the next show.
        if (popup != null && popup.isShowing()) {
            this.people.clear();
            this.people.addAll(people);
            ((PlanPersonRepliesToListAdapter) popup.getListView().getAdapter()).notifyDataSetChanged();
        }
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the row position stored by the adapter's getView.
            int index = (Integer) v.getTag();
            Person selectedPerson = adapter.getItem(index);
            // Posted on the global bus, not a scoped one, and the popup stays open after a
            // selection.
            BusProvider.getBus().post(new RepliesToPersonSelectedEvent(selectedPerson));
        }
    };
}
