/*
 * Asks the user to confirm deleting a plan note. The note travels in the fragment arguments. The
 * positive button reads it back and posts a DeletePlanNoteEvent on the scoped bus, the event type
 * PlanNoteActivity subscribes to; the negative button only dismisses.
 */
package com.elrinix.planningcenteronline.plans.notes;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.models.plans.PlanNote;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseDialogFragment;
import com.elrinix.planningcenteronline.plans.notes.events.DeletePlanNoteEvent;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class DeletePlanNoteConfirmationDialogFragment extends PlanningCenterOnlineBaseDialogFragment {
    public static final String TAG = "com.elrinix.planningcenteronline.plans.notes.DeletePlanNoteConfirmationDialogFragment";

    /**
     * Stores the note under plan_note, the key confirmDelete reads. Arguments survive fragment
     * recreation, so the note is still there after rotation.
     */
    static DeletePlanNoteConfirmationDialogFragment newInstance(PlanNote planNote) {
        DeletePlanNoteConfirmationDialogFragment fragment = new DeletePlanNoteConfirmationDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable("plan_note", planNote);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new MaterialAlertDialogBuilder(getActivity())
                .setTitle(R.string.plan_note_delete_note_title)
                .setMessage(R.string.plan_note_delete_note_message)
                .setPositiveButton(R.string.plan_note_delete_note_positive_label, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        confirmDelete();
                    }
                })
                .setNegativeButton(R.string.plan_note_delete_note_negative_label, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();
                    }
                })
                .create();

    }

    /**
     * The dialog closes on its own after the button click; this only publishes the request and
     * leaves the delete itself to the subscriber.
     */
    private void confirmDelete() {
        getScopedBus().post(new DeletePlanNoteEvent((PlanNote) getArguments().getParcelable("plan_note")));
    }
}
