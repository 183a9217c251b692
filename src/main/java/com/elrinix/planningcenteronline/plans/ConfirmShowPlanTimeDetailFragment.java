/*
 * Confirmation dialog for a plan time. The positive button posts a ConfirmShowPlanTimeDetailEvent
 * with the service type ID, the plan ID, a PlanTime and two flags, and the negative button only
 * closes. newInstance puts the values into the argument Bundle, onCreate copies them into fields,
 * and the click handler builds the event from those fields. onCreate runs before onCreateDialog,
 * so the fields are set by the time the buttons are shown.
 */
package com.elrinix.planningcenteronline.plans;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.models.plans.PlanTime;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseDialogFragment;
import com.elrinix.planningcenteronline.plans.events.ConfirmShowPlanTimeDetailEvent;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class ConfirmShowPlanTimeDetailFragment extends PlanningCenterOnlineBaseDialogFragment {

    public static final String TAG = ConfirmShowPlanTimeDetailFragment.class.getSimpleName();

    private int serviceTypeId;
    private int planId;
    private PlanTime planTime;
    private boolean inEditMode;
    private boolean serviceTimesDisabled;

    /**
     * The keys must match those read in onCreate. planTime must be Parcelable, and it may be null.
     * A missing boolean key reads back as false.
     */
    public static ConfirmShowPlanTimeDetailFragment newInstance(int serviceTypeId, int planId, PlanTime planTime,
                                                                boolean inEditMode, boolean serviceTimesDisabled) {
        ConfirmShowPlanTimeDetailFragment frag = new ConfirmShowPlanTimeDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("service_type_id", serviceTypeId);
        bundle.putInt("plan_id", planId);
        bundle.putParcelable("plan_time", planTime);
        bundle.putBoolean("in_edit_mode", inEditMode);
        bundle.putBoolean("service_times_disabled", serviceTimesDisabled);
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new MaterialAlertDialogBuilder(getActivity())
                .setTitle(R.string.confirm_dirty_data_proceed_title)
                .setMessage(R.string.confirm_dirty_data_proceed_message)
                .setPositiveButton(R.string.confirm_dirty_data_proceed_positive_label,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The two booleans are passed in the same order as newInstance's
                                // parameters. Swapping them would compile but flip their meanings.
                                getScopedBus().post(new ConfirmShowPlanTimeDetailEvent(serviceTypeId, planId, planTime, inEditMode,
                                        serviceTimesDisabled));
                                dismiss();
                            }
                        })
                .setNegativeButton(R.string.confirm_dirty_data_proceed_negative_label,
                        new DialogInterface.OnClickListener() {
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
        // This relies on arguments set by newInstance. Without them getArguments() is null and
        // this throws.
        this.serviceTypeId = getArguments().getInt("service_type_id");
        this.planId = getArguments().getInt("plan_id");
        this.planTime = getArguments().getParcelable("plan_time");
        this.inEditMode = getArguments().getBoolean("in_edit_mode");
        this.serviceTimesDisabled = getArguments().getBoolean("service_times_disabled");
    }
}
