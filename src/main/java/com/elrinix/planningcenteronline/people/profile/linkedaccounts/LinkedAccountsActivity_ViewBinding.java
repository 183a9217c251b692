/*
 * Looks up the activity's close button and linked-accounts recycler in the source view and assigns
 * them to its fields. Utils' required lookups fail when a view id is absent from the layout.
 */
package com.elrinix.planningcenteronline.people.profile.linkedaccounts;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elrinix.PlanningCenter.R;

public class LinkedAccountsActivity_ViewBinding implements Unbinder {
    private LinkedAccountsActivity target;

    public LinkedAccountsActivity_ViewBinding(LinkedAccountsActivity target,
                                              View source) {
        this.target = target;

        target.close = Utils
                .findRequiredView(source, R.id.close, "field 'close'");

        target.linkedAccountsRecyclerView = Utils
                .findRequiredViewAsType(source, R.id.linked_accounts_recycler, "field 'linkedAccountsRecyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        // Only the reference to the activity is dropped; the view fields assigned in the
        // constructor stay set.
        target = null;
    }

}
