/*
 * Shows a one-button alert whose title and message come from string resource ids. newInstance
 * stores both ids in the fragment's argument bundle, and onCreateDialog reads them back to build a
 * Material alert dialog. Its OK button dismisses the fragment.
 */
package com.elrinix.planningcenteronline.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

public class PlanningCenterOnlineAlertDialogFragment extends PlanningCenterOnlineBaseDialogFragment {

    public static final String TAG = PlanningCenterOnlineAlertDialogFragment.class.getSimpleName();

    public static PlanningCenterOnlineAlertDialogFragment newInstance(int titleResourceId, int alertMessageResourceId) {
        PlanningCenterOnlineAlertDialogFragment planningCenterOnlineAlertDialogFragment = new PlanningCenterOnlineAlertDialogFragment();

        // Keeping the ids in arguments rather than in fields lets the framework restore them when
        // it recreates the fragment.
        Bundle args = new Bundle();
        args.putInt("title_resource_id", titleResourceId);
        args.putInt("alert_message_resource_id", alertMessageResourceId);
        planningCenterOnlineAlertDialogFragment.setArguments(args);

        return planningCenterOnlineAlertDialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getArguments() is null when the fragment was not built through newInstance, and a
        // missing key reads as 0.
        int titleResourceId = getArguments().getInt("title_resource_id");
        int messageResourceId = getArguments().getInt("alert_message_resource_id");
        return new com.google.android.material.dialog.MaterialAlertDialogBuilder(getActivity())
                .setTitle(titleResourceId)
                .setMessage(messageResourceId)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();
                    }
                })
                .create();
    }
}
