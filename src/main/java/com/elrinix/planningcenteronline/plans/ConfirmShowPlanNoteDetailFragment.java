/*
 * Confirmation dialog for a plan note. The positive button posts a ConfirmShowPlanNoteDetailEvent
 * with the service type ID, the plan ID, a PlanNote and an add-mode flag, and the negative button
 * only closes. The values pass from newInstance into the argument Bundle, then into fields in
 * onCreate, then into the event when the button is clicked. onCreate runs before onCreateDialog,
 * so the fields are ready before the dialog is shown.
 */
package com.elrinix.planningcenteronline.plans;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.models.plans.PlanNote;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseDialogFragment;
import com.elrinix.planningcenteronline.plans.events.ConfirmShowPlanNoteDetailEvent;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class ConfirmShowPlanNoteDetailFragment extends PlanningCenterOnlineBaseDialogFragment {

    public static final String TAG = ConfirmShowPlanNoteDetailFragment.class.getSimpleName();

    private int serviceTypeId;
    private int planId;
    private PlanNote planNote;
    private boolean addMode;

    /**
     * The keys must match onCreate's reads. planNote must be Parcelable, and it may be null, which
     * reaches the event unchanged.
     */
    public static ConfirmShowPlanNoteDetailFragment newInstance(int serviceTypeId, int planId, PlanNote planNote, boolean addMode) {
        ConfirmShowPlanNoteDetailFragment frag = new ConfirmShowPlanNoteDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("service_type_id", serviceTypeId);
        bundle.putInt("plan_id", planId);
        bundle.putParcelable("plan_note", planNote);
        bundle.putBoolean("add_mode", addMode);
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
                                // Posted before dismiss, so the event is sent even though the
                                // dialog then closes.
                                getScopedBus().post(new ConfirmShowPlanNoteDetailEvent(serviceTypeId, planId, planNote, addMode));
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
        // This needs arguments from newInstance. Without them getArguments() is null and this line
        // throws.
        this.serviceTypeId = getArguments().getInt("service_type_id");
        this.planId = getArguments().getInt("plan_id");
        this.planNote = getArguments().getParcelable("plan_note");
        // A missing "add_mode" key reads as false.
        this.addMode = getArguments().getBoolean("add_mode");
    }
}
