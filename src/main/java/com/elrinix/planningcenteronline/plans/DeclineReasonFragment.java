/*
 * Dialog that collects one typed message and applies it to one or more PlanPersons. onCreateDialog
 * inflates the decline_reason layout and binds declineReason. The positive button reads that text
 * and passes it, one call per person, to ApiServiceHelper.updatePlanPersonStatus. Either factory
 * stores its input in the arguments. onCreate then turns both forms into the single planPersons
 * list, so the click path only ever walks a list.
 */
package com.elrinix.planningcenteronline.plans;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiServiceHelper;
import com.elrinix.pco.models.plans.PlanPerson;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseDialogFragment;

import java.util.ArrayList;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class DeclineReasonFragment extends PlanningCenterOnlineBaseDialogFragment
{
    public static final String TAG = DeclineReasonFragment.class.getSimpleName();

    private ArrayList<PlanPerson> planPersons;

    @BindView(R.id.decline_reason)
    protected EditText declineReason;

    /**
     * Taken from the ApiFactory singleton when the fragment object is constructed, not at click
     * time.
     */
    protected ApiServiceHelper apiServiceHelper = ApiFactory.getInstance().getServiceHelper();

    /**
     * Skips null entries and sends every remaining person the same message. Nothing here checks or
     * waits for a result from the helper.
     */
    private void declinePlanPersons(String message)
    {
        for (PlanPerson planPerson : planPersons)
        {
            if (planPerson != null)
            {
                apiServiceHelper.updatePlanPersonStatus(getActivity(), planPerson, message);
            }
        }
    }

    private void onDeclineConfirmed(DialogInterface dialog, int buttonId)
    {
        // declineReason is set by ButterKnife.bind in onCreateDialog, which must run before this
        // button can be pressed. An empty field sends an empty string.
        declinePlanPersons(declineReason.getText().toString());
    }

    private void onDeclineCancelled(DialogInterface dialog, int buttonId)
    {
        dismiss();
    }

    /**
     * Stores one person under "plan_person". onCreate wraps it in a one-element list.
     */
    public static DeclineReasonFragment newInstanceForPerson(PlanPerson planPerson)
    {
        DeclineReasonFragment f = new DeclineReasonFragment();

        Bundle args = new Bundle();
        args.putParcelable("plan_person", planPerson);

        f.setArguments(args);
        return f;
    }

    /**
     * Stores a list under "plan_person_list". When present, onCreate uses this list as
     * planPersons.
     */
    public static DeclineReasonFragment newInstanceForPersons(ArrayList<PlanPerson> planPersons)
    {
        DeclineReasonFragment f = new DeclineReasonFragment();

        Bundle args = new Bundle();
        args.putParcelableArrayList("plan_person_list", planPersons);

        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated with no parent because the dialog provides the container once setView is
        // called.
        View view = inflater.inflate(R.layout.decline_reason, null);
        // Binding here, before the dialog is built, is what makes declineReason non-null when the
        // positive button runs.
        ButterKnife.bind(this, view);

        DeclineReasonFragment that = this;
        return new MaterialAlertDialogBuilder(getActivity())
                .setTitle("Decline")
                .setView(view)
                .setPositiveButton(R.string.plan_request_decline_reason_positive_label, (dialog, buttonId) -> that.onDeclineConfirmed(dialog, buttonId))
                .setNegativeButton(R.string.plan_request_decline_reason_negative_label, (dialog, buttonId) -> that.onDeclineCancelled(dialog, buttonId))
                .create();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        PlanPerson planPerson = getArguments().getParcelable("plan_person");
        // If a list was stored it is used as is. The single person is only used when no list
        // exists. If neither factory ran, planPersons stays null.
        planPersons = getArguments().getParcelableArrayList("plan_person_list");
        if (planPerson != null && planPersons == null)
        {
            planPersons = new ArrayList<>();
            planPersons.add(planPerson);
        }
    }
}
