/*
 * Finds the all-keys row in the inflated fragment view and assigns it to the fragment's bound
 * field once the superclass binding has run, keeping a reference to the fragment it bound.
 */
package com.elrinix.planningcenteronline.attachments.attachto;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment_ViewBinding;

public class AttachToKeySelectionFragment_ViewBinding extends PlanningCenterOnlineBaseFragment_ViewBinding {
    private AttachToKeySelectionFragment target;

    @UiThread
    public AttachToKeySelectionFragment_ViewBinding(AttachToKeySelectionFragment target, View source) {
        super(target, source);

        this.target = target;

        // findRequiredView fails when the id is absent, and the quoted text names the field in
        // that error.
        target.attachToAllKeysRow = Utils.findRequiredView(
                source, R.id.attach_to_all_keys_row, "field 'attachToAllKeysRow'");
    }
}
