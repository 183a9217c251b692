/*
 * Confirmation dialog about unsaved plan data, used before closing the editing screen. It takes no
 * arguments. Confirming calls onCloseConfirmed on the hosting activity when that activity
 * implements the listener interface and then dismisses; cancelling, or a host that does not
 * implement the interface, only dismisses.
 */
package com.elrinix.planningcenteronline.plans;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseDialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class ConfirmClosePlanDataEditingScreenFragment extends PlanningCenterOnlineBaseDialogFragment {

    public static final String TAG = ConfirmClosePlanDataEditingScreenFragment.class.getSimpleName();

    /**
     * Hosting activities implement this to learn that the user confirmed closing.
     */
    public interface ConfirmClosePlanDataEditingScreenListener {
        void onCloseConfirmed();
    }

    /**
     * No arguments are needed, because the only result goes to the hosting activity.
     */
    public static ConfirmClosePlanDataEditingScreenFragment newInstance() {
        return new ConfirmClosePlanDataEditingScreenFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new MaterialAlertDialogBuilder(getActivity())
                .setTitle(R.string.confirm_dirty_data_proceed_title)
                .setMessage(R.string.confirm_dirty_data_proceed_message)
                .setPositiveButton(R.string.confirm_dirty_data_proceed_positive_label, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The instanceof check means a host that does not implement the listener
                        // simply gets a dismissed dialog and no callback.
                        if (getActivity() instanceof ConfirmClosePlanDataEditingScreenListener) {
                            ((ConfirmClosePlanDataEditingScreenListener)getActivity()).onCloseConfirmed();
                        }
                        dismiss();
                    }
                })
                .setNegativeButton(R.string.confirm_dirty_data_proceed_negative_label, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();
                    }
                })
                .create();
    }

}
