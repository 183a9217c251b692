/*
 * Sign-in screen built on the shared OAuth 2.0 activity that, after authorization, waits for
 * organization data to be stored locally before opening the main screen. On success,
 * finishAuthorization logs the login, records it with the API, syncs people, asks the app
 * initializer to skip and then starts loader 1. onResume also starts loader 1 when the app is
 * already authorized. Once onLoadFinished reads a value other than -1, it sets up app services and
 * launches PlanningCenterOnlineActivity with the incoming link data. Failures show a
 * non-cancelable dialog whose button ends the screen with RESULT_FIRST_USER, while a loading view
 * is added to and removed from the web container.
 */
package com.elrinix.planningcenteronline.activities;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiServiceHelper;
import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.authorization.oauth20.OAuth20AuthorizationActivity;
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;
import com.elrinix.pco.content.organization.OrganizationResourceDataHelper;
import com.elrinix.pco.utils.AndroidRuntimeUtils;
import com.elrinix.planningcenteronline.analytics.AnalyticsManager;
import com.elrinix.planningcenteronline.application.AppInitializationController;
import com.elrinix.planningcenteronline.application.AppInitializationControllerProvider;
import com.elrinix.planningcenteronline.pushnotifications.PushNotificationUtilsFactory;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import androidx.loader.content.Loader;

public class PlanningCenterOnlineAuthorizationActivity extends OAuth20AuthorizationActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * These helpers come from their factories when the activity is constructed, before onCreate
     * runs.
     */
    protected OrganizationResourceDataHelper organizationResourceDataHelper = OrganizationDataHelperFactory.getInstance().getOrganizationResourceDataHelper();
    protected ApiServiceHelper apiServiceHelper = ApiFactory.getInstance().getServiceHelper();

    /**
     * Stays null when the Application is not an AppInitializationControllerProvider;
     * completeInitialization checks for that.
     */
    private AppInitializationController appInitializationController;

    private View loadingIndicatorView;

    private void onFailureDialogPositiveClicked(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
        setResult(RESULT_FIRST_USER);
        finish();
    }

    private void onErrorDialogPositiveClicked(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
        setResult(RESULT_FIRST_USER);
        finish();
    }

    private void addLoadingIndicator() {
        // A view can have only one parent, and adding an attached view throws, so the indicator is
        // added only while it is detached.
        if (loadingIndicatorView.getParent() == null) {
            webContainer.addView(loadingIndicatorView);
        }
    }

    private void launchMainActivity() {
        Intent mainActivityIntent = new Intent(this, PlanningCenterOnlineActivity.class);
        // CLEAR_TOP reuses an existing main activity and removes the screens above it; index 0
        // selects the first navigation entry.
        mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mainActivityIntent.putExtra("navigation_index_to_show", 0);
        Intent originalIntent = getIntent();
        if (originalIntent != null) {
            // The link data, action and navigation_args_to_show bundle are copied so the main
            // screen receives what opened this one.
            mainActivityIntent.setData(originalIntent.getData());
            if (originalIntent.getAction() != null) {
                mainActivityIntent.setAction(originalIntent.getAction());
            }
            Bundle args = originalIntent.getBundleExtra("navigation_args_to_show");
            if (args != null) {
                mainActivityIntent.putExtra("navigation_args_to_show", args);
            }
        }
        startActivity(mainActivityIntent);
        // finish removes the sign-in screen, so back does not return to it.
        finish();
    }

    @Override
    public void showProgress() {

    }

    @Override
    public void onTokenSaved() {

    }

    @Override
    public void configureWebView(WebView view) {
        if (AndroidRuntimeUtils.isDarkMode(this)) {
            view.setBackgroundColor(
                    ContextCompat.getColor(this, R.color.authorization_webview_night_background_color)
            );
        }
    }

    public Loader<Cursor> createOrganizationCursorLoader(Context context) {
        return organizationResourceDataHelper.createOrganizationResourceLoader(context);
    }

    public int getOrganizationIdFromCursor(Cursor cursor) {
        // onLoadFinished compares the value read here against -1 to decide whether to proceed.
        return organizationResourceDataHelper.readResourceCount(cursor);
    }

    protected void removeLoadingIndicator() {
        // Removing a view that is not a child of the container has no effect, so this works
        // whether or not the indicator is shown.
        webContainer.removeView(loadingIndicatorView);
    }

    public void completeInitialization(Context context) {
        apiServiceHelper.syncPeople(context);
        if (appInitializationController != null) {
            appInitializationController.requestSkip();
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (cursor != null && cursor.moveToFirst()) {
            int organizationId = getOrganizationIdFromCursor(cursor);
            // -1 means the data is not ready yet, and the loader stays active so a later result
            // can still proceed.
            if (organizationId != -1) {
                // Loader 1 is destroyed first so no further results trigger a second launch.
                LoaderManager.getInstance(this).destroyLoader(1);
                proceedToMain();
                removeLoadingIndicator();
            }
        }
    }

    protected void proceedToMain() {
        // the sign-in is complete and the person is stored: the app's services are set up for them
        StandAloneBaseActivity.initAppServices(this, PushNotificationUtilsFactory.getInstance().getUtils());
        launchMainActivity();
    }

    @Override
    public void onUpNavigation() {
        Intent upIntent = new Intent(this, PlanningCenterOnlineActivity.class);
        upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(upIntent);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LayoutInflater layoutInflater = getLayoutInflater();
        // The indicator is inflated before super.onCreate, so it is non-null in any callback made
        // during the superclass's setup.
        loadingIndicatorView = layoutInflater.inflate(R.layout.loading_indicator_layout, null);
        super.onCreate(savedInstanceState);

        Application app = getApplication();
        if (app instanceof AppInitializationControllerProvider) {
            appInitializationController = ((AppInitializationControllerProvider) getApplication()).getAppInitializationController();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ApiUtils.getInstance().isAuthorized(this)) {
            // This uses the same loader id as finishAuthorization and onLoadFinished; initLoader
            // reuses an existing loader with that id instead of creating a new one.
            LoaderManager.getInstance(this).initLoader(1, null, this);
        }
    }

    @Override
    public void onPageProgress(WebView view, int progress) {
        // WebView reports 0..100 while window progress runs 0..10000, so 45 becomes 4500; at 100
        // the bar is hidden.
        setProgress(progress * 100);
        if (progress == 100) {
            setProgressBarVisibility(false);
        }
    }

    @Override
    public void loadAuthorizationPage() {

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return createOrganizationCursorLoader(this);
    }

    @Override
    public void initPreferences() {
        // Window features have to be requested before the content view is set.
        supportRequestWindowFeature(Window.FEATURE_PROGRESS);
        getWindow().setBackgroundDrawable(getResources().getDrawable(R.color.authorization_background_color));
    }

    @Override
    public void finishAuthorization() {
        // authFailed and authorizing are inherited state from the OAuth 2.0 base activity.
        if (authFailed) {
            removeLoadingIndicator();
            MaterialAlertDialogBuilder alert = new MaterialAlertDialogBuilder(PlanningCenterOnlineAuthorizationActivity.this);
            alert.setTitle(R.string.authorization_failure_title)
                    .setMessage(getString(R.string.authorization_failure_note))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.authorization_failure_postive_label),
                            (dialogInterface, i) -> onFailureDialogPositiveClicked(dialogInterface, i));
            // The dialog is skipped while the activity is finishing, when its window may no longer
            // accept a dialog.
            if (!isFinishing()) {
                alert.create().show();
            }
        } else {
            AnalyticsManager.getInstance().logLogin(this);
            apiServiceHelper.updateLastLogin(this);
            completeInitialization(this);
            // Loader 1 then delivers organization data to onLoadFinished, which launches the main
            // screen once the organization is stored.
            LoaderManager.getInstance(PlanningCenterOnlineAuthorizationActivity.this).initLoader(1, null, PlanningCenterOnlineAuthorizationActivity.this);
        }
    }

    @Override
    public void showLoadingState() {
        addLoadingIndicator();
    }

    @Override
    public void updateProgress() {

    }

    @Override
    public void dismissProgress() {
        removeLoadingIndicator();
        // If progress is dismissed while sign-in is still under way, this is treated as a failure
        // and the same dialog is shown.
        if (authorizing) {
            MaterialAlertDialogBuilder alert = new MaterialAlertDialogBuilder(this);
            alert.setTitle(R.string.authorization_failure_title)
                    .setMessage(getString(R.string.authorization_failure_note))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.authorization_failure_postive_label),
                            (dialogInterface, i) -> onErrorDialogPositiveClicked(dialogInterface, i));
            if (!isFinishing()) {
                alert.create().show();
            }
        }
    }

    @Override
    public void clearWebSession() {
        addLoadingIndicator();
    }
}
