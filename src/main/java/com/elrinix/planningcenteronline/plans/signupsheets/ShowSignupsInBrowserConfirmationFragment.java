/*
 * Builds a two-button confirmation dialog and reports the user's choice to its host activity.
 * newInstance puts the service type id in the fragment arguments, where it survives recreation,
 * and onCreate reads it back into a field. onAttach requires the host to implement the listener
 * interface. Confirming passes the id to openSignupsInBrowser. Pressing the negative button,
 * pressing back or touching outside the dialog all end in onCancel, which notifies the host.
 */
package com.elrinix.planningcenteronline.plans.signupsheets;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseDialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class ShowSignupsInBrowserConfirmationFragment extends PlanningCenterOnlineBaseDialogFragment {

    public static final String                      TAG = "ShowSignupsInBrowserConfirmationFragment";

    /**
     * Set in onAttach and held as the host activity.
     */
    private ShowSignupsInBrowserConfirmationDialogListener listener;
    /**
     * Read from the arguments in onCreate, so it is set before the dialog is built.
     */
    private int serviceTypeId;


    public static ShowSignupsInBrowserConfirmationFragment newInstance(int serviceTypeId) {
        ShowSignupsInBrowserConfirmationFragment fragment = new ShowSignupsInBrowserConfirmationFragment();
        Bundle args = new Bundle();
        args.putInt("service_type_id", serviceTypeId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new MaterialAlertDialogBuilder(getActivity())
                .setTitle(R.string.signup_sheet_not_fount_title)
                .setMessage(R.string.signup_sheet_not_fount_message)
                .setPositiveButton(R.string.signup_sheet_not_fount_positive_label, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        listener.openSignupsInBrowser(serviceTypeId);
                    }
                })
                .setNegativeButton(R.string.signup_sheet_not_fount_negative_label, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // cancel() routes this button through onCancel, so the host sees it as a
                        // cancellation just like pressing back.
                        dialogInterface.cancel();
                    }
                })
                .create();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails fast with a clearer message when a host activity does not implement the
            // listener.
            listener = (ShowSignupsInBrowserConfirmationDialogListener) activity;
        } catch (ClassCastException cce) {
            throw new ClassCastException(activity.toString()
                    + " must implement ShowSignupsInBrowserConfirmationDialogListener");
        }

    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null) {
            listener.onCancel();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getInt returns 0 when the key is missing, so only fragments made by newInstance carry a
        // real id.
        serviceTypeId = getArguments().getInt("service_type_id");
    }

    public static interface ShowSignupsInBrowserConfirmationDialogListener {
        void openSignupsInBrowser(int serviceTypeId);
        void onCancel();
    }
}
