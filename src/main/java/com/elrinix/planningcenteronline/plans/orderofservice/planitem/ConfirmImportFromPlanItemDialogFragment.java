/*
 * Shows a confirmation dialog before importing information from another plan item. newInstance
 * packs a source-type label and the plan item into the fragment arguments. onCreateDialog formats
 * the label into the message, and the Yes button reads the item back and posts an
 * ImportInfoFromPlanItemEvent on the global bus. Both buttons record an analytics event naming the
 * choice.
 */
package com.elrinix.planningcenteronline.plans.orderofservice.planitem;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.bus.BusProvider;
import com.elrinix.pco.models.plans.PlanItem;
import com.elrinix.planningcenteronline.analytics.AnalyticsManager;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineAlertDialogFragment;
import com.elrinix.planningcenteronline.plans.orderofservice.planitem.events.ImportInfoFromPlanItemEvent;

import java.util.Locale;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class ConfirmImportFromPlanItemDialogFragment extends PlanningCenterOnlineAlertDialogFragment {

    public static final String TAG = ConfirmImportFromPlanItemDialogFragment.class.getName();

    /**
     * Reads the item from the arguments rather than a field, so it still works after the fragment
     * is recreated; it posts on BusProvider's shared bus, not a scoped one.
     */
    private void sendImportEvent() {
        PlanItem planItem = getArguments().getParcelable("plan_item_to_import_from");
        BusProvider.getBus().post(new ImportInfoFromPlanItemEvent(planItem));
    }

    /**
     * The argument keys set here must match those read in sendImportEvent and onCreateDialog.
     */
    static ConfirmImportFromPlanItemDialogFragment newInstance(String sourceType, PlanItem planItem) {
        ConfirmImportFromPlanItemDialogFragment cifpidf = new ConfirmImportFromPlanItemDialogFragment();
        Bundle args = new Bundle();
        args.putString("source_type", sourceType);
        args.putParcelable("plan_item_to_import_from", planItem);
        cifpidf.setArguments(args);
        return cifpidf;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Locale.US keeps the message formatting the same on every device locale; the format
        // string receives the source type as its one argument.
        return new MaterialAlertDialogBuilder(getActivity())
                .setTitle(R.string.confirm_import_from_plan_item_title)
                .setMessage(
                        String.format(
                                Locale.US,
                                getString(R.string.confirm_import_from_plan_item_message),
                                getArguments().getString("source_type")
                        )
                ).setPositiveButton(R.string.confirm_import_from_plan_item_positive_label,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The event is posted before the analytics call, and the dialog
                                // closes itself after this listener returns, so no dismiss is
                                // needed here.
                                sendImportEvent();
                                AnalyticsManager.getInstance().trackEventWithAttributes(getActivity(), "Import Plan Item info from previous Time - Yes");
                            }
                        }
                ).setNegativeButton(R.string.confirm_import_from_plan_item_negative_label,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dismiss();
                                AnalyticsManager.getInstance().trackEventWithAttributes(getActivity(), "Import Plan Item info from previous Time - No");
                            }
                        }
                ).create();
    }
}
