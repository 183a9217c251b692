/*
 * Base activity for standalone screens: it provides shared data helpers from their factories, a
 * modal error dialog that survives pauses and recreation, and service setup after sign-in. The
 * dialog's state lives in three fields. showErrorDialog sets them, onPause dismisses the dialog
 * but leaves errorDialogShowing set, and onResume rebuilds the dialog from the stored title and
 * message. onSaveInstanceState and onCreate carry those fields across recreation.
 * startLoginWithIntent clears organization data, launches StandAloneLoginActivity with a token
 * provider's credentials, and then runs initAppServices.
 */
package com.elrinix.planningcenteronline.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiServiceHelper;
import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.content.organization.LinkedAccountsDataHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.elrinix.pco.models.OAuthTokenProvider;
import com.elrinix.pco.utils.AndroidRuntimeUtils;
import com.elrinix.planningcenteronline.analytics.AnalyticsManager;
import com.elrinix.planningcenteronline.audioplayer.AudioPlayerUtils;
import com.elrinix.planningcenteronline.pushnotifications.PushNotificationUtils;
import com.elrinix.planningcenteronline.pushnotifications.PushNotificationUtilsFactory;
import com.elrinix.planningcenteronline.shortcut.ShortcutHelper;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class StandAloneBaseActivity extends AppCompatActivity {

    /**
     * Replaced with a new instance on each showErrorDialog call, including the re-show in
     * onResume.
     */
    protected Dialog errorDialog;
    /**
     * Set when the dialog is shown and cleared only by its positive button, so a dismissal in
     * onPause leaves it true and onResume shows the dialog again.
     */
    private boolean errorDialogShowing;
    private String errorDialogTitle;
    private String errorDialogMessage;

    protected OrganizationDataHelper organizationDataHelper = OrganizationDataHelperFactory.getInstance().getOrganizationDataHelper();
    protected PeopleDataHelper peopleDataHelper = PeopleDataHelperFactory.getInstance().getPeopleDataHelper();
    protected LinkedAccountsDataHelper linkedAccountsDataHelper = OrganizationDataHelperFactory.getInstance().getLinkedAccountsDataHelper();
    protected PushNotificationUtils pushNotificationUtils = PushNotificationUtilsFactory.getInstance().getUtils();
    protected ApiServiceHelper apiServiceHelper = ApiFactory.getInstance().getServiceHelper();

    protected void showErrorDialog(String title, String message) {
        // A null or empty message shows nothing and leaves the stored dialog state unchanged.
        if (message == null || message.equals("")) {
            return;
        }
        errorDialogTitle = title;
        errorDialogMessage = message;
        errorDialog = new MaterialAlertDialogBuilder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(
                        getResources().getString(R.string.standalone_activity_error_positive_label),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // This button is the only place errorDialogShowing becomes false,
                                // since the dialog cannot be cancelled by back or by an outside
                                // touch.
                                dialogInterface.dismiss();
                                errorDialogShowing = false;
                                onErrorDialogDismissed();
                            }
                        }
                ).create();
        // Blocking back and outside touches leaves the positive button as the only way for the
        // user to close the dialog, so onErrorDialogDismissed runs on each user dismissal.
        errorDialog.setCancelable(false);
        errorDialog.setCanceledOnTouchOutside(false);
        errorDialog.show();
        errorDialogShowing = true;
    }

    /**
     * Called after the error dialog is dismissed; subclasses may override
     */
    protected void onErrorDialogDismissed() {}

    /**
     * Refreshes apiServiceHelper from the factory before the static setup runs, so the field holds
     * whatever helper the factory provides after sign-in.
     */
    protected void initAppServices() {
        // Do early setup of services
        apiServiceHelper = ApiFactory.getInstance().getServiceHelper();
        initAppServices(this, pushNotificationUtils);
    }

    /**
     * The early set-up that follows a sign-in: players stop, the device registers for push, the
     * launcher shortcuts are rebuilt and analytics identifies the person.
     */
    public static void initAppServices(Context context, PushNotificationUtils pushNotificationUtils) {
        AudioPlayerUtils.stopPlayerService(context);
        AudioPlayerUtils.resetPlaylistInfo(context);
        // Registers this device for push where the platform supports it (KitKat and later).
        if (!PushNotificationUtils.isRuntimeUnavailable()) {
            pushNotificationUtils.registerForPushNotifications(context);
        }
        // Shortcuts are rebuilt only where AndroidRuntimeUtils reports that the platform supports
        // them.
        if (AndroidRuntimeUtils.isShortcutsSupported()) {
            ShortcutHelper.updateShortcuts(context);
        }
        // Reset comes before identify, so analytics drops the previous identity before it records
        // the signed-in user.
        AnalyticsManager.getInstance().reset(context);
        AnalyticsManager.getInstance().identifyUser(context);
    }

    /**
     * Same as startLoginWithIntent with no intent to open after login.
     */
    protected void startLogin(OAuthTokenProvider appAccountTokenProvider, ActivityResultLauncher<Intent> launcher) {
        startLoginWithIntent(appAccountTokenProvider, launcher, null);
    }

    /**
     * Start login progress with given {@link OAuthTokenProvider}
     */
    protected void startLoginWithIntent(OAuthTokenProvider tokenProvider, ActivityResultLauncher<Intent> launcher, Intent pendingIntent) {
        // Clears organization data before the login screen opens, so login starts without the
        // previous organization's data.
        ApiUtils.getInstance().clearOrganizationData(this);
        Intent loginIntent = new Intent(this, StandAloneLoginActivity.class);
        // May be null; StandAloneLoginActivity starts this intent after a successful login.
        loginIntent.putExtra("pending_intent", pendingIntent);
        loginIntent.putExtra("switching_accounts", true);
        loginIntent.putExtra("linked_account_user_id", tokenProvider.getLinkedAccountUserId());
        loginIntent.putExtra("oauth_token_extra", tokenProvider.getOAuthToken());
        loginIntent.putExtra("oauth_token_secret_extra", tokenProvider.getOAuthTokenSecret());
        // Keeps the login screen out of the back stack once it is left.
        loginIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        launcher.launch(loginIntent);
        // Zero animation ids switch to the login screen without a transition.
        overridePendingTransition(0,0);
        // Runs right after launching login, before the login result comes back.
        initAppServices();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restore visibility of error dialog, if it was shown earlier
        if (savedInstanceState != null) {
            // Missing keys read as false and null, which matches a dialog that was not showing.
            errorDialogShowing = savedInstanceState.getBoolean("error_dialog_showing");
            errorDialogTitle = savedInstanceState.getString("error_dialog_title");
            errorDialogMessage = savedInstanceState.getString("error_dialog_message");
        } else {
            errorDialogShowing = false;
            errorDialogTitle = null;
            errorDialogMessage = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The dialog reappears only when the flag is set and both the title and the message are
        // known.
        if (errorDialogShowing && errorDialogTitle != null && errorDialogMessage != null) {
            showErrorDialog(errorDialogTitle, errorDialogMessage);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys are written only while a dialog exists and is flagged as showing, so a closed
        // dialog is not brought back after recreation.
        if (errorDialog != null && errorDialogShowing) {
            outState.putBoolean("error_dialog_showing", errorDialogShowing);
            outState.putString("error_dialog_title", errorDialogTitle);
            outState.putString("error_dialog_message", errorDialogMessage);
        }
    }
}
