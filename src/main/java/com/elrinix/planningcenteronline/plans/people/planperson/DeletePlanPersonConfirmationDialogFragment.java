/*
 * Shows a two-button confirmation dialog for removing a plan person from the plan. Only the
 * positive button does more than close the dialog: it posts a DeletePlanPersonConfirmationEvent on
 * the scoped bus, and whatever screen is listening carries out the removal.
 */
package com.elrinix.planningcenteronline.plans.people.planperson;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseDialogFragment;
import com.elrinix.planningcenteronline.plans.people.events.DeletePlanPersonConfirmationEvent;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/**
 * Asks the user to confirm if they wish to
 * remove a plan_person from the current plan
 */
public class DeletePlanPersonConfirmationDialogFragment extends PlanningCenterOnlineBaseDialogFragment {


    public static final String TAG = DeletePlanPersonConfirmationDialogFragment.class.getName();

    public DeletePlanPersonConfirmationDialogFragment() {
    }

    /**
     * The event carries no ids, so the subscriber must already know which plan person is being
     * removed.
     */
    private void onDeleteConfirmed() {
        getScopedBus().post(new DeletePlanPersonConfirmationEvent());
    }

    /**
     * Takes no arguments and sets no argument bundle, since nothing in this dialog depends on
     * which person is targeted.
     */
    static DeletePlanPersonConfirmationDialogFragment newInstance() {
        return new DeletePlanPersonConfirmationDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // AlertDialog buttons close the dialog on their own after the listener runs, so the
        // positive path needs no dismiss call.
        Dialog d = new MaterialAlertDialogBuilder(getActivity())
                .setTitle(R.string.plan_person_delete_person_title)
                .setMessage(R.string.plan_person_delete_person_message)
                .setPositiveButton(R.string.plan_person_delete_person_positive_label,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                onDeleteConfirmed();
                            }
                        }
                )
                .setNegativeButton(R.string.plan_person_delete_person_negative_label,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Closes without posting anything, so cancelling leaves the plan
                                // person in place.
                                dismiss();
                            }
                        }
                )
                .create();
        return d;
    }
}
