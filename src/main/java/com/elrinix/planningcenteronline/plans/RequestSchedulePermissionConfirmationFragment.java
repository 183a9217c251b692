/*
 * Shows a confirm or cancel dialog for one household member. On confirm, it hands the member and
 * the current person's id to the parent fragment's MyScheduleViewModel. The member travels through
 * the fragment arguments, so the dialog must be built with newInstance. It must also be shown as a
 * child of a fragment, because requestPermission looks up the view model on the parent.
 */
package com.elrinix.planningcenteronline.plans;

import android.app.Dialog;
import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.elrinix.pco.models.people.HouseholdMember;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseDialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/**
 * Asks whether to request permission to see and manage a household member's schedule. Confirming
 * sends the request through MyScheduleViewModel (PeopleRepository posts to
 * people/{me}/household_members/{member}/request_schedule_permission and marks the member
 * "requested" meanwhile).
 */
public class RequestSchedulePermissionConfirmationFragment extends PlanningCenterOnlineBaseDialogFragment {

    /**
     * Simple class name, usable as the fragment manager tag when showing this dialog.
     */
    public static final String TAG = RequestSchedulePermissionConfirmationFragment.class.getSimpleName();

    public static RequestSchedulePermissionConfirmationFragment newInstance(HouseholdMember householdMember) {
        RequestSchedulePermissionConfirmationFragment fragment = new RequestSchedulePermissionConfirmationFragment();
        Bundle args = new Bundle();
        args.putParcelable("household_member", householdMember);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * requireParentFragment throws IllegalStateException when this dialog was not added as a child
     * fragment. Asking the provider on the parent returns the parent's existing view model
     * instance instead of creating one scoped to the dialog.
     */
    private void requestPermission(HouseholdMember householdMember) {
        // The view model is the one MyScheduleFragment (this dialog's parent) uses.
        MyScheduleViewModel viewModel = new ViewModelProvider(requireParentFragment()).get(MyScheduleViewModel.class);
        // The current person is the requester and goes first; the household member is the person
        // whose schedule is asked for.
        int personId = PeopleDataHelperFactory.getInstance().getPeopleDataHelper().getCurrentPersonId(requireActivity());
        viewModel.requestSchedulePermission(personId, householdMember);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        HouseholdMember householdMember = requireArguments().getParcelable("household_member");
        // Falls back to an empty string so getString still gets its format argument when no member
        // was passed.
        String name = householdMember != null ? householdMember.getFirstName() : "";
        return new MaterialAlertDialogBuilder(requireActivity())
                .setTitle(R.string.request_schedule_permission_confirmation_title)
                .setMessage(getString(R.string.request_schedule_permission_confirmation_message, name))
                .setPositiveButton(R.string.request_schedule_permission_confirmation_positive_label, (dialog, which) -> {
                    // With no member in the arguments, the confirm button only closes the dialog
                    // and sends no request.
                    if (householdMember != null) {
                        requestPermission(householdMember);
                    }
                    // Dismissed only after the request is handed off, so the fragment is still
                    // attached while requestPermission calls requireParentFragment and
                    // requireActivity.
                    dismiss();
                })
                .setNegativeButton(R.string.request_schedule_permission_confirmation_negative_label, (dialog, which) -> dismiss())
                .create();
    }
}
