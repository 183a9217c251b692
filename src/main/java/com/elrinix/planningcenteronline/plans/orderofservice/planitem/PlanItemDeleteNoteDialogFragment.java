/*
 * Asks the user to confirm deleting one note of a plan item. newInstance puts the plan, item and
 * note category into the fragment's arguments. onCreate copies them into fields, and
 * onCreateDialog builds the dialog. Confirming posts an update event with empty content on the
 * scoped bus; cancelling just dismisses the dialog. This fragment does not delete anything itself;
 * whatever handles UpdatePlanItemNoteContentEvent does that work.
 */
package com.elrinix.planningcenteronline.plans.orderofservice.planitem;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseDialogFragment;
import com.elrinix.planningcenteronline.plans.orderofservice.planitem.events.UpdatePlanItemNoteContentEvent;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class PlanItemDeleteNoteDialogFragment extends PlanningCenterOnlineBaseDialogFragment {

    /**
     * Used as the tag when the dialog is shown through a fragment manager.
     */
    public static final String TAG = PlanItemDeleteNoteDialogFragment.class.getSimpleName();

    /**
     * Filled from the arguments in onCreate, which runs before onCreateDialog. The click handlers
     * therefore see these values.
     */
    private int planId;
    private int planItemId;
    private int categoryId;
    private String categoryName;

    /**
     * Putting the values in the argument Bundle lets them survive when the system re-creates the
     * fragment. A plain constructor with fields would lose them.
     */
    public static PlanItemDeleteNoteDialogFragment newInstance(int planId, int planItemId, int categoryId, String categoryName) {
        PlanItemDeleteNoteDialogFragment fragment = new PlanItemDeleteNoteDialogFragment();
        Bundle args = new Bundle();
        args.putInt("plan_id", planId);
        args.putInt("plan_item_id", planItemId);
        args.putInt("plan_item_note_category_id", categoryId);
        args.putString("plan_item_note_category_name", categoryName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The positive button has no explicit dismiss, because an AlertDialog button closes the
        // dialog after its listener runs.
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity())
                .setTitle(R.string.plan_item_delete_note_title_text)
                .setMessage(R.string.plan_item_delete_note_message_text)
                .setPositiveButton(R.string.plan_item_delete_note_positive_label, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clearing the note content deletes it
                        getScopedBus().post(new UpdatePlanItemNoteContentEvent(planId, planItemId, categoryId, categoryName, ""));
                    }
                })
                .setNegativeButton(R.string.plan_item_delete_note_negative_label, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();
                    }
                });
        return builder.create();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These key strings must match the ones written in newInstance. A missing key reads back
        // as 0 for the ints and null for the name.
        planId = getArguments().getInt("plan_id");
        planItemId = getArguments().getInt("plan_item_id");
        categoryId = getArguments().getInt("plan_item_note_category_id");
        categoryName = getArguments().getString("plan_item_note_category_name");

    }

}
