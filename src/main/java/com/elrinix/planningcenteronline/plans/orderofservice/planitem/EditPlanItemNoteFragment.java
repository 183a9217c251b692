/*
 * Dialog for editing the text of one plan item note. newInstance packs the plan, item and note
 * category identifiers and the current text into arguments. onCreate unpacks them and prefers text
 * saved across recreation, and onCreateDialog inflates and binds the editor and fills it. The
 * positive button posts an UpdatePlanItemNoteContentEvent carrying the edited text on the scoped
 * bus, leaving the save to whatever subscribes.
 */
package com.elrinix.planningcenteronline.plans.orderofservice.planitem;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseDialogFragment;
import com.elrinix.planningcenteronline.plans.orderofservice.planitem.events.UpdatePlanItemNoteContentEvent;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class EditPlanItemNoteFragment extends PlanningCenterOnlineBaseDialogFragment {

    public static final String TAG = "EditPlanItemNoteFragment";

    /**
     * Assigned by ButterKnife.bind inside onCreateDialog, so it is null until the dialog has been
     * created.
     */
    @BindView(R.id.plan_item_note_content)
    protected EditText planItemNoteContentEditText;

    private int planId;

    private int planItemId;

    private int categoryId;

    private String categoryName;

    private String content;

    /**
     * Puts the caret after the last character so typing continues the existing note.
     */
    private void moveCursorToEnd() {
        planItemNoteContentEditText.setSelection(planItemNoteContentEditText.getText().length());
    }

    private void showKeyboard() {
        showKeyboard(planItemNoteContentEditText);
    }

    /**
     * Only posts the event; the dialog closes through the builder's default button handling.
     */
    private void onPositiveClick(DialogInterface dialogInterface, int i) {
        if (planItemNoteContentEditText.getText() != null) {
            getScopedBus().post(new UpdatePlanItemNoteContentEvent(planId, planItemId, categoryId, categoryName, planItemNoteContentEditText.getText().toString()));
        }
    }

    private void onNegativeClick(DialogInterface dialogInterface, int i) {
        dismiss();
    }


    /**
     * Arguments survive fragment recreation where plain fields would not, so every input travels
     * through the Bundle.
     */
    public static EditPlanItemNoteFragment newInstance(int planId, int planItemId, int categoryId, String categoryName, String content) {
        EditPlanItemNoteFragment f = new EditPlanItemNoteFragment();
        Bundle args = new Bundle();
        args.putInt("plan_id", planId);
        args.putInt("plan_item_id", planItemId);
        args.putInt("plan_item_note_category_id", categoryId);
        args.putString("plan_item_note_category_name", categoryName);
        args.putString("content", content);
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final View dialogView = requireActivity().getLayoutInflater().inflate(R.layout.edit_plan_item_note_content, null);
        // Binding must come before the append below, since it is what assigns
        // planItemNoteContentEditText.
        ButterKnife.bind(this, dialogView);
        planItemNoteContentEditText.append(content);
        // Both steps are posted so they run on a later pass of the UI thread, after the dialog has
        // been built and shown.
        planItemNoteContentEditText.post(this::moveCursorToEnd);
        planItemNoteContentEditText.post(this::showKeyboard);
        return new MaterialAlertDialogBuilder(getActivity())
                .setTitle("Edit Note")
                .setView(dialogView)
                .setPositiveButton(R.string.plan_item_note_edit_content_positive_label, this::onPositiveClick)
                .setNegativeButton(R.string.plan_item_note_edit_content_negative_label, this::onNegativeClick)
                .create();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        planId = requireArguments().getInt("plan_id");
        planItemId = requireArguments().getInt("plan_item_id");
        categoryId = requireArguments().getInt("plan_item_note_category_id");
        categoryName = requireArguments().getString("plan_item_note_category_name");
        // Get what was passed in as content
        content = requireArguments().getString("content");
        // If it was interrupted and recreated, Android will have saved
        // that in the savedInstanceState Bundle
        if (savedInstanceState != null) {
            content = savedInstanceState.getString("saved_content");
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Closes the keyboard that was requested when the dialog opened.
        hideKeyboard();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves what is in the editor now, not the original content, so onCreate restores the
        // user's unfinished edit.
        outState.putString("saved_content", planItemNoteContentEditText.getText().toString());
    }

}
