/*
 * Warning dialog shown before staging is turned on. Continue enables staging, schedules its
 * automatic switch-off, tells the parent settings fragment to check its box and logs an analytics
 * event; go back writes staging off and reports false, with a matching event. The listener is
 * looked up in onCreate and is used only when the dialog was shown from a fragment that implements
 * it.
 */
package com.elrinix.planningcenteronline.settings;

import android.os.Bundle;

import com.elrinix.planningcenteronline.analytics.AnalyticsManager;
import com.elrinix.planningcenteronline.analytics.EventLogCustomAttribute;

public class ToggleStagingWarningAlertDialogFragment extends SettingsAlertDialogFragment {

    public static final String TAG = ToggleStagingWarningAlertDialogFragment.class.getSimpleName();

    interface StagingPreferenceListener {
        void onStagingPreferenceChanged(boolean isStaging);
    }

    private StagingPreferenceListener stagingListener;

    public static ToggleStagingWarningAlertDialogFragment newInstance(int title, int message,
                                                                      int posBtnResId, int negBtnResId) {

        ToggleStagingWarningAlertDialogFragment fragment = new ToggleStagingWarningAlertDialogFragment();

        SettingsAlertDialogFragment.setDialogArguments(fragment, title, message,
                posBtnResId, negBtnResId);

        return fragment;
    }

    /**
     * When the flag is already false, disableStaging writes false again and refreshes widgets but
     * keeps the session; the scheduled switch-off is not cancelled here.
     */
    @Override
    protected void onNegativeClicked() {
        SettingsUtils.disableStaging(getActivity());
        if (stagingListener != null) {
            stagingListener.onStagingPreferenceChanged(false);
        }
        AnalyticsManager.getInstance()
                .trackEventWithAttributes(getActivity(),
                        "Settings Toggle Staging",
                        new EventLogCustomAttribute("Enable Staging", "false"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getParentFragment is set only when the dialog was shown through a fragment's child
        // manager; otherwise the listener stays null and both click handlers skip the callback.
        if(getParentFragment() instanceof StagingPreferenceListener) {
            stagingListener = (StagingPreferenceListener) getParentFragment();
        }
    }

    @Override
    protected void onPositiveClicked() {
        SettingsUtils.enableStaging(getActivity());
        // Staging switches itself off an hour after it is enabled.
        SettingsUtils.scheduleDisableStaging(getActivity());
        if (stagingListener != null) {
            stagingListener.onStagingPreferenceChanged(true);
        }
        AnalyticsManager.getInstance()
                .trackEventWithAttributes(getActivity(),
                        "Settings Toggle Staging",
                        new EventLogCustomAttribute("Enable Staging", "true"));
    }
}
