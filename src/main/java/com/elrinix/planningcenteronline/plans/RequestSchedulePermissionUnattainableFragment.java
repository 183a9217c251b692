/*
 * Shows a one-button alert explaining that permission over a household member's schedule can't be
 * obtained. The member comes from the "household_member" argument set by newInstance, so the
 * dialog must be built through newInstance.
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
 * is unattainable (the member can't grant it).
 */
public class RequestSchedulePermissionUnattainableFragment extends PlanningCenterOnlineBaseDialogFragment {

    /**
     * Simple class name, usable as the fragment manager tag for this dialog.
     */
    public static final String TAG = RequestSchedulePermissionUnattainableFragment.class.getSimpleName();

    public static RequestSchedulePermissionUnattainableFragment newInstance(HouseholdMember householdMember) {
        RequestSchedulePermissionUnattainableFragment fragment = new RequestSchedulePermissionUnattainableFragment();
        Bundle args = new Bundle();
        // Stored in the arguments so the member is restored when the system recreates the
        // fragment.
        args.putParcelable("household_member", householdMember);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // If the argument is absent this is null, and the message gets an empty string instead of
        // a first name.
        HouseholdMember householdMember = requireArguments().getParcelable("household_member");
        return new MaterialAlertDialogBuilder(requireActivity())
                .setTitle(R.string.request_schedule_permission_unattainable_title)
                .setMessage(getString(R.string.request_schedule_permission_unattainable_message,
                        householdMember != null ? householdMember.getFirstName() : ""))
                .setPositiveButton(R.string.request_schedule_permission_ok_label, (dialog, which) -> dismiss())
                .create();
    }
}
