/*
 * Shows a one-button alert about a household member whose schedule permission request is still
 * pending. newInstance stores the member in the fragment arguments under "household_member" and
 * onCreateDialog reads it back from there, so the dialog must be built through newInstance.
 */
package com.elrinix.planningcenteronline.plans;

import android.app.Dialog;
import android.os.Bundle;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.models.people.HouseholdMember;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseDialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/**
 * Tells the user that the household member's schedule can't be shown yet: permission to manage it
 * is already requested and still pending.
 */
public class RequestSchedulePermissionAlreadyRequestedFragment extends PlanningCenterOnlineBaseDialogFragment {

    /**
     * Simple class name, usable as the fragment manager tag when this dialog is shown or looked
     * up.
     */
    public static final String TAG = RequestSchedulePermissionAlreadyRequestedFragment.class.getSimpleName();

    public static RequestSchedulePermissionAlreadyRequestedFragment newInstance(HouseholdMember householdMember) {
        RequestSchedulePermissionAlreadyRequestedFragment fragment = new RequestSchedulePermissionAlreadyRequestedFragment();
        Bundle args = new Bundle();
        // Kept in the arguments rather than a field, so the member is restored when the system
        // recreates the fragment, such as after rotation.
        args.putParcelable("household_member", householdMember);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A missing entry gives null; the message then receives an empty string in place of the
        // first name.
        HouseholdMember householdMember = requireArguments().getParcelable("household_member");
        return new MaterialAlertDialogBuilder(requireActivity())
                .setTitle(R.string.request_schedule_permission_already_requested_title)
                .setMessage(getString(R.string.request_schedule_permission_already_requested_message,
                        householdMember != null ? householdMember.getFirstName() : ""))
                .setPositiveButton(R.string.request_schedule_permission_ok_label, (dialog, which) -> dismiss())
                .create();
    }
}
