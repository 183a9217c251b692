/*
 * Fills SchedulingNotificationsDialogFragment's five view fields from the inflated layout when
 * ButterKnife.bind is called on the fragment. Each lookup is required, so a missing id fails at
 * bind time with the field named in the message. The flipper and the two indicators are also
 * checked for their type. unbind does nothing, so the fields stay set.
 */
package com.elrinix.planningcenteronline.settings;

import android.view.View;
import android.widget.RadioButton;
import android.widget.ViewFlipper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elrinix.PlanningCenter.R;

public class SchedulingNotificationsDialogFragment_ViewBinding implements Unbinder {

    @Override
    public void unbind() {

    }


    public SchedulingNotificationsDialogFragment_ViewBinding(SchedulingNotificationsDialogFragment target, View source) {

        // onCreateDialog needs the flipper bound to choose between the loading child and the
        // content child.
        target.viewFlipper = Utils.findRequiredViewAsType(source, R.id.scheduling_notifications_view_flipper, "field 'viewFlipper'", ViewFlipper.class);

        target.disableSchedulingNotificationsSection = Utils.findRequiredView(source, R.id.disable_scheduling_notifications_section, "field 'disableSchedulingNotificationsSection'");
        target.enableSchedulingNotificationsSection = Utils.findRequiredView(source, R.id.enable_scheduling_notifications_section, "field 'enableSchedulingNotificationsSection'");
        target.disableSchedulingNotificationsIndicator = Utils.findRequiredViewAsType(source, R.id.disable_scheduling_notifications_indicator, "field 'disableSchedulingNotificationsIndicator'", RadioButton.class);
        target.enableSchedulingNotificationsIndicator = Utils.findRequiredViewAsType(source, R.id.enable_scheduling_notifications_indicator, "field 'enableSchedulingNotificationsIndicator'", RadioButton.class);

    }


}
