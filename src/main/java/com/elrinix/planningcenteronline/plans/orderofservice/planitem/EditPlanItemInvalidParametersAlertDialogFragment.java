/*
 * Shows an alert saying that an edit request from another application had invalid parameters, then
 * closes the hosting activity. newInstance stores the source application's name, onCreateDialog
 * puts it into the message, and both the OK button and any other dismissal end the activity.
 */
package com.elrinix.planningcenteronline.plans.orderofservice.planitem;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineAlertDialogFragment;

import java.util.Locale;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class EditPlanItemInvalidParametersAlertDialogFragment extends PlanningCenterOnlineAlertDialogFragment {

    public static final String TAG = "EditPlanItemInvalidParametersAlertDialogFragment";

    private void dismissAndFinishActivity() {
        dismiss();
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * The name may be null; onCreateDialog then uses a generic phrase in its place.
     */
    public static EditPlanItemInvalidParametersAlertDialogFragment newInstance(String sourceApplicationName) {
        EditPlanItemInvalidParametersAlertDialogFragment f = new EditPlanItemInvalidParametersAlertDialogFragment();
        Bundle args = new Bundle();
        args.putString("source_application_name", sourceApplicationName);
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Fallback when no name was passed, so newInstance(null) still yields a readable sentence.
        String sourceApplicationName = "the application that initiated this action";
        if (getArguments().getString("source_application_name") != null) {
            sourceApplicationName = getArguments().getString("source_application_name");
        }

        return new MaterialAlertDialogBuilder(getActivity())
                .setTitle(R.string.plan_item_edit_invalid_parameters_dialog_title)
                .setMessage(String.format(Locale.US, getResources().getString(R.string.plan_item_edit_invalid_parameters_dialog_message), sourceApplicationName, sourceApplicationName))
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dismissAndFinishActivity();
                    }
                })
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Finishing here as well means a back press or an outside touch also closes the activity,
        // not just the OK button.
        super.onDismiss(dialog);
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

}
