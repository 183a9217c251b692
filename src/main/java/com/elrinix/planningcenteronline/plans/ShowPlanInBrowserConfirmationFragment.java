/*
 * Shows a two-button Material alert about a plan that couldn't be found and reports the choice to
 * its host activity, which must implement the nested listener interface. The URL travels in the
 * fragment arguments and is read back in onCreate. The positive button hands it to
 * openPlanInBrowser, and the negative button cancels the dialog, which reaches the host's
 * onCancel.
 */
package com.elrinix.planningcenteronline.plans;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseDialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class ShowPlanInBrowserConfirmationFragment extends PlanningCenterOnlineBaseDialogFragment
{

    public static final String TAG = "ShowPlanInBrowserConfirmationFragment";

    /**
     * Set in onAttach to the host activity; it stays null until then.
     */
    private ShowPlanInBrowserConfirmationDialogListener listener;

    // Bundle ARG keys
    private static final String ARG_VIEW_PLAN_URL = "view_plan_url";

    private String planUrl;

    public interface ShowPlanInBrowserConfirmationDialogListener
    {
        void openPlanInBrowser(String planUrl);

        void onCancel();
    }

    /*
     * Lifecycle methods
     */

    public static ShowPlanInBrowserConfirmationFragment newInstance(String planUrl) {
        ShowPlanInBrowserConfirmationFragment frag = new ShowPlanInBrowserConfirmationFragment();
        // Keeping the URL in the arguments rather than in a field lets it survive when the system
        // recreates the fragment.
        Bundle args = new Bundle();
        args.putString(ARG_VIEW_PLAN_URL,planUrl);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new MaterialAlertDialogBuilder(getActivity())
                .setTitle(R.string.plan_not_fount_title)
                .setMessage(R.string.plan_not_fount_message)
                .setPositiveButton(R.string.plan_not_fount_positive_label, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        listener.openPlanInBrowser(planUrl);
                    }
                })
                .setNegativeButton(R.string.plan_not_fount_negative_label, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // cancel, unlike dismiss, triggers onCancel below, which forwards to the
                        // listener so the host can finish.
                        dialog.cancel();
                    }
                })
                .create();
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try {
            // A host that doesn't implement the listener fails at attach time, with a message
            // naming the activity.
            listener = (ShowPlanInBrowserConfirmationDialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement ShowPlanInBrowserConfirmationDialogListener");
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Forwards to the host only when a listener has been attached.
        if (listener != null) {
            listener.onCancel();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        planUrl = getArguments().getString(ARG_VIEW_PLAN_URL);
    }
}
