/*
 * Shows an alert whose message is the error text passed to newInstance. Pressing OK dismisses it
 * and posts PlanLiveNoPlanItemsAlertDialogDismissedEvent on the scoped bus. The text travels in
 * the arguments under "native_error" and is read back in onCreate, which runs before
 * onCreateDialog, so errorMessage is set by the time the builder uses it.
 */
package com.elrinix.planningcenteronline.plans.live;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseDialogFragment;
import com.elrinix.planningcenteronline.plans.live.events.PlanLiveNoPlanItemsAlertDialogDismissedEvent;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class PlanLiveNoPlanItemsAlertDialog extends PlanningCenterOnlineBaseDialogFragment {

    public static final String TAG = PlanLiveNoPlanItemsAlertDialog.class.getSimpleName();

    private String errorMessage;

    public static PlanLiveNoPlanItemsAlertDialog newInstance(String errorMessage) {
        PlanLiveNoPlanItemsAlertDialog dialog = new PlanLiveNoPlanItemsAlertDialog();
        Bundle arguments = new Bundle();
        // A null message is allowed; the same key is read back in onCreate.
        arguments.putString("native_error", errorMessage);
        dialog.setArguments(arguments);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(getActivity()).
                setTitle(R.string.plan_live_error_title)
                .setMessage(errorMessage)
                .setPositiveButton(R.string.plan_live_error_ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Only the OK button posts this event; closing the dialog any other way,
                        // such as with the back button, posts nothing.
                        getScopedBus().post(new PlanLiveNoPlanItemsAlertDialogDismissedEvent());
                    }
                });

        return alertDialogBuilder.create();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        errorMessage = getArguments().getString("native_error");
    }

}
