/*
 * Runs the screen that adds a key to a song arrangement: it shows a summary fragment, takes the
 * edited key from an event bus, checks it and then runs a loader that saves it. On a fresh launch
 * it builds a default key and the fragment. After recreation it restores the key, the selected
 * PraiseCharts purchases and the dialog and processing flags from the saved bundle, and reattaches
 * to a save still in progress. A successful save refreshes the keys and returns the saved key with
 * RESULT_OK. A failed save shows a non-cancelable dialog that survives pause and recreation, and
 * closing without saving goes through a confirmation fragment.
 */
package com.elrinix.planningcenteronline.songs.arrangements.keys;

import android.app.Activity;
import com.elrinix.pco.api.ApiServiceHelper;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.songs.SongsApi;
import com.elrinix.pco.content.songs.KeysDataHelper;
import com.elrinix.pco.content.songs.SongsDataHelperFactory;
import com.elrinix.pco.content.songs.loaders.AddKeyLoader;
import com.elrinix.pco.models.songs.AlternateKey;
import com.elrinix.pco.models.songs.Key;
import com.elrinix.pco.models.songs.PraiseChartsPurchase;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineBaseNonMenuActivity;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineAlertDialogFragment;
import com.elrinix.planningcenteronline.fragments.ProcessingAware;
import com.elrinix.planningcenteronline.songs.ConfirmCloseSongDataEditingScreenFragment;
import com.elrinix.planningcenteronline.songs.arrangements.keys.events.AddKeySaveSummaryInfoEvent;

import java.util.ArrayList;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import com.squareup.otto.Subscribe;

public class AddKeyActivity extends PlanningCenterOnlineBaseNonMenuActivity
        implements  ConfirmCloseSongDataEditingScreenFragment.ConfirmCloseSongDataEditingScreenListener {

    /**
     * True from loader creation until its result arrives; it is saved in the bundle so a recreated
     * activity reconnects to the loader, and while it is true a back press asks for confirmation.
     */
    private boolean processingAddKey;

    /**
     * The key being added; each save event replaces it and the loader reads it, so it must be set
     * before startKeyLoader runs.
     */
    private Key key;
    private int songId;
    private int arrangementId;
    /**
     * Purchases chosen in the summary fragment; this may still be null when the result extras are
     * built, which the null check there allows for.
     */
    private ArrayList<PraiseChartsPurchase> praiseChartsPurchases;

    protected SongsApi songsApi = ApiFactory.getInstance().getSongsApi();
    protected ApiServiceHelper apiServiceHelper = ApiFactory.getInstance().getServiceHelper();
    protected KeysDataHelper keysDataHelper = SongsDataHelperFactory.getInstance().getKeysDataHelper();

    /**
     * Records whether the failure dialog should be visible, apart from the dialog itself, which
     * onPause dismisses and onResume shows again.
     */
    private boolean unableToSaveKeyDialogShowing;
    private androidx.appcompat.app.AlertDialog unableToSaveKeyDialog;

    /**
     * onInitialize reads these extras back, and the ids fall back to -1 when they are absent.
     */
    public static Intent newIntent(Context context, int songId, int arrangementId, int organizationId, String rehearsalMixId) {
        Intent i = new Intent(context, AddKeyActivity.class);
        i.putExtra("song_id", songId);
        i.putExtra("arrangement_id", arrangementId);
        i.putExtra("organization_id", organizationId);
        i.putExtra("rehearsal_mix_id", rehearsalMixId);
        return i;
    }

    /**
     * Every new key starts on G for the given arrangement.
     */
    private Key createDefaultKey(int arrangementId) {
        Key defaultKey = new Key();
        defaultKey.setArrangementId(arrangementId);
        defaultKey.setStarting("G");
        return defaultKey;
    }

    @Override
    protected void onInitialize(Bundle savedInstanceState) {
        setContentView(R.layout.main_no_background_no_side_drawer);

        setActionBarTitle("");

        organizationId = getIntent().getIntExtra("organization_id", -1);

        songId = getIntent().getIntExtra("song_id", -1);
        arrangementId = getIntent().getIntExtra("arrangement_id", -1);

        String rehearsalMixId = getIntent().getStringExtra("rehearsal_mix_id");

        // Only a fresh launch builds the key and adds the fragment; after recreation the fragment
        // manager restores the fragment, so only the key and flags are read back here.
        if (savedInstanceState == null) {

            key = createDefaultKey(arrangementId);

            if (!TextUtils.isEmpty(key.getStarting())) {
                key.setStarting("G");
            }

            AddKeySummaryInfoFragment addKeySummaryInfoFragment = AddKeySummaryInfoFragment.newInstance(key, songId, rehearsalMixId);
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            // replace removes whatever fragment is already in main_container, so the summary
            // fragment ends up alone in that container.
            transaction.replace(R.id.main_container, addKeySummaryInfoFragment, AddKeySummaryInfoFragment.TAG);
            transaction.commit();

        } else {
            // These reads mirror onSaveInstanceState, key for key.
            key = savedInstanceState.getParcelable("saved_key");
            praiseChartsPurchases = savedInstanceState.getParcelableArrayList("saved_selected_praise_charts_purchases");

            unableToSaveKeyDialogShowing = savedInstanceState.getBoolean("saved_unable_to_save_key_dialog_showing");
            processingAddKey = savedInstanceState.getBoolean("saved_processing_add_key");
        }

        // reconnect to a save that was still running
        if (processingAddKey) {
            // initLoader reuses an existing loader with id 0 instead of starting a new save, so
            // the running save's result is delivered to this instance.
            LoaderManager.getInstance(this).initLoader(0, null, keyLoaderCallbacks);
        }

        // The dialog is built once per instance so that onPause and onResume can dismiss and
        // reshow the same object.
        MaterialAlertDialogBuilder unableToSaveKeyDialogBuilder = new MaterialAlertDialogBuilder(this);
        unableToSaveKeyDialogBuilder
                .setTitle(R.string.unable_to_save_key_title)
                .setMessage(getString(R.string.unable_to_save_key_note))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.unable_to_save_key_positive_label),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                // Clearing the flag stops onResume and the saved bundle from
                                // bringing the dialog back.
                                unableToSaveKeyDialogShowing = false;
                            }
                        });

        unableToSaveKeyDialog = unableToSaveKeyDialogBuilder.create();

        // Registering subscribes onAddKeySaveSummaryInfo to the fragment's save events.
        getEventBus().register(this);

    }

    /**
     * Called by the confirmation fragment once the user agrees to close.
     */
    @Override
    public void onConfirmClose() {
        finishCancelled();
    }

    /**
     * Stores the key and purchases from the event, then checks for a blank starting key and for
     * blank alternate names; either failure shows an alert and the save never starts.
     */
    @Subscribe
    public void onAddKeySaveSummaryInfo(AddKeySaveSummaryInfoEvent event) {
        key = event.key;
        praiseChartsPurchases = event.selectedPraiseChartsPurchases;
        if (key.getStarting() == null || key.getStarting().equals("")) {
            showBlankStartingKeyAlert();
        } else if (!hasValidAlternateKeys(key)) {
            showBlankAlternateKeyAlert();
        } else {
            startKeyLoader();
        }
    }

    /**
     * Returns false as soon as any alternate key has a null or empty name; an empty list passes.
     */
    private boolean hasValidAlternateKeys(Key key) {
        if (key.getAlternateKeys().size() == 0) {
            return true;
        }
        for (AlternateKey alternateKey : key.getAlternateKeys()) {
            if (alternateKey.getName() == null || alternateKey.getName().equals("")) {
                return false;
            }
        }
        return true;
    }

    private void showBlankStartingKeyAlert() {
        PlanningCenterOnlineAlertDialogFragment
                .newInstance(R.string.arrangement_add_key_blank_starting_key_alert_title,
                        R.string.arrangement_add_key_blank_starting_key_alert_message)
                .show(getSupportFragmentManager(), PlanningCenterOnlineAlertDialogFragment.TAG);
    }

    private void showBlankAlternateKeyAlert() {
        PlanningCenterOnlineAlertDialogFragment
                .newInstance(R.string.arrangement_add_alternate_key_blank_starting_key_alert_title,
                        R.string.arrangement_add_alternate_key_blank_starting_key_alert_message)
                .show(getSupportFragmentManager(), PlanningCenterOnlineAlertDialogFragment.TAG);
    }

    /**
     * restartLoader discards any earlier loader with id 0, so each save builds a new AddKeyLoader
     * from the current key and purchases.
     */
    private void startKeyLoader() {
        LoaderManager.getInstance(this).restartLoader(0, null, keyLoaderCallbacks);
    }

    private final LoaderManager.LoaderCallbacks<Key> keyLoaderCallbacks
            = new LoaderManager.LoaderCallbacks<Key>() {

        // Runs only when a new loader is needed; it sets the processing state and passes the
        // loader the current key, song id, purchases and data sources.
        @Override
        public Loader<Key> onCreateLoader(int id, Bundle args) {
            showProcessing();
            return new AddKeyLoader(AddKeyActivity.this, key, songId, praiseChartsPurchases, songsApi, keysDataHelper);
        }

        // The key parameter shadows the field, and a null result means the save failed; the import
        // flag below reads the submitted field through AddKeyActivity.this.
        @Override
        public void onLoadFinished(Loader<Key> loader, Key key) {
            if (key != null) {

                // Reloads the keys for this song and arrangement before the screen closes.
                apiServiceHelper.loadKeys(AddKeyActivity.this, songId, arrangementId, true);

                Intent intent = new Intent();
                intent.putExtra("result_key", key);
                // imports were requested either on the key itself or through selected PraiseCharts purchases
                intent.putExtra("includes_imports",
                        (AddKeyActivity.this.key.includesImports() || (praiseChartsPurchases != null && praiseChartsPurchases.size() > 0)));

                setResult(Activity.RESULT_OK, intent);
                finish();
            } else {
                unableToSaveKeyDialog.show();
                unableToSaveKeyDialogShowing = true;
            }

            // Runs for both outcomes, so processingAddKey is cleared and the fragments leave their
            // processing state.
            hideProcessing();

            // Destroying the loader keeps this finished result from being delivered again to a
            // later initLoader.
            LoaderManager.getInstance(AddKeyActivity.this).destroyLoader(0);
        }

        @Override
        public void onLoaderReset(Loader<Key> loader) {

        }
    };

    private void finishCancelled() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    private void showConfirmCloseDialog() {
            ConfirmCloseSongDataEditingScreenFragment confirmCloseSongDataEditingScreenFragment
                    = ConfirmCloseSongDataEditingScreenFragment.newInstance();
            confirmCloseSongDataEditingScreenFragment.show(getSupportFragmentManager(),
                    ConfirmCloseSongDataEditingScreenFragment.TAG);
    }

    @Override
    public void onBackPressed(){
        // Pops the back stack only when it has entries and no save is running; otherwise the user
        // must confirm, which ends in onConfirmClose.
        if (getSupportFragmentManager().getBackStackEntryCount() != 0 && !processingAddKey) {
            super.onBackPressed();

        } else {
            showConfirmCloseDialog();
        }
    }

    private void hideProcessing() {

        // With the flag cleared, back presses can pop the back stack again.
        processingAddKey = false;

        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ProcessingAware) {
                ((ProcessingAware)fragment).showProcessing();
            }
        }
    }

    private void showProcessing() {

        processingAddKey = true;

        // As on the other add screens, the summary fragment's hideProcessing shows its overlay and
        // showProcessing clears it.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ProcessingAware) {
                ((ProcessingAware)fragment).hideProcessing();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismissing keeps the dialog from outliving the paused window; the showing flag stays
        // set, so onResume shows it again.
        if (unableToSaveKeyDialog.isShowing()) {
            unableToSaveKeyDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (unableToSaveKeyDialogShowing) {
            unableToSaveKeyDialog.show();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Lets a recreated activity keep the edited key and purchases, reshow the failure dialog
        // and reattach to a running save.
        outState.putParcelable("saved_key", key);
        outState.putParcelableArrayList("saved_selected_praise_charts_purchases", praiseChartsPurchases);

        outState.putBoolean("saved_unable_to_save_key_dialog_showing", unableToSaveKeyDialogShowing);
        outState.putBoolean("saved_processing_add_key", processingAddKey);
    }

    /**
     * Closing through the base activity's close action also asks for confirmation.
     */
    @Override
    protected void onCloseRequested() {
        showConfirmCloseDialog();
    }

}
