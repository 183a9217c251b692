/*
 * Dialog for editing a note's text. onCreate reads the plan id, note id and text from the
 * arguments, letting saved text from a recreated instance replace the argument text.
 * onCreateDialog then binds the inflated view, fills the field and builds the buttons. Save posts
 * an UpdatePlanNoteContentEvent with the ids and current text, and dismissal hides the keyboard.
 */
package com.elrinix.planningcenteronline.plans.notes;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseDialogFragment;
import com.elrinix.planningcenteronline.plans.notes.events.UpdatePlanNoteContentEvent;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class EditPlanNoteContentFragment extends PlanningCenterOnlineBaseDialogFragment {
    public static final String TAG = "EditPlanNoteContentFragment";

    private int planId;
    private int planNoteId;
    private String content;

    @BindView(R.id.plan_note_content)
    protected EditText planNoteContentEditText;

    public static EditPlanNoteContentFragment newInstance(int planId, int planNoteId, String content) {
        EditPlanNoteContentFragment fragment = new EditPlanNoteContentFragment();
        Bundle args = new Bundle();
        args.putInt("plan_id", planId);
        args.putInt("plan_note_id", planNoteId);
        args.putString("content", content);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The field is bound to this view here, so onSaveInstanceState and the click handlers
        // depend on onCreateDialog having run first.
        final View customView = requireActivity().getLayoutInflater().inflate(R.layout.edit_plan_note, null);
        ButterKnife.bind(this, customView);
        planNoteContentEditText.append(content);
        // Both runnables are posted so they run after the view is attached. The cursor then moves
        // to the end of the full text, and the keyboard request targets an attached field.
        planNoteContentEditText.post(this::selectEndOfText);
        planNoteContentEditText.post(this::showKeyboard);
        return new MaterialAlertDialogBuilder(getActivity())
                .setTitle("Edit Note")
                .setView(customView)
                .setPositiveButton(R.string.plan_note_edit_content_positive_label, this::onSaveClicked)
                .setNegativeButton(R.string.plan_note_edit_content_negative_label, this::onCancelClicked)
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        hideKeyboard();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        planId = requireArguments().getInt("plan_id");
        planNoteId = requireArguments().getInt("plan_note_id");
        content = requireArguments().getString("content");
        // Text typed before rotation takes precedence over the original argument text.
        if (savedInstanceState != null) {
            content = savedInstanceState.getString("saved_content");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves what the user has typed so far, which onCreate reads back under the same key.
        outState.putString("saved_content", planNoteContentEditText.getText().toString());
    }

    private void onSaveClicked(DialogInterface dialog, int whichButton) {
        // The ids come from the arguments and the text from the field. The event is posted only
        // when the field returns text, and the dialog closes after the click either way.
        if (planNoteContentEditText.getText() != null) {
            getScopedBus().post(new UpdatePlanNoteContentEvent(planId, planNoteId, planNoteContentEditText.getText().toString()));
        }
    }

    private void onCancelClicked(DialogInterface dialog, int whichButton) {
        dismiss();
    }

    private void selectEndOfText() {
        planNoteContentEditText.setSelection(planNoteContentEditText.getText().length());
    }

    private void showKeyboard() {
        showKeyboard(planNoteContentEditText);
    }
}
