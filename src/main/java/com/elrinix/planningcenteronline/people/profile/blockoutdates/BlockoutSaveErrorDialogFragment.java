/*
 * Shows a one-button alert saying a blockout date could not be saved. Pressing the button posts a
 * confirmation event on the scoped bus so whatever listens there can react. There is no negative
 * button, and no arguments are needed.
 */
package com.elrinix.planningcenteronline.people.profile.blockoutdates;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseDialogFragment;
import com.elrinix.planningcenteronline.people.profile.blockoutdates.events.BlockoutSaveErrorConfirmationEvent;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class BlockoutSaveErrorDialogFragment extends PlanningCenterOnlineBaseDialogFragment {

    @SuppressWarnings("unused")
    public static final String TAG = BlockoutSaveErrorDialogFragment.class.getName();

    /**
     * The event carries no payload, so subscribers learn only that the user acknowledged the
     * error.
     */
    private void postConfirmation() {
        getScopedBus().post(new BlockoutSaveErrorConfirmationEvent());
    }

    /**
     * Takes no arguments because the title, message and button all come from fixed string
     * resources.
     */
    static BlockoutSaveErrorDialogFragment newInstance() {
        return new BlockoutSaveErrorDialogFragment();
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Builds the dialog with the hosting activity as context, so it relies on the fragment
        // being attached when the framework calls it.
        return new MaterialAlertDialogBuilder(getActivity())
                .setTitle(R.string.blockout_date_save_error_title)
                .setMessage(R.string.blockout_date_save_error_message)
                .setPositiveButton(R.string.blockout_date_save_error_positive_label, new DialogInterface.OnClickListener() {
                    // Only posts the event; closing the dialog after the press is left to the
                    // alert dialog's own button handling.
                    public void onClick(DialogInterface dialog, int id) {
                        postConfirmation();
                    }
                }).create();
    }

}
