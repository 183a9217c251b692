/*
 * Asks the user to confirm deleting a plan item. The Delete button posts a
 * DeletePlanItemConfirmationEvent on the fragment's scoped bus, and Cancel dismisses the dialog.
 * The event carries no data, so its listener must already know which item is meant.
 */
package com.elrinix.planningcenteronline.plans.orderofservice.planitem;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseDialogFragment;
import com.elrinix.planningcenteronline.plans.orderofservice.planitem.events.DeletePlanItemConfirmationEvent;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class DeletePlanItemConfirmationDialogFragment extends PlanningCenterOnlineBaseDialogFragment {

    private void sendDeleteEvent() {
        // Uses the scoped bus from the base dialog fragment, so only subscribers on that bus
        // receive the confirmation.
        getScopedBus().post(new DeletePlanItemConfirmationEvent());
    }

    /**
     * Takes no arguments, so the fragment holds no state to restore after recreation.
     */
    static DeletePlanItemConfirmationDialogFragment newInstance() {
        return new DeletePlanItemConfirmationDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new MaterialAlertDialogBuilder(getActivity())
                .setTitle(R.string.plan_item_delete_item_title)
                .setMessage(R.string.plan_item_delete_item_message)
                .setPositiveButton(R.string.plan_item_delete_item_positive_label,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The dialog closes on its own after this button listener runs.
                                sendDeleteEvent();
                            }
                        }
                ).setNegativeButton(R.string.plan_item_delete_item_negative_label,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dismiss();
                            }
                        }
                ).create();
    }
}
