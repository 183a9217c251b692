/*
 * Asks the user to confirm deleting a key; the positive button posts a DeleteKeyConfirmedEvent on
 * the fragment's scoped bus for its subscriber to act on, and the negative button only dismisses
 * the dialog.
 */
package com.elrinix.planningcenteronline.songs.arrangements.keys;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseDialogFragment;
import com.elrinix.planningcenteronline.songs.arrangements.keys.events.DeleteKeyConfirmedEvent;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class DeleteKeyConfirmationDialogFragment extends PlanningCenterOnlineBaseDialogFragment {

    public final static String TAG = DeleteKeyConfirmationDialogFragment.class.getName();


    /**
     * The dialog takes no arguments, so the factory only constructs it.
     */
    static DeleteKeyConfirmationDialogFragment newInstance() {
        return new DeleteKeyConfirmationDialogFragment();
    }

    /**
     * Posting the event is the only effect; nothing is deleted here.
     */
    private void confirmDelete() {
        getScopedBus().post(new DeleteKeyConfirmedEvent());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // AlertDialog buttons close the dialog after their listener runs, so the positive path
        // needs no explicit dismiss.
        return new MaterialAlertDialogBuilder(getActivity())
                .setTitle(R.string.song_arrangement_delete_key_alert_title)
                .setMessage(R.string.song_arrangement_delete_key_alert_message)
                .setPositiveButton(R.string.song_arrangement_delete_key_positive_label, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        confirmDelete();
                    }
                })
                .setNegativeButton(R.string.song_arrangement_delete_key_negative_label, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dismiss();
                    }
                })
                .create();
    }
}
