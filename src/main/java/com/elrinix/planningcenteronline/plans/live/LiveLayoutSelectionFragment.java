/*
 * Shows a single-choice dialog of live layout options. List positions do not equal stored layout
 * numbers, so getSelectedIndex and saveLayoutSelection translate between the two, branching on the
 * tablet resource flag. On tablets, positions 0, 1 and 2 map to layouts 0, 1 and 4, and position 3
 * clears the use-new-live flag. On phones, positions 0 and 1 map to layouts 0 and 1, and position
 * 2 clears the flag. A changed choice is saved and LiveSettingsChangedEvent is posted on the
 * scoped bus. Then the dialog is dismissed.
 */
package com.elrinix.planningcenteronline.plans.live;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseDialogFragment;
import com.elrinix.planningcenteronline.plans.live.events.LiveSettingsChangedEvent;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class LiveLayoutSelectionFragment extends PlanningCenterOnlineBaseDialogFragment
{
    public static final String TAG = LiveLayoutSelectionFragment.class.getName();

    private PlanLiveSettings settings;

    public LiveLayoutSelectionFragment() {
        settings = new SharedPreferencesPlanLiveSettings();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(getActivity());
        dialogBuilder.setTitle("Select Layout");
        dialogBuilder.setSingleChoiceItems(R.array.live_layout_options, getSelectedIndex(),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveLayoutSelection(which);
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

    // Maps the stored layout to its position in the layout options list
    private int getSelectedIndex() {
        // The reverse mapping must agree with saveLayoutSelection case by case, or the checked
        // item will not match what was saved.
        boolean isTablet = getResources().getBoolean(R.bool.tablet);
        if (isTablet)
        {
            // When isLiveSupported returns false, the last option is checked whatever the stored
            // layout is: position 3 on tablets, 2 on phones.
            if (!settings.isLiveSupported(getActivity()))
            {
                return 3;
            }
            else
            {
                int currentLayout = settings.getLayout(getActivity());
                switch (currentLayout)
                {
                    case 0:
                        return 0;
                    case 1:
                        return 1;
                    // Stored layouts 2 and 3 have no tablet option of their own and show as
                    // position 0. For example, stored layout 3 checks the first item.
                    case 2:
                    case 3:
                        return 0;
                    // Layout 4 corresponds to the third tablet option, position 2.
                    case 4:
                        return 2;
                }
            }
        }
        else
        {
            if (!settings.isLiveSupported(getActivity()))
            {
                return 2;
            }
            else
            {
                int currentLayout = settings.getLayout(getActivity());
                // On phones only layouts 0 and 1 have positions; any other stored value falls
                // through to the final return 0.
                switch (currentLayout)
                {
                    case 0:
                        return 0;
                    case 1:
                        return 1;
                }
            }
        }
        // Reached for any stored layout that no switch case matched, on either device type.
        return 0;
    }

    static LiveLayoutSelectionFragment newInstance()
    {
        return new LiveLayoutSelectionFragment();
    }

    private void saveLayoutSelection(int which) {
        // Re-tapping the checked item saves nothing and leaves the dialog open. Because stored
        // layouts 2 and 3 display as position 0 on tablets, tapping position 0 in that state
        // counts as no change.
        if (getSelectedIndex() != which) {
            if (getResources().getBoolean(R.bool.tablet)) {
                switch (which) {
                    case 0:
                        // Choosing a layout also sets the use-new-live flag, so picking a layout
                        // after the flag-off option turns it back on.
                        settings.setLayout(getActivity(), 0);
                        settings.setUseNewLive(getActivity(), true);
                        break;
                    case 1:
                        settings.setLayout(getActivity(), 1);
                        settings.setUseNewLive(getActivity(), true);
                        break;
                    case 2:
                        settings.setLayout(getActivity(), 4);
                        settings.setUseNewLive(getActivity(), true);
                        break;
                    case 3:
                        // Only the flag is cleared; the stored layout keeps its previous value, so
                        // picking a layout option later restores the chosen layout.
                        settings.setUseNewLive(getActivity(), false);
                        break;
                }
            } else {
                switch (which) {
                    case 0:
                        settings.setLayout(getActivity(), 0);
                        settings.setUseNewLive(getActivity(), true);
                        break;
                    case 1:
                        settings.setLayout(getActivity(), 1);
                        settings.setUseNewLive(getActivity(), true);
                        break;
                    case 2:
                        settings.setUseNewLive(getActivity(), false);
                        break;
                }
            }
            // Posted once per real change, after the device-specific writes in either branch.
            getScopedBus().post(new LiveSettingsChangedEvent());
            dismiss();
        }
    }
}
