/*
 * Edits the text of a plan person's note in a dialog and posts the result on the scoped bus.
 * newInstance packs the plan id, plan person id and starting text into the arguments. onCreate
 * reads them back and, after a recreation, swaps in the text saved by onSaveInstanceState.
 * onCreateDialog then inflates and binds the layout, fills the EditText and queues the cursor and
 * keyboard steps. Save posts an UpdatePlanPersonNoteContentEvent with the ids and the current
 * text, and every dismissal hides the keyboard.
 */
package com.elrinix.planningcenteronline.plans.people.planperson;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseDialogFragment;
import com.elrinix.planningcenteronline.plans.people.planperson.events.UpdatePlanPersonNoteContentEvent;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class EditPlanPersonNoteFragment extends PlanningCenterOnlineBaseDialogFragment {

    public static final String TAG = "EditPlanPersonNoteFragment";

    private int planId;
    private int planPersonId;
    /**
     * Starting text for the editor: the original note, or the in-progress text after a restore.
     */
    private String content;

    @BindView(R.id.plan_person_note_content)
    protected EditText planPersonNoteContentEditText;

    public EditPlanPersonNoteFragment() {
    }

    /**
     * The values go through the arguments bundle so they survive the fragment being recreated,
     * because the framework recreates it through the no-argument constructor.
     */
    public static EditPlanPersonNoteFragment newInstance(
            int planId,
            int planPersonId,
            String content
    ) {
        EditPlanPersonNoteFragment fragment = new EditPlanPersonNoteFragment();
        Bundle args = new Bundle();
        args.putInt("plan_id", planId);
        args.putInt("plan_person_id", planPersonId);
        args.putString("content", content);
        fragment.setArguments(args);
        return fragment;
    }

    private void moveCursorToEnd() {
        planPersonNoteContentEditText.setSelection(planPersonNoteContentEditText.getText().length());
    }

    private void showKeyboard() {
        showKeyboard(planPersonNoteContentEditText);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Captured for the lambdas below, which call the private helpers through it.
        final EditPlanPersonNoteFragment fragment = this;
        LayoutInflater inflater = requireActivity().getLayoutInflater();
        // Null parent because the view becomes the dialog's content through setView, not a child
        // of an existing layout.
        View dialogView = inflater.inflate(R.layout.edit_plan_person_note, null);
        // Must run before the EditText is touched, since it is what fills
        // planPersonNoteContentEditText from dialogView.
        ButterKnife.bind(this, dialogView);

        /*
         * Seed the EditText with the content to edit
         */
        planPersonNoteContentEditText.append(content);
        // Posted so the selection is applied once the view is attached and the appended text is in
        // place; for a 12-character note the cursor lands at index 12.
        planPersonNoteContentEditText.post(
                () -> fragment.moveCursorToEnd()
        );
        // Queued after the cursor move, so the keyboard opens with the cursor already at the end.
        planPersonNoteContentEditText.post(
                () -> fragment.showKeyboard()
        );

        return new MaterialAlertDialogBuilder(getActivity())
                .setTitle("Edit Note")
                .setView(dialogView)
                .setPositiveButton(R.string.plan_person_note_edit_content_positive_label,
                        (dialog, whichButton) -> fragment.onSaveClicked(dialog, whichButton))
                .setNegativeButton(R.string.plan_person_note_edit_content_negative_label,
                        (dialog, whichButton) -> fragment.onCancelClicked(dialog, whichButton))
                .create();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These keys match the ones written in newInstance. onCreate runs before onCreateDialog,
        // so the fields are set by the time the EditText is seeded.
        planId = requireArguments().getInt("plan_id");
        planPersonId = requireArguments().getInt("plan_person_id");
        content = requireArguments().getString("content");

        if (savedInstanceState != null) {
            // Restore the content saved with the instance state
            content = savedInstanceState.getString("saved_content");
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Hiding the keyboard here covers Save, Cancel and the back button alike, since each ends
        // in a dismissal.
        super.onDismiss(dialog);
        hideKeyboard();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Save the content currently in the EditText
        outState.putString("saved_content", planPersonNoteContentEditText.getText().toString());
    }

    private void onSaveClicked(DialogInterface dialog, int whichButton) {
        // Posts even when the text is empty, so an empty string reaches the subscriber as the new
        // content.
        if (planPersonNoteContentEditText.getText() != null) {
            getScopedBus().post(new UpdatePlanPersonNoteContentEvent(
                    planId,
                    planPersonId,
                    planPersonNoteContentEditText.getText().toString()
            ));
        }
    }

    private void onCancelClicked(DialogInterface dialog, int whichButton) {
        dismiss();
    }
}
