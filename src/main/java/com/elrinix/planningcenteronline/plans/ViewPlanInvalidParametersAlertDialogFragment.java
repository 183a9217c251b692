/*
 * Shows an alert saying the request to view a plan lacked valid parameters, naming the app that
 * sent it. The host activity is closed once the alert goes away, both through the OK button and
 * through any other dismissal.
 */
package com.elrinix.planningcenteronline.plans;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineAlertDialogFragment;

import java.util.Locale;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class ViewPlanInvalidParametersAlertDialogFragment extends PlanningCenterOnlineAlertDialogFragment {

    public static final String TAG34 = "ViewPlanInvalidParametersAlertDialogFragment";

    /**
     * dismiss also fires onDismiss, which finishes the activity as well; the null check covers a
     * fragment that is already detached.
     */
    private void dismissAndFinish()
    {
        dismiss();
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    public static ViewPlanInvalidParametersAlertDialogFragment newInstance(String sourceApplicationName)
    {
        ViewPlanInvalidParametersAlertDialogFragment fragment = new ViewPlanInvalidParametersAlertDialogFragment();
        Bundle args = new Bundle();
        args.putString("source_application_name",sourceApplicationName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Fallback text used when no source application name was passed, for example when the
        // extra was absent from the launching intent.
        String sourceApplicationName = "the application that initiated this action";
        if (getArguments().getString("source_application_name") != null) {
            sourceApplicationName = getArguments().getString("source_application_name");
        }

        // The same name fills both format arguments of the message resource, and Locale.US keeps
        // the formatting independent of the device locale.
        return
                new MaterialAlertDialogBuilder(getActivity())
                        .setTitle(R.string.view_plan_invalid_parameters_dialog_title)
                        .setMessage(
                                String.format(Locale.US,
                                        getResources().getString(R.string.view_plan_invalid_parameters_dialog_message),
                                        sourceApplicationName,
                                        sourceApplicationName
                                )
                        )
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dismissAndFinish();
                            }
                        })
                        .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs however the dialog closes, such as a back press, so closing the alert by any route
        // also closes the activity.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

}
