/*
 * A confirmation dialog for one plan id. newInstance stores the id in the fragment arguments under
 * "plan_id". The positive button reads the id back, posts OpenLiveInBrowserEvent with it on the
 * scoped bus and then dismisses. The negative button only dismisses. Keeping the id in the
 * arguments instead of a field lets it survive framework re-creation of the fragment.
 */
package com.elrinix.planningcenteronline.plans.live;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseDialogFragment;
import com.elrinix.planningcenteronline.plans.live.events.OpenLiveInBrowserEvent;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class OpenLiveInBrowserOptionFragment extends PlanningCenterOnlineBaseDialogFragment
{
    public static final String TAG = OpenLiveInBrowserOptionFragment.class.getName();

    /**
     * The framework needs a public no-argument constructor to re-create the fragment; callers
     * should use newInstance so the arguments are set.
     */
    public OpenLiveInBrowserOptionFragment() {}

    public static OpenLiveInBrowserOptionFragment newInstance(int planId)
    {
        OpenLiveInBrowserOptionFragment fragment = new OpenLiveInBrowserOptionFragment();
        Bundle args = new Bundle();
        args.putInt("plan_id", planId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(getActivity());
        dialogBuilder.setTitle(R.string.plan_live_open_in_browser_title);
        dialogBuilder.setMessage(R.string.plan_live_open_in_browser_message);
        dialogBuilder.setPositiveButton(R.string.plan_live_open_in_browser_positive_label,
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // The arguments are read when the button is clicked, which requires that
                        // the fragment was built through newInstance; otherwise getArguments
                        // returns null.
                        Bundle args = getArguments();
                        // Bundle.getInt returns 0 if the key is absent.
                        int planId = args.getInt("plan_id");
                        getScopedBus().post(new OpenLiveInBrowserEvent(planId));
                        dismiss();
                    }
                });
        dialogBuilder.setNegativeButton(R.string.plan_live_open_in_browser_negative_label,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();
                    }
                });

        return dialogBuilder.create();
    }
}
