/*
 * Dialog asking the user to accept every pending plan at once. newInstance stores the plans in the
 * arguments under "plans", and onCreate reads them back into the field. The positive button logs
 * an analytics event, then sends one confirmPlanPeople request for each plan whose combined status
 * is "U" and that has plan people, then dismisses. The negative button only dismisses.
 */
package com.elrinix.planningcenteronline.plans;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiServiceHelper;
import com.elrinix.pco.models.plans.Plan;
import com.elrinix.planningcenteronline.analytics.AnalyticsManager;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseDialogFragment;

import java.util.ArrayList;
import java.util.List;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class AcceptAllConfirmationFragment extends PlanningCenterOnlineBaseDialogFragment {

    public static final String TAG = AcceptAllConfirmationFragment.class.getSimpleName();

    /**
     * Fetched from the ApiFactory singleton when the fragment object is constructed.
     */
    protected ApiServiceHelper apiServiceHelper = ApiFactory.getInstance().getServiceHelper();

    private List<Plan> plans;



    private void acceptPendingPlans() {

        // A null or empty list sends no requests.
        if (plans != null && plans.size() > 0) {

           for (Plan plan : plans) {
               // Only plans with combined status "U" are sent; a null status is skipped by the
               // first check.
               if (plan.getCombinedStatus() != null && plan.getCombinedStatus().equals("U")) {
                   if (plan.getPlanPeople() != null && plan.getPlanPeople().size() > 0) {
                       // One call per qualifying plan, passing that plan's whole people list. For
                       // example, with three plans of which two are "U" and have people, two calls
                       // are made.
                       apiServiceHelper.confirmPlanPeople(getActivity(), plan.getPlanPeople());
                   }
               }
           }
        }

    }

    public static AcceptAllConfirmationFragment newInstance(ArrayList<Plan> plans) {
        AcceptAllConfirmationFragment fragment = new AcceptAllConfirmationFragment();
        Bundle args = new Bundle();
        // The arguments bundle is kept when the fragment is recreated, so onCreate can always
        // reload the plans from it.
        args.putParcelableArrayList("plans", plans);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        return new MaterialAlertDialogBuilder(getActivity())
                .setTitle(R.string.plan_request_accept_all_title)
                .setMessage(R.string.plan_request_accept_all_message)
                .setPositiveButton(R.string.plan_request_accept_all_positive_label, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Logged before the loop runs, so the event is recorded even when no plan
                        // qualifies.
                        AnalyticsManager.getInstance().trackEventWithAttributes(getActivity(), "Dashboard Accept All Accepted");
                        acceptPendingPlans();
                        dismiss();
                    }
                })
                .setNegativeButton(R.string.plan_request_accept_all_negative_label, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();
                    }
                })
                .create();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Relies on the arguments set by newInstance; a fragment created without them has no
        // bundle here.
        plans = args.getParcelableArrayList("plans");
    }


}
