/*
 * Confirmation dialog for a plan position. The positive button calls sendPlanPositionEvent, which
 * posts a ConfirmShowPlanPositionDetailEvent with all eight values from newInstance, and the
 * negative button only closes. The values go from newInstance into the argument Bundle, then into
 * fields in onCreate, then into the event. onCreate precedes onCreateDialog, so the fields are
 * filled before a button can be pressed. Keeping the values in the arguments lets them be restored
 * when the fragment is recreated.
 */
package com.elrinix.planningcenteronline.plans;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseDialogFragment;
import com.elrinix.planningcenteronline.plans.events.ConfirmShowPlanPositionDetailEvent;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class ConfirmShowPlanPositionDetailFragment extends PlanningCenterOnlineBaseDialogFragment
{
    public static final String TAG = ConfirmShowPlanPositionDetailFragment.class.getSimpleName();

    private int organizationId;
    private int serviceTypeId;
    private int planId;
    private int categoryId;
    private int categoryPositionId;
    private String planPositionName;
    private int initialNeededPositionsCount;
    private int timeId;

    /**
     * The keys must match onCreate's reads exactly. For a missing key, getInt returns 0 and
     * getString returns null, so a typo goes unnoticed. planPositionName may be null and is
     * carried through unchanged.
     */
    public static ConfirmShowPlanPositionDetailFragment newInstance(int organizationId, int serviceTypeId, int planId,
                                                                    int categoryId, int categoryPositionId, String planPositionName, int initialNeededPositionsCount,
                                                                    int timeId)
    {
        ConfirmShowPlanPositionDetailFragment frag = new ConfirmShowPlanPositionDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("organization_id",organizationId);
        bundle.putInt("service_type_id",serviceTypeId);
        bundle.putInt("plan_id",planId);
        bundle.putInt("category_id",categoryId);
        bundle.putInt("category_position_id",categoryPositionId);
        bundle.putString("plan_position_name",planPositionName);
        bundle.putInt("initial_needed_positions_count",initialNeededPositionsCount);
        bundle.putInt("time_id",timeId);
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
                                // The event is posted before dismiss, so the fields are read while
                                // the dialog is still open.
                                sendPlanPositionEvent();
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
        // This needs arguments from newInstance. With a bare constructor, getArguments() is null
        // and this throws.
        organizationId = getArguments().getInt("organization_id");
        serviceTypeId = getArguments().getInt("service_type_id");
        planId = getArguments().getInt("plan_id");
        categoryId = getArguments().getInt("category_id");
        categoryPositionId = getArguments().getInt("category_position_id");
        planPositionName = getArguments().getString("plan_position_name");
        // Read back as the exact int that newInstance stored, with no clamping or checks.
        initialNeededPositionsCount = getArguments().getInt("initial_needed_positions_count");
        timeId = getArguments().getInt("time_id");
    }

    /**
     * Package-private, so other code in this package can post the same event without going through
     * a click. It uses whatever the fields hold, so before onCreate they are all 0 or null.
     */
    void sendPlanPositionEvent()
    {
        // The seven ints and the string follow newInstance's parameter order. Several are adjacent
        // ints, so a swapped pair would compile yet send wrong IDs.
        getScopedBus().post(new ConfirmShowPlanPositionDetailEvent(organizationId,serviceTypeId,planId,categoryId,
                categoryPositionId,planPositionName,initialNeededPositionsCount,timeId));
    }
}
