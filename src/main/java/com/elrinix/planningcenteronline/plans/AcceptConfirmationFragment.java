/*
 * Confirmation dialog for accepting one or more plan-person assignments. One factory stores a
 * single PlanPerson under "plan_person", the other a list under "plan_person_list". onCreate turns
 * either form into the persons list. onCreateDialog uses the list's size to pick a singular or
 * plural message, and the positive button sends a separate confirmPlanPerson request for each
 * non-null entry.
 */
package com.elrinix.planningcenteronline.plans;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiServiceHelper;
import com.elrinix.pco.models.plans.PlanPerson;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseDialogFragment;

import java.util.ArrayList;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class AcceptConfirmationFragment extends PlanningCenterOnlineBaseDialogFragment {

    public static final String TAG = AcceptConfirmationFragment.class.getSimpleName();

    protected ApiServiceHelper apiServiceHelper = ApiFactory.getInstance().getServiceHelper();
    private ArrayList<PlanPerson> persons;

    private void acceptPersons() {

        // One request per person; null entries in the list are skipped.
        for (PlanPerson person : persons) {
            if (person != null) {
                apiServiceHelper.confirmPlanPerson(getActivity(), person);
            }
        }
    }

    public static AcceptConfirmationFragment newInstance(PlanPerson person) {
        AcceptConfirmationFragment fragment = new AcceptConfirmationFragment();
        Bundle args = new Bundle();
        args.putParcelable("plan_person", person);
        fragment.setArguments(args);
        return fragment;
    }

    public static AcceptConfirmationFragment newInstanceFromList(ArrayList<PlanPerson> persons) {
        AcceptConfirmationFragment fragment = new AcceptConfirmationFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("plan_person_list", persons);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // A size above one picks the plural text; sizes 0 and 1 pick the singular text. The list
        // is already set here because onCreate runs before onCreateDialog.
        String message = (persons.size() > 1) ? getString(R.string.plan_request_accept_message_multiple):
                getString(R.string.plan_request_accept_message_single);
        return new MaterialAlertDialogBuilder(getActivity())
        .setTitle(R.string.plan_request_accept_title)
        .setMessage(message)
        .setPositiveButton(R.string.plan_request_accept_positive_label, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                acceptPersons();
                dismiss();
            }
        })
        .setNegativeButton(R.string.plan_request_accept_negative_label, new DialogInterface.OnClickListener() {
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
        PlanPerson singlePerson = args.getParcelable("plan_person");
        persons = args.getParcelableArrayList("plan_person_list");
        // When both keys are present, the list wins and the single person is ignored. A lone
        // person is wrapped in a one-element list so the rest of the code handles only lists.
        if (singlePerson != null && persons == null) {
            persons = new ArrayList<PlanPerson>();
            persons.add(singlePerson);
        }

    }

}
