/*
 * Binds the fragment's template ListView from the dialog layout and clears that field again on
 * unbind.
 */
package com.elrinix.planningcenteronline.people;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class EmailTemplateSelectionFragment_ViewBinding
implements Unbinder {

    private EmailTemplateSelectionFragment target;

    public EmailTemplateSelectionFragment_ViewBinding(EmailTemplateSelectionFragment target, View source) {
        this.target = target;

        // Throws if android.R.id.list is missing or isn't a ListView.
        target.welcomeEmailTemplatesListView = Utils.findRequiredViewAsType(
            source,
            android.R.id.list,
            "field 'welcomeEmailTemplatesListView'",
            ListView.class
        );
    }

    @Override
    public void unbind() {

        EmailTemplateSelectionFragment target = this.target;
        // A second unbind throws. Clearing target first drops the binding's reference to the
        // fragment.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.welcomeEmailTemplatesListView = null;
    }
}
