/*
 * A dialog for editing a plan item's length as minutes and seconds. newInstance stores the plan,
 * the item and the length in seconds as arguments, and onCreate copies them into fields.
 * onCreateDialog binds the two inputs with ButterKnife and fills them from the length. That length
 * comes from saved state instead if the dialog is being re-created. The positive button, or Done
 * on the seconds field, combines the inputs into a total of seconds. It posts that total as an
 * UpdatePlanItemLengthEvent on the global bus and then dismisses. Each dismissal also hides the
 * keyboard.
 */
package com.elrinix.planningcenteronline.plans.orderofservice.planitem;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.bus.BusProvider;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseDialogFragment;
import com.elrinix.planningcenteronline.plans.orderofservice.planitem.events.UpdatePlanItemLengthEvent;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class PlanItemLengthPicker extends PlanningCenterOnlineBaseDialogFragment {

    public static final String TAG = PlanItemLengthPicker.class.getSimpleName();

    private int planId;
    private int planItemId;
    /**
     * Total length in seconds. It is later replaced by the value typed in, if the dialog is
     * restored from saved state.
     */
    private int itemLength;

    @BindView(R.id.minutes)
    protected EditText minutesInput;

    @BindView(R.id.seconds)
    protected EditText secondsInput;

    /**
     * Must run after ButterKnife.bind, because it uses the bound inputs. For example, 125 seconds
     * fills 2 minutes and 5 seconds.
     */
    private void setupInputs() {
        minutesInput.setSelectAllOnFocus(true);
        secondsInput.setSelectAllOnFocus(true);
        // Only the seconds field reacts to Done, because it is the last input.
        secondsInput.setOnEditorActionListener(this::onEditorAction);
        int minutes = itemLength / 60;
        int seconds = itemLength % 60;
        minutesInput.setText(String.valueOf(minutes));
        secondsInput.setText(String.valueOf(seconds));
    }

    private int parseInput(EditText input) {
        int result = 0;
        // Empty or non-digit text, or a number too long for an int, counts as 0. isDigitsOnly
        // rejects a minus sign, so a negative value cannot be entered.
        if(!TextUtils.isEmpty(input.getText()) && TextUtils.isDigitsOnly(input.getText())) {
            try {
                result = Integer.parseInt(input.getText().toString());
            } catch (NumberFormatException e) {
                result = 0;
            }
        }
        return result;
    }

    /**
     * Seconds are not capped at 59. Minutes "3" and seconds "75" give 180 + 75 = 255. An empty
     * field counts as 0.
     */
    private int getTotalSeconds() {
        int minutes = parseInput(minutesInput);
        int seconds = parseInput(secondsInput);
        return (60 * minutes) + seconds;
    }

    private void onPositiveClick(DialogInterface dialog, int which) {
        saveLength();
        dismiss();
    }

    private void onNegativeClick(DialogInterface dialog, int which) {
        dismiss();
    }

    /**
     * Returns true only for IME_ACTION_DONE, so other editor actions still get their default
     * handling.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        if(actionId == EditorInfo.IME_ACTION_DONE) {
            // Toggle the input off and on before saving
            secondsInput.setEnabled(false);
            secondsInput.setEnabled(true);
            saveLength();
            dismiss();
            handled = true;

        }
        return handled;
    }

    public static PlanItemLengthPicker newInstance(int planId, int planItemId, int itemLength) {
        PlanItemLengthPicker fragment = new PlanItemLengthPicker();
        Bundle args = new Bundle();
        args.putInt("plan_id", planId);
        args.putInt("plan_item_id", planItemId);
        args.putInt("item_length", itemLength);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Posts on the global BusProvider bus rather than the scoped bus used by other dialogs here.
     * Only subscribers on that bus receive the event.
     */
    protected void saveLength() {
        int updatedLength = getTotalSeconds();
        BusProvider.getBus().post(new UpdatePlanItemLengthEvent(planId, planItemId, updatedLength));
    }

    /**
     * Binding happens before setupInputs, because that method reads the bound EditText fields.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        LayoutInflater i = requireActivity().getLayoutInflater();
        View view = i.inflate(R.layout.plan_item_length_picker, null);
        ButterKnife.bind(this, view);
        // onCreate has already loaded the argument length. On re-creation it is overridden with
        // the saved total, so unsaved edits survive, for example after a rotation.
        if (savedInstanceState != null) {
            itemLength = savedInstanceState.getInt("saved_item_length");
        }
        setupInputs();
        MaterialAlertDialogBuilder builder =
                new MaterialAlertDialogBuilder(getActivity())
                        .setView(view)
                        .setTitle(R.string.plan_item_length_picker_dialog_title)
                        .setPositiveButton(R.string.plan_item_length_picker_dialog_positive_button_label, this::onPositiveClick)
                        .setNegativeButton(R.string.plan_item_length_picker_dialog_negative_button_label, this::onNegativeClick);
        return builder.create();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = requireArguments();
        planId = args.getInt("plan_id");
        planItemId = args.getInt("plan_item_id");
        itemLength = args.getInt("item_length");
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        hideKeyboard();
    }

    /**
     * Saves the typed values, not the original argument, as one total in seconds. Typing 3 minutes
     * and 0 seconds saves 180, which is restored as 3 and 0.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("saved_item_length", getTotalSeconds());
    }

}
