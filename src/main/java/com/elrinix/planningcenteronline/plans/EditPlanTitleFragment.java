/*
 * Dialog for renaming a plan. newInstance packs the service type id, plan id and current title
 * into the arguments, and onCreate reads them back before onCreateDialog builds an alert with an
 * edit field seeded from that title. Confirming posts a SavePlanTitleEvent with both ids and the
 * edited text on the scoped bus, and cancelling only dismisses. Typed text survives recreation
 * because onSaveInstanceState stores it and onCreate prefers it over the argument title.
 */
package com.elrinix.planningcenteronline.plans;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseDialogFragment;
import com.elrinix.planningcenteronline.plans.events.SavePlanTitleEvent;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class EditPlanTitleFragment extends PlanningCenterOnlineBaseDialogFragment {

    public static final String TAG = EditPlanTitleFragment.class.getSimpleName();

    @BindView(R.id.plan_title)
    protected EditText planTitleEditText;

    /**
     * These ids are carried unchanged from the arguments into the save event, and the dialog never
     * shows or edits them.
     */
    private int serviceTypeId;
    private int planId;
    /**
     * The edit field starts with this text, which is the argument title or, on recreation, the
     * saved edit.
     */
    private String planTitle;

    private void moveCursorToEnd() {
        planTitleEditText.setSelection(planTitleEditText.getText().length());
    }

    private void showKeyboard() {
        showKeyboard(planTitleEditText);
    }

    /**
     * The null-text check guards the post, and alert dialog buttons close the dialog by default
     * after this returns.
     */
    private void onPositiveClick(DialogInterface dialog, int whichButton) {
        if (planTitleEditText.getText() != null) {
            getScopedBus().post(new SavePlanTitleEvent(serviceTypeId, planId, planTitleEditText.getText().toString()));
        }
    }

    private void onNegativeClick(DialogInterface dialog, int whichButton) {
        dismiss();
    }

    public static EditPlanTitleFragment newInstance(int serviceTypeId, int planId, String planTitle) {
        EditPlanTitleFragment frag = new EditPlanTitleFragment();
        Bundle args = new Bundle();
        args.putInt("service_type_id", serviceTypeId);
        args.putInt("plan_id", planId);
        args.putString("plan_title", planTitle);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = requireActivity().getLayoutInflater().inflate(R.layout.edit_plan_title,null);
        ButterKnife.bind(this,v);

        planTitleEditText.append(planTitle);

        if (planTitleEditText.getText() != null && planTitleEditText.getText().length() > 0) {
            // Both actions are posted rather than called directly, so they wait until the view is
            // attached and the dialog is showing. An empty title has no end for the cursor to move
            // to.
            planTitleEditText.post(() -> EditPlanTitleFragment.this.moveCursorToEnd());
        }
        planTitleEditText.post(() -> EditPlanTitleFragment.this.showKeyboard());

        return new MaterialAlertDialogBuilder(getActivity()).setTitle("Rename Plan")
                .setView(v)
                .setPositiveButton(R.string.plan_edit_title_positive_label,
                        (dialog, which) -> EditPlanTitleFragment.this.onPositiveClick(dialog, which))
                .setNegativeButton(R.string.plan_edit_title_negative_label,
                        (dialog, which) -> EditPlanTitleFragment.this.onNegativeClick(dialog, which))
                .create();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        serviceTypeId = requireArguments().getInt("service_type_id");
        planId = requireArguments().getInt("plan_id");
        planTitle = requireArguments().getString("plan_title");

        // On recreation the saved text replaces the argument title, so edits made before the
        // dialog was rebuilt are kept.
        if (savedInstanceState != null) {
            planTitle = savedInstanceState.getString("saved_plan_title");
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        hideKeyboard();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // This reads the bound field, so it expects onCreateDialog to have bound the view.
        outState.putString("saved_plan_title", planTitleEditText.getText().toString());
    }

}
