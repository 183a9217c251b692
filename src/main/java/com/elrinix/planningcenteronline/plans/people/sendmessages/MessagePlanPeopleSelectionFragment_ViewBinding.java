/*
 * Binds the list view with ID android.R.id.list into
 * MessagePlanPeopleSelectionFragment.peopleListView when ButterKnife.bind is called, and clears
 * that field on unbind.
 */
package com.elrinix.planningcenteronline.plans.people.sendmessages;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

public class MessagePlanPeopleSelectionFragment_ViewBinding implements Unbinder {
    private MessagePlanPeopleSelectionFragment target;

    public MessagePlanPeopleSelectionFragment_ViewBinding(MessagePlanPeopleSelectionFragment target, View source) {
        this.target = target;

        // Throws if the layout has no view with that ID or if the view is not a ListView.
        target.peopleListView = Utils.findRequiredViewAsType(source, android.R.id.list, "field 'peopleListView'", ListView.class);
    }

    @Override
    public void unbind() {
        MessagePlanPeopleSelectionFragment target = this.target;
        // A second unbind call throws instead of passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.peopleListView = null;
    }
}
