/*
 * Static helpers for the settings screen. They read and write the staging flag and theme mode in
 * the default SharedPreferences, start and cancel the DisableStagingWorker job that switches
 * staging off later, and show the settings confirmation dialogs in a caller-supplied
 * FragmentManager. Each staging change also asks the app-widget data handler to refresh, and it
 * can end the API session because that session belongs to one environment.
 */
package com.elrinix.planningcenteronline.settings;

import android.content.Context;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.appwidgets.AppWidgetComponentFactory;
import com.elrinix.pco.repositories.RepositoryFactory;

public class SettingsUtils {

    /**
     * Drops any pending automatic switch-off; the settings fragment calls this when the user turns
     * staging off by hand.
     */
    public static void cancelDisableStaging(Context context) {
        DisableStagingWorker.cancelStagingDisable(context);
    }

    /**
     * A missing flag reads as false, so staging stays off until enableStaging writes true.
     */
    public static boolean isStagingEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getResources().getString(R.string.is_staging_key), false);
    }

    /**
     * Hands the delayed switch-off to DisableStagingWorker; the warning dialog calls this right
     * after enableStaging.
     */
    public static void scheduleDisableStaging(Context context) {
        DisableStagingWorker.scheduleStagingDisable(context);
    }

    /**
     * apply() writes to disk asynchronously, but later reads in this process see false at once.
     * Widgets are refreshed and, when this leaves staging, the session is signed out, so nothing from
     * the staging environment is kept.
     */
    public static void disableStaging(Context context) {
        // The session belongs to the environment: it is dropped only when this really leaves
        // staging, not when staging was already off.
        boolean leavingStaging = isStagingEnabled(context);
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean(context.getResources().getString(R.string.is_staging_key), false)
                .apply();
        AppWidgetComponentFactory.getInstance().getDataChangeNotificationHandler().notifyNextUpDataChanged(context);
        // Example: with the flag true before the call, leavingStaging is true, so the flag is
        // written, widgets refresh and the session ends. With the flag already false, false is
        // written again and widgets refresh, but the session is kept.
        if (leavingStaging) {
            ApiUtils.getInstance().logout(context);
        }
    }

    /**
     * Unlike disableStaging, this logs out every time, even when staging was already on, so a
     * session from the previous environment never carries over.
     */
    public static void enableStaging(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean(context.getResources()
                        .getString(R.string.is_staging_key), true)
                .apply();
        AppWidgetComponentFactory.getInstance().getDataChangeNotificationHandler().notifyNextUpDataChanged(context);
        ApiUtils.getInstance().logout(context);
    }

    /**
     * Returns the stored mode string, or theme_mode_default_value when nothing has been saved.
     */
    public static String getThemeMode(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(context.getString(R.string.app_theme_key),
                        context.getString(R.string.theme_mode_default_value));
    }

    public static String getDefaultThemeMode(Context context) {
        return context.getString(R.string.theme_mode_default_value);
    }

    /**
     * Stores the mode asynchronously with apply(); the current night mode does not change until
     * applyNightMode is called.
     */
    public static void setThemeMode(Context context, String mode) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString(context.getString(R.string.app_theme_key), mode)
                .apply();
    }

    /**
     * The value is compared with the three theme-mode resource strings, and any other value leaves
     * AppCompat's night mode unchanged. selectedTheme must not be null, because equals is called
     * on it.
     */
    public static void applyNightMode(Context context, String selectedTheme) {
        if (selectedTheme.equals(context.getString(R.string.theme_mode_night_no))) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        } else if (selectedTheme.equals(context.getString(R.string.theme_mode_night_yes))) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else if (selectedTheme.equals(context.getResources().getString(R.string.theme_mode_night_follow_system))) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        }
    }

    /**
     * Each dialog helper builds its dialog from string resource ids and adds it to the given
     * manager under that dialog class's TAG.
     */
    static void showAppRestartDialog(FragmentManager fm) {
        AppRestartConfirmationAlertDialogFragment settingsAlert =
                AppRestartConfirmationAlertDialogFragment.newInstance(R.string.settings_app_restart_dialog_title,
                        R.string.settings_app_restart_dialog_text,
                        R.string.settings_app_restart_dialog_positive_button_label);
        settingsAlert.show(fm, AppRestartConfirmationAlertDialogFragment.TAG);
    }

    static void showClearSavedUsersDialog(FragmentManager fm) {
        ClearSavedUsersAlertDialogFragment clearUsersAlert =
                ClearSavedUsersAlertDialogFragment.newInstance(R.string.settings_clear_saved_users_dialog_title,
                        R.string.settings_clear_saved_users_dialog_message,
                        R.string.settings_clear_saved_users_dialog_positive_button_label,
                        R.string.settings_clear_saved_users_dialog_negative_button_label);
        clearUsersAlert.show(fm, ClearSavedUsersAlertDialogFragment.TAG);
    }

    static void showDeleteAudioFilesDialog(FragmentManager fm) {
        DeleteAudioFilesAlertDialogFragment deleteAudioFilesAlert =
                DeleteAudioFilesAlertDialogFragment.newInstance(R.string.settings_delete_audio_files_dialog_title,
                        R.string.settings_delete_audio_files_dialog_message,
                        R.string.settings_delete_audio_files_dialog_positive_button_label,
                        R.string.settings_delete_audio_files_dialog_negative_button_label);
        deleteAudioFilesAlert.show(fm, DeleteAudioFilesAlertDialogFragment.TAG);
    }

    /**
     * The settings fragment passes its child FragmentManager, which makes it the dialog's parent
     * fragment; the dialog relies on this to find its StagingPreferenceListener.
     */
    static void showToggleStagingDialog(FragmentManager fm) {
        ToggleStagingWarningAlertDialogFragment analyticsAlert =
                ToggleStagingWarningAlertDialogFragment.newInstance(R.string.settings_toggle_staging_dialog_title,
                        R.string.settings_toggle_staging_dialog_text,
                        R.string.settings_toggle_staging_continue, R.string.settings_toggle_staging_go_back);
        analyticsAlert.show(fm, ToggleStagingWarningAlertDialogFragment.TAG);
    }

}
