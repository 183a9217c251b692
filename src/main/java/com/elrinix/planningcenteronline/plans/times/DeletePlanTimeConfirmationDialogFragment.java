/*
 * Shows a two-button confirmation dialog for deleting a plan time. Tapping the positive button
 * posts a DeletePlanTimeConfirmationEvent on the scoped bus inherited from the base dialog
 * fragment, and the negative button just dismisses. The fragment takes no arguments and keeps no
 * state, and the event it posts carries no data.
 */
package com.elrinix.planningcenteronline.plans.times;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseDialogFragment;
import com.elrinix.planningcenteronline.plans.times.events.DeletePlanTimeConfirmationEvent;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class DeletePlanTimeConfirmationDialogFragment extends PlanningCenterOnlineBaseDialogFragment {

    /**
     * The fully qualified class name, usable as a fragment tag when showing or finding this
     * dialog.
     */
    public static final String DELETE_CONFIRMATION_TAG = DeletePlanTimeConfirmationDialogFragment.class.getName();

    private void postDeleteEvent() {
        getScopedBus().post(new DeletePlanTimeConfirmationEvent());
    }

    static DeletePlanTimeConfirmationDialogFragment newInstance() {
        return new DeletePlanTimeConfirmationDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new MaterialAlertDialogBuilder(getActivity())
                .setTitle(R.string.plan_time_delete_time_title)
                .setMessage(R.string.plan_time_delete_time_message)
                .setPositiveButton(R.string.plan_time_delete_time_positive_label, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The positive button does not call dismiss itself, because the alert
                        // dialog's standard buttons close the dialog after their click handler
                        // runs.
                        postDeleteEvent();
                    }
                })
                .setNegativeButton(R.string.plan_time_delete_time_negative_label, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dismiss();
                    }
                })
                .create();
        return dialog;
    }
}
