/*
 * Dialog for editing a plan item's description. newInstance stores the plan id, item id and
 * starting text in the arguments, and onCreate reads them, replacing the text with what the user
 * had typed when the fragment is recreated. onCreateDialog inflates the layout, binds the
 * EditText, fills it and opens the keyboard. Save posts an UpdatePlanItemDescriptionEvent with the
 * ids and current text on the scoped bus.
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
import com.elrinix.planningcenteronline.plans.orderofservice.planitem.events.UpdatePlanItemDescriptionEvent;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class EditPlanItemDescriptionFragment extends PlanningCenterOnlineBaseDialogFragment {

    public final static String TAG = EditPlanItemDescriptionFragment.class.getSimpleName();

    /**
     * Assigned by ButterKnife.bind in onCreateDialog, so it is null before that runs.
     */
    @BindView(R.id.plan_item_description)
    protected EditText planItemDescriptionEditText;

    private int planId;
    private int planItemId;
    /**
     * Starting text for the field: the argument value, or the saved text after recreation; it may
     * be null.
     */
    private String description;

    /**
     * Places the caret after the last character.
     */
    private void moveCursorToEnd() {
        planItemDescriptionEditText.setSelection(this.planItemDescriptionEditText.getText().length());
    }

    private void showDescriptionKeyboard() {
        showKeyboard(planItemDescriptionEditText);
    }

    /**
     * Sends the whole current text, even an empty one, so clearing the field is saved too; the
     * dialog closes itself after this listener.
     */
    private void onSaveClicked(DialogInterface dialog, int which) {
        if (planItemDescriptionEditText.getText() != null) {
            getScopedBus().post(new UpdatePlanItemDescriptionEvent(planId, planItemId, planItemDescriptionEditText.getText().toString()));
        }
    }

    private void onCancelClicked(DialogInterface dialog, int which) {
        dismiss();
    }

    public static EditPlanItemDescriptionFragment newInstance(int planId, int planItemId, String itemDescription) {
        EditPlanItemDescriptionFragment epiidf = new EditPlanItemDescriptionFragment();
        Bundle args = new Bundle();
        args.putInt("plan_id", planId);
        args.putInt("plan_item_id", planItemId);
        args.putString("description", itemDescription);
        epiidf.setArguments(args);
        return epiidf;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = requireActivity().getLayoutInflater().inflate(R.layout.edit_plan_item_description, null);
        ButterKnife.bind(this, view);
        // A null description is shown as an empty field.
        planItemDescriptionEditText.append(description != null ? description : "");
        // Both steps are posted to the view's queue so they run after the dialog view is attached,
        // with the cursor moved before the keyboard opens.
        planItemDescriptionEditText.post(() -> moveCursorToEnd());
        planItemDescriptionEditText.post(() -> showDescriptionKeyboard());

        return new MaterialAlertDialogBuilder(getActivity())
                .setTitle("Edit Description")
                .setView(view)
                .setPositiveButton(R.string.plan_item_edit_description_positive_label,
                        (dialogInterface, which) -> { onSaveClicked(dialogInterface, which); }
                ).setNegativeButton(R.string.plan_item_edit_description_negative_label,
                        (dialogInterface, which) -> { onCancelClicked(dialogInterface, which); }
                ).create();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        planId = requireArguments().getInt("plan_id");
        planItemId = requireArguments().getInt("plan_item_id");
        description = requireArguments().getString("description");
        // Text saved by the previous instance overrides the argument, so edits survive a rotation.
        if (savedInstanceState != null) {
            description = savedInstanceState.getString("saved_description");
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Hides the keyboard opened in onCreateDialog whichever way the dialog closes.
        hideKeyboard();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("saved_description", planItemDescriptionEditText.getText().toString());
    }

}
