/*
 * Confirmation dialog for a plan person. The positive button posts a
 * ConfirmShowPlanPersonDetailEvent with the organization, service type, plan and plan person IDs
 * plus an edit-mode flag, and the negative button only closes. newInstance writes these five
 * values to the argument Bundle, onCreate copies them into fields, and the click handler builds
 * the event from the fields. Because onCreate precedes onCreateDialog, the fields are set before
 * the dialog can be used.
 */
package com.elrinix.planningcenteronline.plans;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseDialogFragment;
import com.elrinix.planningcenteronline.plans.events.ConfirmShowPlanPersonDetailEvent;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class ConfirmShowPlanPersonDetailFragment extends PlanningCenterOnlineBaseDialogFragment {

    public static final String TAG = ConfirmShowPlanPersonDetailFragment.class.getSimpleName();

    private int organizationId;
    private int serviceTypeId;
    private int planId;
    private int planPersonId;
    private boolean inEditMode;

    /**
     * Keys here and in onCreate must stay identical. A missing int key reads back as 0 and a
     * missing boolean as false, so a typo gives wrong values with no error.
     */
    public static ConfirmShowPlanPersonDetailFragment newInstance(int organizationId, int serviceTypeId, int planId,
                                                                  int planPersonId, boolean inEditMode) {
        ConfirmShowPlanPersonDetailFragment frag = new ConfirmShowPlanPersonDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("organization_id", organizationId);
        bundle.putInt("service_type_id", serviceTypeId);
        bundle.putInt("plan_id", planId);
        bundle.putInt("plan_person_id", planPersonId);
        bundle.putBoolean("in_edit_mode", inEditMode);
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
                                // The four ints are passed in newInstance's parameter order.
                                // Because they share one type, the compiler cannot catch them
                                // being swapped.
                                getScopedBus().post(new ConfirmShowPlanPersonDetailEvent(organizationId, serviceTypeId, planId,
                                        planPersonId, inEditMode));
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
        // This relies on the arguments set by newInstance. Without them getArguments() is null and
        // this throws.
        this.organizationId = getArguments().getInt("organization_id");
        this.serviceTypeId = getArguments().getInt("service_type_id");
        this.planId = getArguments().getInt("plan_id");
        this.planPersonId = getArguments().getInt("plan_person_id");
        this.inEditMode = getArguments().getBoolean("in_edit_mode");
    }
}
