/*
 * Shows a confirmation dialog for one plan. The positive button posts a
 * ConfirmShowImportPeopleFromTemplateDetailEvent with the organization, service type and plan IDs,
 * and the negative button only closes the dialog. newInstance stores the three IDs in the argument
 * Bundle, onCreate copies them into fields, and the click handler reads those fields. Fragments
 * run onCreate before onCreateDialog, so the fields are filled before any button can be pressed.
 * Because the IDs live in the arguments, they are read again whenever the fragment is recreated.
 */
package com.elrinix.planningcenteronline.plans;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseDialogFragment;
import com.elrinix.planningcenteronline.plans.events.ConfirmShowImportPeopleFromTemplateDetailEvent;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class ConfirmShowImportPeopleFromTemplateDetailFragment extends PlanningCenterOnlineBaseDialogFragment
{
    public static final String TAG = ConfirmShowImportPeopleFromTemplateDetailFragment.class.getSimpleName();

    private int organizationId;
    private int serviceTypeId;
    private int planId;

    /**
     * The key strings must match the ones read in onCreate. Bundle.getInt returns 0 for a missing
     * key, so a mismatched key gives a 0 ID rather than an error.
     */
    public static ConfirmShowImportPeopleFromTemplateDetailFragment newInstance(int organizationId, int serviceTypeId, int planId)
    {
        ConfirmShowImportPeopleFromTemplateDetailFragment frag = new ConfirmShowImportPeopleFromTemplateDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("organization_id",organizationId);
        bundle.putInt("service_type_id",serviceTypeId);
        bundle.putInt("plan_id",planId);
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        return new MaterialAlertDialogBuilder(getActivity())
                .setTitle(R.string.confirm_dirty_data_proceed_title)
                 .setMessage(R.string.confirm_dirty_data_proceed_message)
                .setPositiveButton(R.string.confirm_dirty_data_proceed_positive_label,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The event is posted before dismiss, while the fragment is still
                                // showing.
                                sendImportPeopleEvent();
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
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // getArguments() is only non-null when the fragment was built through newInstance. If it
        // was created with the plain constructor, these reads throw a NullPointerException.
        organizationId = getArguments().getInt("organization_id");
        serviceTypeId = getArguments().getInt("service_type_id");
        planId = getArguments().getInt("plan_id");
    }

    void sendImportPeopleEvent()
    {
        // Passes on exactly the IDs that newInstance received, in the same order as the event
        // constructor's parameters.
        getScopedBus().post(new ConfirmShowImportPeopleFromTemplateDetailEvent(organizationId,serviceTypeId,planId));
    }
}
