/*
 * Confirmation dialog that opens a plan item's detail. On the positive button it posts a
 * ConfirmShowPlanItemDetailEvent carrying every value given to newInstance, and on the negative
 * button it only closes. The nine values go from newInstance into the argument Bundle, then into
 * fields in onCreate, then into the event in the click handler. onCreate runs before
 * onCreateDialog, so the fields are set before the buttons exist. Keeping the values in the
 * arguments, not only in fields, is what lets them survive the fragment being recreated.
 */
package com.elrinix.planningcenteronline.plans;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.models.plans.PlanItem;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseDialogFragment;
import com.elrinix.planningcenteronline.plans.events.ConfirmShowPlanItemDetailEvent;

import java.util.ArrayList;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class ConfirmShowPlanItemDetailFragment extends PlanningCenterOnlineBaseDialogFragment {

    public static final String TAG = ConfirmShowPlanItemDetailFragment.class.getSimpleName();

    private int organizationId;
    private int serviceTypeId;
    private int planId;
    private int planItemId;
    private int planItemSongId;
    private PlanItem planItem;
    private boolean inEditMode;
    private String permissions;
    /**
     * Passed to the event as a whole list, without being read or changed here.
     */
    private ArrayList<Integer> orderedPlanItemIds;

    /**
     * Each key written here must match the key read in onCreate. A mismatch does not fail: getInt
     * and getBoolean fall back to 0 and false, and the object getters to null. planItem must be
     * Parcelable for putParcelable to accept it.
     */
    public static ConfirmShowPlanItemDetailFragment newInstance(int organizationId, int serviceTypeId, int planId,
                                                                int planItemId, int planItemSongId, PlanItem planItem, boolean inEditMode,
                                                                String permissions, ArrayList<Integer> orderedPlanItemIds) {
        ConfirmShowPlanItemDetailFragment frag = new ConfirmShowPlanItemDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("organization_id", organizationId);
        bundle.putInt("service_type_id", serviceTypeId);
        bundle.putInt("plan_id", planId);
        bundle.putInt("plan_item_id", planItemId);
        bundle.putInt("plan_item_song_id", planItemSongId);
        bundle.putParcelable("plan_item", planItem);
        bundle.putBoolean("in_edit_mode", inEditMode);
        bundle.putString("permissions", permissions);
        bundle.putIntegerArrayList("ordered_plan_item_ids", orderedPlanItemIds);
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
                                // The arguments follow the same order as newInstance's parameters.
                                // The constructor takes several adjacent ints, so swapping two of
                                // them would still compile but send the wrong IDs.
                                getScopedBus().post(new ConfirmShowPlanItemDetailEvent(organizationId, serviceTypeId, planId,
                                        planItemId, planItemSongId, planItem, inEditMode, permissions, orderedPlanItemIds));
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
        // This needs the arguments that newInstance sets. With a bare constructor, getArguments()
        // is null and the first read throws.
        this.organizationId = getArguments().getInt("organization_id");
        this.serviceTypeId = getArguments().getInt("service_type_id");
        this.planId = getArguments().getInt("plan_id");
        this.planItemId = getArguments().getInt("plan_item_id");
        this.planItemSongId = getArguments().getInt("plan_item_song_id");
        // planItem, permissions and orderedPlanItemIds come back null if null was stored, and they
        // reach the event as null.
        this.planItem = getArguments().getParcelable("plan_item");
        this.inEditMode = getArguments().getBoolean("in_edit_mode");
        this.permissions = getArguments().getString("permissions");
        this.orderedPlanItemIds = getArguments().getIntegerArrayList("ordered_plan_item_ids");
    }
}
