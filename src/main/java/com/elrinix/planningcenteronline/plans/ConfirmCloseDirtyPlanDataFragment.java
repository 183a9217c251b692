/*
 * Confirmation dialog about unsaved plan data, used when a sub-container is closed or contracted.
 * Confirming posts an event chosen by the action code given to newInstance on the scoped bus and
 * then dismisses; cancelling only dismisses. The code is kept in the arguments bundle, so it
 * survives when the dialog is recreated.
 */
package com.elrinix.planningcenteronline.plans;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseDialogFragment;
import com.elrinix.planningcenteronline.plans.events.CloseSubContainerDetailEvent;
import com.elrinix.planningcenteronline.plans.events.ContractSubContainerEvent;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class ConfirmCloseDirtyPlanDataFragment extends PlanningCenterOnlineBaseDialogFragment {

    public static final String TAG = ConfirmCloseDirtyPlanDataFragment.class.getSimpleName();

    /**
     * Action code 0 closes the sub-container detail and 1 contracts the sub-container.
     */
    private int confirmationActionCode;

    /**
     * Other action codes are accepted here; for them the positive button only dismisses.
     */
    public static ConfirmCloseDirtyPlanDataFragment newInstance(int actionCode) {
        ConfirmCloseDirtyPlanDataFragment confirmFragment = new ConfirmCloseDirtyPlanDataFragment();
        Bundle args = new Bundle();
        args.putInt("confirmation_action_code", actionCode);
        confirmFragment.setArguments(args);
        return confirmFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // getArguments must be non-null, so the dialog has to be created through newInstance.
        confirmationActionCode = args.getInt("confirmation_action_code");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new MaterialAlertDialogBuilder(getActivity())
                .setTitle(R.string.confirm_dirty_data_proceed_title)
                .setMessage(R.string.confirm_dirty_data_proceed_message)
                .setPositiveButton(R.string.confirm_dirty_data_proceed_positive_label, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The event is posted before dismiss, while the dialog is still attached.
                        proceedWithClose();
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

    private void proceedWithClose() {
        // Any code other than 0 or 1 matches no case, so nothing is posted.
        switch (confirmationActionCode) {
            case 0: // close the sub container detail screen
                getScopedBus().post(new CloseSubContainerDetailEvent());
                break;
            case 1: // contract the sub container
                getScopedBus().post(new ContractSubContainerEvent());
                break;
        }
    }

}
