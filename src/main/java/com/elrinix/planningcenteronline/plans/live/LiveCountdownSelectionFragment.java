/*
 * Shows a single-choice dialog of countdown options with the stored countdown index checked.
 * Tapping an option that differs from the stored one saves it, posts LiveSettingsChangedEvent on
 * the scoped bus and dismisses the dialog. Tapping the checked option does nothing, and the dialog
 * stays open. Cancel dismisses without saving.
 */
package com.elrinix.planningcenteronline.plans.live;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseDialogFragment;
import com.elrinix.planningcenteronline.plans.live.events.LiveSettingsChangedEvent;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class LiveCountdownSelectionFragment extends PlanningCenterOnlineBaseDialogFragment
{
    public static final String TAG = LiveCountdownSelectionFragment.class.getName();

    private PlanLiveSettings settings;

    public LiveCountdownSelectionFragment() {
        // A new settings object is made per instance. It is always read through getActivity, so it
        // can be used only once the fragment is attached.
        settings = new SharedPreferencesPlanLiveSettings();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(getActivity());
        dialogBuilder.setTitle("Select Countdown");
        // The stored countdown value is used directly as the checked position, so it must be a
        // valid index into live_countdown_options.
        dialogBuilder.setSingleChoiceItems(R.array.live_countdown_options, getSelectedIndex(),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveCountdownSelection(which);
                    }
                });
        dialogBuilder.setNegativeButton(R.string.plan_live_settings_selection_cancel_label,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();
                    }
                });

        return dialogBuilder.create();
    }

    private int getSelectedIndex() {
        return settings.getCountdown(getActivity());
    }

    static LiveCountdownSelectionFragment newInstance()
    {
        return new LiveCountdownSelectionFragment();
    }

    private void saveCountdownSelection(int which) {
        // The comparison with the stored value means re-tapping the checked item neither writes
        // nor posts a change event.
        if (getSelectedIndex() != which) {
            settings.setCountdown(getActivity(), which);
            getScopedBus().post(new LiveSettingsChangedEvent());
            dismiss();
        }
    }
}
