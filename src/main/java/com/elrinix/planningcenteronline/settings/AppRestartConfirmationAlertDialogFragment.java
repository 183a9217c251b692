/*
 * Shows a confirmation dialog that, when confirmed, applies the stored theme mode and then
 * restarts the app. newInstance stores the three resource ids through the base class. onConfirmed
 * reads the theme mode from SettingsUtils, applies it as night mode, and hands the activity to
 * ProcessPhoenix.restartApp.
 */
package com.elrinix.planningcenteronline.settings;

import com.elrinix.planningcenteronline.activities.ProcessPhoenix;

public class AppRestartConfirmationAlertDialogFragment extends SettingsConfirmationAlertDialogFragment {

    public static final String TAG = "AppRestartConfirmationAlertDialogFragment";

    public static AppRestartConfirmationAlertDialogFragment newInstance(int titleResId, int messageResId, int positiveButtonLabelResId) {
        AppRestartConfirmationAlertDialogFragment fragment = new AppRestartConfirmationAlertDialogFragment();
        setConfirmationArguments(fragment, titleResId, messageResId, positiveButtonLabelResId);
        return fragment;
    }

    @Override
    protected void onConfirmed() {
        String themeMode = SettingsUtils.getThemeMode(getActivity());
        SettingsUtils.applyNightMode(getActivity(), themeMode);
        ProcessPhoenix.restartApp(getActivity());
    }
}
