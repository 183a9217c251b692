/*
 * Binds the phone number field and the saving progress view of an AddMobilePhoneNumberFragment
 * from its inflated layout, and later clears them. The constructor sets both fields from the given
 * root view. unbind() nulls them and may run only once per binding.
 */
package com.elrinix.planningcenteronline.messaging;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;

import com.elrinix.PlanningCenter.R;

import butterknife.internal.Utils;

public class AddMobilePhoneNumberFragment_ViewBinding implements Unbinder {

    private AddMobilePhoneNumberFragment target;

    /**
     * Both lookups are required lookups, so a layout missing either id fails here rather than when
     * the field is first used.
     */
    public AddMobilePhoneNumberFragment_ViewBinding(AddMobilePhoneNumberFragment target, View source) {
        this.target = target;

        target.phoneNumberInput = Utils.findRequiredViewAsType(source, R.id.phone_number, "field 'phoneNumberInput'", EditText.class);
        target.savingPhoneNumberIndicator = Utils.findRequiredView(source, R.id.saving_phone_number_progress, "field 'savingPhoneNumberIndicator'");
    }

    @Override
    public void unbind() {
        AddMobilePhoneNumberFragment target = this.target;
        // A second unbind() throws rather than passing silently, because target is set to null on
        // the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.phoneNumberInput = null;
        target.savingPhoneNumberIndicator = null;
    }
}
