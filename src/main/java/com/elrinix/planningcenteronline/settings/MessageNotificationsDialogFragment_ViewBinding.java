/*
 * Fills MessageNotificationsDialogFragment's four view fields from its inflated layout;
 * ButterKnife.bind on the fragment reaches this constructor. Each lookup is required, so a missing
 * id fails at bind time with the quoted field name in the message. The two indicators are also
 * checked to be RadioButtons. unbind clears nothing, so the fields keep their views.
 */
package com.elrinix.planningcenteronline.settings;

import android.view.View;
import android.widget.RadioButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elrinix.PlanningCenter.R;

public class MessageNotificationsDialogFragment_ViewBinding implements Unbinder {
    @Override
    public void unbind() {

    }


    public MessageNotificationsDialogFragment_ViewBinding(MessageNotificationsDialogFragment target, View source) {


        target.disableMessageNotificationsSection = Utils.findRequiredView(source, R.id.disable_message_notifications_section, "field 'disableMessageNotificationsSection'");
        target.enableMessageNotificationsSection = Utils.findRequiredView(source, R.id.enable_message_notifications_section, "field 'enableMessageNotificationsSection'");
        target.disableMessageNotificationsIndicator = Utils.findRequiredViewAsType(source, R.id.disable_message_notifications_indicator, "field 'disableMessageNotificationsIndicator'", RadioButton.class);
        target.enableMessageNotificationsIndicator = Utils.findRequiredViewAsType(source, R.id.enable_message_notifications_indicator, "field 'enableMessageNotificationsIndicator'", RadioButton.class);

    }


}
