/*
 * Dialog for renaming a plan time. newInstance packs the plan id, plan-time id and current name
 * into the arguments, and onCreate reads them back, preferring any text saved before recreation.
 * onCreateDialog inflates the edit field, prefills it, moves the cursor to the end and shows the
 * keyboard. Confirming posts an UpdatePlanTimeNameEvent with both ids and the field's current text
 * on the scoped bus; cancelling dismisses without posting anything.
 */
package com.elrinix.planningcenteronline.plans.times;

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
import com.elrinix.planningcenteronline.plans.times.events.UpdatePlanTimeNameEvent;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class EditPlanTimeNameFragment extends PlanningCenterOnlineBaseDialogFragment {

    public final static String TAG = EditPlanTimeNameFragment.class.getSimpleName();

    @BindView(R.id.plan_time_name)
    protected EditText planTimeNameEditText;

    private int planId;
    private int planTimeId;
    private String timeName;

    private void moveCursorToEnd() {
        planTimeNameEditText.setSelection(planTimeNameEditText.getText().length());
    }

    private void showNameKeyboard() {
        showKeyboard(planTimeNameEditText);
    }

    private void submitName(DialogInterface dialog, int id) {
        // The event is posted even when the text is empty or unchanged; only a null Editable is
        // skipped.
        if (planTimeNameEditText.getText() != null) {
            getScopedBus().post(new UpdatePlanTimeNameEvent(planId, planTimeId, planTimeNameEditText.getText().toString()));
        }
    }

    private void dismissWithoutSaving(DialogInterface dialog, int id) {
        dismiss();
    }

    /**
     * These argument keys must match the ones read back in onCreate.
     */
    public static EditPlanTimeNameFragment newInstance(int planId, int planTimeId, String name) {
        EditPlanTimeNameFragment fragment = new EditPlanTimeNameFragment();
        Bundle args = new Bundle();
        args.putInt("plan_id", planId);
        args.putInt("plan_time_id", planTimeId);
        args.putString("time_name", name);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = requireActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.edit_plan_time_name, null);
        ButterKnife.bind(this, dialogView);
        planTimeNameEditText.append(timeName);
        // Both steps are queued with post so they run once the field is attached to the dialog's
        // window, after onCreateDialog returns; the cursor move comes after the prefilled text is
        // in place.
        planTimeNameEditText.post(() -> moveCursorToEnd());
        planTimeNameEditText.post(() -> showNameKeyboard());
        return new MaterialAlertDialogBuilder(getActivity())
                .setTitle("Edit Name")
                .setView(dialogView)
                .setPositiveButton(R.string.plan_time_edit_name_positive_label, (dialogInterface, i) -> submitName(dialogInterface, i))
                .setNegativeButton(R.string.plan_time_edit_name_negative_label, (dialogInterface, i) -> dismissWithoutSaving(dialogInterface, i))
                .create();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        planId = requireArguments().getInt("plan_id");
        planTimeId = requireArguments().getInt("plan_time_id");
        timeName = requireArguments().getString("time_name");
        // After recreation, the text saved in onSaveInstanceState replaces the name from the
        // arguments, so an edit in progress survives a rotation.
        if (savedInstanceState != null) {
            timeName = savedInstanceState.getString("saved_time_name");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the field's live text rather than the original name; this depends on
        // onCreateDialog having already bound the field.
        outState.putString("saved_time_name", planTimeNameEditText.getText().toString());
    }

}
