/*
 * Settings screen built from the settings_preferences XML that listens to its own preferences for
 * clicks, value changes and SharedPreferences updates. Clicks are routed by preference key to
 * confirmation dialogs, the system notification page, logout, or the link-account activity, and a
 * link result of 1 also ends in logout. The staging checkbox is never switched on directly:
 * onPreferenceChange rejects enabling and opens a warning dialog, whose answer comes back through
 * onStagingPreferenceChanged. Theme changes are picked up from SharedPreferences only while the
 * fragment is started.
 */
package com.elrinix.planningcenteronline.settings;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;
import com.elrinix.pco.utils.AndroidRuntimeUtils;
import com.elrinix.planningcenteronline.people.profile.linkedaccounts.LinkAnotherAccountActivity;

public class SettingsPreferenceFragment
        extends PreferenceFragmentCompat
        implements SharedPreferences.OnSharedPreferenceChangeListener,
        Preference.OnPreferenceClickListener,
        Preference.OnPreferenceChangeListener,
        ToggleStagingWarningAlertDialogFragment.StagingPreferenceListener {

    /**
     * Registered in the constructor because the Activity Result API requires registration before
     * the fragment reaches the created state; registering later throws.
     */
    private final ActivityResultLauncher<Intent> linkAccountLauncher;

    /**
     * Kept so the staging dialog's callback can set the checkbox; it stays null when the XML has
     * no preference under is_staging_key.
     */
    private CheckBoxPreference stagingPreference;

    public SettingsPreferenceFragment() {
        linkAccountLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        handleLinkAccountResult(result);
                    }
                });
    }


    /**
     * Only result code 1 from the link-account activity leads to logout; any other code, including
     * a cancel, leaves the settings screen open.
     */
    private void handleLinkAccountResult(ActivityResult result) {
        if (result.getResultCode() == 1) {
            finishWithLogout();
        }
    }

    private void launchLinkAnotherAccount() {
        Intent linkAnotherAccountIntent = new Intent(requireActivity(), LinkAnotherAccountActivity.class);
        linkAccountLauncher.launch(linkAnotherAccountIntent);
    }

    /**
     * Closes the settings activity with SettingsActivity.sourceMode as its result code; nothing
     * here clears the session itself.
     */
    private void finishWithLogout() {
        requireActivity().setResult(SettingsActivity.sourceMode);
        requireActivity().finish();
    }

    /**
     * Opens this app's page in the system notification settings, identified by package name; the
     * action and extra belong to API 26.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void openSystemNotificationSettings() {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, requireActivity().getPackageName());
        startActivity(intent);
    }

    /**
     * A null mode is ignored. Where the platform can change night mode while running, the mode is
     * applied at once; otherwise a dialog about restarting the app is shown instead.
     */
    private void applyThemeSetting(String themeMode) {
        if (themeMode != null) {
            if (AndroidRuntimeUtils.supportsDynamicNightMode()) {
                SettingsUtils.applyNightMode(requireActivity(), themeMode);
            } else {
                SettingsUtils.showAppRestartDialog(getChildFragmentManager());
            }
        }
    }

    /**
     * True is returned only for the two dialog keys, which marks the click as handled. The other
     * branches, and keys with no branch such as the staging checkbox, return false so the
     * framework's default click handling still runs.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (preference.getKey().equals(getString(R.string.clear_saved_logins_key))) {
            SettingsUtils.showClearSavedUsersDialog(getChildFragmentManager());
            return true;
        } else if (preference.getKey().equals(getString(R.string.delete_audio_files_key))) {
            SettingsUtils.showDeleteAudioFilesDialog(getChildFragmentManager());
            return true;
        } else if (preference.getKey().equals(getString(R.string.open_system_notification_settings_key))) {
            openSystemNotificationSettings();
        } else if (preference.getKey().equals(getString(R.string.logout_key))) {
            finishWithLogout();
        } else if (preference.getKey().equals(getString(R.string.link_another_account_key))) {
            launchLinkAnotherAccount();
        }
        return false;
    }

    /**
     * Called by the staging warning dialog after the user answers, so the checkbox matches what
     * was stored.
     */
    @Override
    public void onStagingPreferenceChanged(boolean isStaging) {
        stagingPreference.setChecked(isStaging);
    }

    /**
     * Each lookup is null-checked, so a preference missing from the XML is skipped. The staging
     * checkbox is visible only when the organization helper reports a beta organization.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

        addPreferencesFromResource(R.xml.settings_preferences);

        Preference logoutPreference = findPreference(getString(R.string.logout_key));
        if (logoutPreference != null) {
            logoutPreference.setOnPreferenceClickListener(this);
        }

        Preference linkAnotherAccountPreference = findPreference(getString(R.string.link_another_account_key));
        if (linkAnotherAccountPreference != null) {
            linkAnotherAccountPreference.setOnPreferenceClickListener(this);
        }

        Preference clearSavedLoginsPreference = findPreference(getString(R.string.clear_saved_logins_key));
        if (clearSavedLoginsPreference != null) {
            clearSavedLoginsPreference.setOnPreferenceClickListener(this);
        }

        Preference deleteAudioFilesPreference = findPreference(getString(R.string.delete_audio_files_key));
        if (deleteAudioFilesPreference != null) {
            deleteAudioFilesPreference.setOnPreferenceClickListener(this);
        }

        Preference systemNotificationSettingsPreference = findPreference(getString(R.string.open_system_notification_settings_key));
        if (systemNotificationSettingsPreference != null) {
            systemNotificationSettingsPreference.setOnPreferenceClickListener(this);
        }

        stagingPreference = (CheckBoxPreference) findPreference(getString(R.string.is_staging_key));
        if (stagingPreference != null) {
            stagingPreference.setOnPreferenceClickListener(this);
            stagingPreference.setOnPreferenceChangeListener(this);
            stagingPreference.setVisible(OrganizationDataHelperFactory.getInstance().getOrganizationDataHelper().isOrganizationBeta(getActivity()));
        }
    }

    /**
     * Only the theme key is acted on; when that key has no value, theme_mode_default_value is used
     * instead.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equals(getString(R.string.app_theme_key))) {
            applyThemeSetting(sharedPreferences.getString(key, getString(R.string.theme_mode_default_value)));
        }
    }

    /**
     * Paired with the removal in onStop, so theme changes made while the fragment is stopped are
     * not handled here.
     */
    @Override
    public void onStart() {
        super.onStart();
        PreferenceManager.getDefaultSharedPreferences(requireActivity())
                .registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        PreferenceManager.getDefaultSharedPreferences(requireActivity())
                .unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Turning staging off is applied at once and accepted. Turning it on returns false, so the
     * framework leaves the box unchecked until the dialog's answer arrives through
     * onStagingPreferenceChanged. Any other key also returns false.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference.getKey().equals(getString(R.string.is_staging_key))) {
            boolean isEnabling = (Boolean) newValue;
            if (!isEnabling) {
                // if not enabling, then disabling: the scheduled switch-off is no longer needed
                SettingsUtils.cancelDisableStaging(getActivity());
                // Writes false and, if staging had been on, logs out.
                SettingsUtils.disableStaging(getActivity());
                ((CheckBoxPreference) preference).setChecked(false);
                return true; // change honored
            } else {
                SettingsUtils.showToggleStagingDialog(getChildFragmentManager());
            }
        }
        return false;
    }
}
