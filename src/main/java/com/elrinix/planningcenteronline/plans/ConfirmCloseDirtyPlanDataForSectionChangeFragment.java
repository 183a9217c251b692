/*
 * Confirmation dialog about unsaved plan data that runs when the user switches to another section.
 * Confirming posts a CloseSubContainerDetailWithSectionChangeEvent with the target section index
 * on the scoped bus and then dismisses; cancelling only dismisses. The index is passed through the
 * arguments bundle, so it survives when the dialog is recreated.
 */
package com.elrinix.planningcenteronline.plans;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseDialogFragment;
import com.elrinix.planningcenteronline.plans.events.CloseSubContainerDetailWithSectionChangeEvent;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class ConfirmCloseDirtyPlanDataForSectionChangeFragment extends PlanningCenterOnlineBaseDialogFragment {

    /**
     * Tag that callers can use when showing the dialog and that makes it easy to find again.
     */
    public static final String TAG = ConfirmCloseDirtyPlanDataForSectionChangeFragment.class.getSimpleName();

    /**
     * Section to move to once the user confirms; read from the arguments in onCreate.
     */
    private int targetSectionIndex;

    public static ConfirmCloseDirtyPlanDataForSectionChangeFragment newInstance(int targetSectionIndex) {
        ConfirmCloseDirtyPlanDataForSectionChangeFragment confirmFragment = new ConfirmCloseDirtyPlanDataForSectionChangeFragment();
        Bundle args = new Bundle();
        args.putInt("target_section_index", targetSectionIndex);
        confirmFragment.setArguments(args);
        return confirmFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // getArguments must be non-null, so the dialog has to be created through newInstance.
        targetSectionIndex = args.getInt("target_section_index");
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
                        proceedWithSectionChange();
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

    /**
     * Any listener on the scoped bus performs the section change; this dialog only reports the
     * confirmed index.
     */
    private void proceedWithSectionChange() {
        getScopedBus().post(
                new CloseSubContainerDetailWithSectionChangeEvent(targetSectionIndex)
        );
    }

}
