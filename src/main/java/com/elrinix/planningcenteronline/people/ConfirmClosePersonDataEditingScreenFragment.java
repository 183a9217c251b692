/*
 * Asks the user to confirm leaving a person-editing screen that has unsaved changes. The positive
 * button calls onConfirmClose on the host activity when it implements the listener interface, then
 * dismisses. The negative button only dismisses.
 */
package com.elrinix.planningcenteronline.people;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseDialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class ConfirmClosePersonDataEditingScreenFragment
    extends PlanningCenterOnlineBaseDialogFragment {

    public static final String TAG = ConfirmClosePersonDataEditingScreenFragment.class.getSimpleName();

    /**
     * The host activity implements this to hear that the user accepted losing changes. The dialog
     * stays usable with hosts that don't implement it.
     */
    public interface ConfirmClosePersonDataEditingScreenListener {
        public void onConfirmClose();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new MaterialAlertDialogBuilder(
            getActivity()
        )
            .setTitle(R.string.confirm_dirty_data_proceed_title)
            .setMessage(R.string.confirm_dirty_data_proceed_message)
            .setPositiveButton(
                R.string.confirm_dirty_data_proceed_positive_label,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Hosts without the interface get only the dismissal, with no callback.
                        if (getActivity() instanceof ConfirmClosePersonDataEditingScreenListener) {
                            ((ConfirmClosePersonDataEditingScreenListener) getActivity()).onConfirmClose();
                        }
                        ConfirmClosePersonDataEditingScreenFragment.this.dismiss();
                    }
                }
            )
            .setNegativeButton(
                R.string.confirm_dirty_data_proceed_negative_label,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ConfirmClosePersonDataEditingScreenFragment.this.dismiss();
                    }
                }
            )
            .create();
    }

    /**
     * Takes no arguments; all text comes from string resources.
     */
    public static ConfirmClosePersonDataEditingScreenFragment newInstance() {
        return new ConfirmClosePersonDataEditingScreenFragment();
    }

}
