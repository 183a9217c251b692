/*
 * Alert dialog fragment for API access errors. Its title and message resource ids travel in the
 * arguments bundle, and on dismissal it forwards the event to the hosting activity when that
 * activity implements the nested listener.
 */
package com.elrinix.planningcenteronline.activities;

import android.content.DialogInterface;
import android.os.Bundle;

import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineAlertDialogFragment;

/**
 * Alert dialog for API access errors; notifies the hosting activity when dismissed
 */
public class ApiAccessErrorAlertDialogFragment extends PlanningCenterOnlineAlertDialogFragment {
    public static final String TAG = ApiAccessErrorAlertDialogFragment.class.getSimpleName();

    private static final String TITLE_RESOURCE_ID_ARG = "title_resource_id";
    private static final String MESSAGE_RESOURCE_ID_ARG = "alert_message_resource_id";


    /**
     * The ids go into arguments rather than fields because fragment arguments are kept when the
     * system recreates the fragment.
     */
    public static ApiAccessErrorAlertDialogFragment newInstance(int titleResId, int alertTextResId) {
        ApiAccessErrorAlertDialogFragment fragment = new ApiAccessErrorAlertDialogFragment();
        Bundle args = new Bundle();
        args.putInt(TITLE_RESOURCE_ID_ARG, titleResId);
        args.putInt(MESSAGE_RESOURCE_ID_ARG, alertTextResId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The instanceof check is false when getActivity() is null, so a detached fragment
        // notifies no one, and activities without the listener are skipped.
        if (getActivity() instanceof OnDismissListener) {
            ((OnDismissListener)getActivity()).onDismiss(dialog);
        }
    }
    /**
     * Hosting activities implement this to react after the error dialog closes.
     */
    public interface OnDismissListener {
        void onDismiss(DialogInterface dialog);
    }
}
