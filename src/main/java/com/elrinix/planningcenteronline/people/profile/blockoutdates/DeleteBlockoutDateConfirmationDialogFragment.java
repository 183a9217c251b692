/*
 * Asks the user to confirm deleting a blockout date, with different message wording when the
 * blockout belongs to a household. The positive button posts a payload-free confirmation event on
 * the scoped bus for a listener to act on. The negative button just dismisses. The household flag
 * travels in the fragment arguments so it survives recreation of the dialog.
 */
package com.elrinix.planningcenteronline.people.profile.blockoutdates;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseDialogFragment;
import com.elrinix.planningcenteronline.people.profile.blockoutdates.events.DeleteBlockoutDateConfirmationEvent;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class DeleteBlockoutDateConfirmationDialogFragment extends PlanningCenterOnlineBaseDialogFragment {

    @SuppressWarnings("unused")
    public static final String TAG = DeleteBlockoutDateConfirmationDialogFragment.class.getName();

    /**
     * Arguments key for the household flag, written by newInstance and read back in
     * onCreateDialog.
     */
    private static final String ARG_IS_HOUSEHOLD = "household_blockout";

    private void postConfirmation() {
        getScopedBus().post(new DeleteBlockoutDateConfirmationEvent());
    }

    /**
     * Stores the flag in the arguments bundle rather than in a field, because the framework
     * restores arguments, not fields, when it recreates the fragment.
     */
    static DeleteBlockoutDateConfirmationDialogFragment newInstance(boolean isHousehold) {
        DeleteBlockoutDateConfirmationDialogFragment instance = new DeleteBlockoutDateConfirmationDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_IS_HOUSEHOLD, isHousehold);
        instance.setArguments(args);
        return instance;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // newInstance always sets the arguments. The false default applies only if the key is
        // absent, which selects the non-household message.
        Bundle args = getArguments();
        return new MaterialAlertDialogBuilder(getActivity())
                .setTitle(R.string.blockout_date_delete_title)
                .setMessage(args.getBoolean(ARG_IS_HOUSEHOLD, false) ?
                        R.string.blockout_date_household_delete_message : R.string.blockout_date_delete_message)
                .setPositiveButton(R.string.blockout_date_delete_positive_label, new DialogInterface.OnClickListener() {
                    // Posts the event with no payload, so the listener must already know which
                    // blockout is being deleted.
                    public void onClick(DialogInterface dialog, int id) {
                        postConfirmation();
                    }
                })
                .setNegativeButton(R.string.blockout_date_delete_negative_label, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Closes the dialog without posting anything, so a declined delete
                        // produces no event on the bus.
                        dismiss();
                    }
                })
                .create();
    }

}
