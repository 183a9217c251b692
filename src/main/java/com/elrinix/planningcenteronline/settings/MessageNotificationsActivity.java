/*
 * Shows the message-notification settings dialog and applies the choice the user makes in it.
 * onCreate shows the dialog under its fragment tag. The dialog calls back onEnableSelected or
 * onDisableSelected, and each one stores the flag through PushNotificationUtils, dismisses the
 * dialog it finds by that same tag, then finishes the activity.
 */
package com.elrinix.planningcenteronline.settings;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.pushnotifications.PushNotificationUtils;

public class MessageNotificationsActivity extends AppCompatActivity
        implements MessageNotificationsDialogFragment.MessageNotificationsDialogListener {


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_message_notifications);

        // Show the dialog only on first creation. After a configuration change the fragment
        // manager restores the dialog that already exists, so showing it again here would stack a
        // duplicate.
        if (savedInstanceState == null) {
            MessageNotificationsDialogFragment dialog = MessageNotificationsDialogFragment.newInstance();
            dialog.show(
                    getSupportFragmentManager(),
                    MessageNotificationsDialogFragment.fragmentTag
            );
        }

    }


    @Override
    public void onDisableSelected() {
        PushNotificationUtils.setMessageNotificationsEnabled(this, false);
        dismissDialog();
        finish();
    }

    @Override
    public void onEnableSelected() {
        PushNotificationUtils.setMessageNotificationsEnabled(this, true);
        dismissDialog();
        finish();
    }

    /**
     * Dismisses the dialog that is currently in the
     * fragment manager
     */
    public void dismissDialog() {

        FragmentManager fm = getSupportFragmentManager();
        Fragment dialogInFragmentManager =
                fm.findFragmentByTag(MessageNotificationsDialogFragment.fragmentTag);
        // The lookup gives null if the dialog was never added or has already been removed, and
        // then the cast and dismiss are skipped.
        if (dialogInFragmentManager != null) {
            ((DialogFragment) dialogInFragmentManager).dismiss();
        }
    }
}
