/*
 * Dialog for renaming one plan item. newInstance stores the plan id, item id and current title in
 * arguments, and onCreate reads them back, taking the saved title instead after recreation.
 * onCreateDialog inflates the editor, binds it and fills it with the title. The positive button
 * posts an UpdatePlanItemTitleEvent with the edited text on the scoped bus, and any dismissal
 * hides the keyboard.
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
import com.elrinix.planningcenteronline.plans.orderofservice.planitem.events.UpdatePlanItemTitleEvent;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class EditPlanItemTitleFragment extends PlanningCenterOnlineBaseDialogFragment {

    public static final String TAG = "EditPlanItemTitleFragment";

    /**
     * Assigned by ButterKnife.bind in onCreateDialog and null until then.
     */
    @BindView(R.id.plan_item_title)
    protected EditText planItemTitleEditText;

    private int planId;

    private int planItemId;

    private String title;

    private void moveCursorToEnd() {
        planItemTitleEditText.setSelection(planItemTitleEditText.getText().length());
    }

    private void showKeyboard() {
        showKeyboard(planItemTitleEditText);
    }

    /**
     * Posts the edited title; closing the dialog is left to the builder's default button behavior.
     */
    private void onPositiveClick(DialogInterface dialogInterface, int i) {
        if (planItemTitleEditText.getText() != null) {
            getScopedBus().post(new UpdatePlanItemTitleEvent(planId, planItemId, planItemTitleEditText.getText().toString()));
        }
    }

    private void onNegativeClick(DialogInterface dialogInterface, int i) {
        dismiss();
    }

    /**
     * The title goes under "item_title", the key that onCreate reads.
     */
    public static EditPlanItemTitleFragment newInstance(int planId, int planItemId, String title) {
        EditPlanItemTitleFragment f = new EditPlanItemTitleFragment();
        Bundle args = new Bundle();
        args.putInt("plan_id", planId);
        args.putInt("plan_item_id", planItemId);
        args.putString("item_title", title);
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final View dialogView = requireActivity().getLayoutInflater().inflate(R.layout.edit_plan_item_title, null);
        ButterKnife.bind(this, dialogView);
        // Appending to the freshly inflated, empty field makes the current title the editable
        // text.
        planItemTitleEditText.append(title);
        // Posted so cursor placement and the keyboard request run after the dialog is shown, not
        // during its construction.
        planItemTitleEditText.post(this::moveCursorToEnd);
        planItemTitleEditText.post(this::showKeyboard);
        return new MaterialAlertDialogBuilder(getActivity())
                .setTitle("Edit Title")
                .setView(dialogView)
                .setPositiveButton(R.string.plan_item_edit_title_positive_label, this::onPositiveClick)
                .setNegativeButton(R.string.plan_item_edit_title_negative_label, this::onNegativeClick)
                .create();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        planId = requireArguments().getInt("plan_id");
        planItemId = requireArguments().getInt("plan_item_id");
        // Get what was passed in as title
        title = requireArguments().getString("item_title");
        // If it was interrupted and recreated, Android will have saved
        // that in the savedInstanceState Bundle
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("saved_item_title");
        }

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Closes the keyboard opened by showKeyboard.
        hideKeyboard();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The current editor text is saved, so a recreated dialog shows the user's unfinished edit
        // instead of the original title.
        outState.putString("saved_item_title", planItemTitleEditText.getText().toString());
    }
}
