/*
 * Hosts the key editing screen: it shows EditKeyFragment, takes save and delete requests from the
 * event bus, checks a save, and runs the server update or delete in a LoaderManager loader (id 0
 * for update, id 1 for delete). Creating a loader raises a processing flag and tells
 * ProcessingAware fragments to show progress. When a loader finishes, the flag is cleared and the
 * activity either refreshes the keys and finishes with result 1 (saved) or 2 (deleted), or shows
 * one of three error dialogs. The processing flags, dialog flags, key and selected purchases go
 * into the saved instance state, so a recreated activity can reconnect to a running loader and
 * reshow an error.
 */
package com.elrinix.planningcenteronline.songs.arrangements.keys;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.api.songs.SongsApi;
import com.elrinix.pco.content.songs.KeysDataHelper;
import com.elrinix.pco.content.songs.SongsDataHelperFactory;
import com.elrinix.pco.content.songs.loaders.DeleteKeyLoader;
import com.elrinix.pco.content.songs.loaders.UpdateKeyLoader;
import com.elrinix.pco.models.songs.AlternateKey;
import com.elrinix.pco.models.songs.Key;
import com.elrinix.pco.models.songs.PraiseChartsPurchase;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineAlertDialogFragment;
import com.elrinix.planningcenteronline.fragments.ProcessingAware;
import com.elrinix.planningcenteronline.songs.SongDataEditingActivityBase;
import com.elrinix.planningcenteronline.songs.arrangements.keys.events.DeleteKeyConfirmedEvent;
import com.elrinix.planningcenteronline.songs.arrangements.keys.events.DeleteKeyEvent;
import com.elrinix.planningcenteronline.songs.arrangements.keys.events.SaveKeyEvent;

import java.util.ArrayList;

import com.squareup.otto.Subscribe;

public class EditKeyActivity extends SongDataEditingActivityBase {

    /**
     * Purchases chosen in the form at the last save request; this may stay null, and the save
     * result then counts it as no purchases.
     */
    private ArrayList<PraiseChartsPurchase> selectedPraiseChartsPurchases;

    // keep track of whether main update process w/Save is running/processing
    private boolean processingSaveKey = false;
    /**
     * Works like processingSaveKey but for the delete loader; both flags feed hasPendingChanges
     * and are kept across recreation.
     */
    private boolean processingDeleteKey = false;

    /**
     * Comes from the intent on first creation and from saved state after recreation, then is
     * replaced by the key carried in each save or delete event; each loader reads it when the
     * loader is created.
     */
    private Key key;
    protected SongsApi songsApi;
    protected KeysDataHelper keysDataHelper;
    private int songId;

    /**
     * Each showing flag records that its dialog should be visible; onPause dismisses the dialog
     * but leaves the flag set so onResume can show it again, and only the dialog's OK button
     * clears it.
     */
    private boolean unableToSaveKeyShowing;
    private AlertDialog unableToSaveKeyDialog;

    private boolean unableToDeleteKeyShowing;
    private AlertDialog unableToDeleteKeyDialog;

    private boolean unableToDeleteKeyForbiddenShowing;
    private AlertDialog unableToDeleteKeyForbiddenDialog;

    /**
     * The extra names written here must match the ones onInitContent reads back.
     */
    public static Intent createIntent(Context context, int songId, Key key, int organizationId, String rehearsalMixId) {
        Intent i = new Intent(context, EditKeyActivity.class);
        i.putExtra("song_id", songId);
        i.putExtra("key", key);
        i.putExtra("organization_id", organizationId);
        i.putExtra("rehearsal_mix_id", rehearsalMixId);
        return i;
    }

    /**
     * The API and data helper come from their factories at construction and are handed to every
     * loader this activity creates.
     */
    public EditKeyActivity() {
        songsApi = ApiFactory.getInstance().getSongsApi();
        keysDataHelper = SongsDataHelperFactory.getInstance().getKeysDataHelper();
    }

    @Override
    protected void onInitContent(Bundle savedInstanceState) {

        setContentView(R.layout.main_no_background_no_side_drawer);
        setTitle("");

        // organizationId is an inherited field; both ids fall back to -1 when the extra is
        // missing.
        organizationId = getIntent().getIntExtra("organization_id", -1);
        songId = getIntent().getIntExtra("song_id", -1);
        String rehearsalMixId = getIntent().getStringExtra("rehearsal_mix_id");
        Fragment fragment = null;
        FragmentTransaction transaction = null;
        // On first creation the fragment is added and the key comes from the intent; after
        // recreation the fragment manager restores the fragment itself, so only this activity's
        // own fields are read back from the bundle.
        if (savedInstanceState == null) {
            key = (Key) getIntent().getParcelableExtra("key");
            fragment = EditKeyFragment.newInstance(key, songId, rehearsalMixId);
            transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.main_container, fragment, EditKeyFragment.TAG);
            transaction.commit();
        } else {
            key = savedInstanceState.getParcelable("saved_key");
            selectedPraiseChartsPurchases = savedInstanceState.getParcelableArrayList("saved_selected_praise_charts_purchases");
            unableToSaveKeyShowing = savedInstanceState.getBoolean("saved_unable_to_save_key_dialog_showing");
            processingSaveKey = savedInstanceState.getBoolean("saved_processing_save_key");
            unableToDeleteKeyShowing = savedInstanceState.getBoolean("saved_unable_to_delete_key_dialog_showing");
            processingDeleteKey = savedInstanceState.getBoolean("saved_processing_delete_key");
            unableToDeleteKeyForbiddenShowing = savedInstanceState.getBoolean("saved_unable_to_delete_key_forbidden_dialog_showing");
        }

        // reconnect to the save key loader if a save was still running
        if (processingSaveKey) {
            // initLoader reuses a loader with the same id if the LoaderManager still holds one,
            // and otherwise builds one through onCreateLoader, which sets the processing flag
            // again.
            LoaderManager.getInstance(this).initLoader(0, null, updateKeyLoaderCallbacks);
        }
        if (processingDeleteKey) {
            LoaderManager.getInstance(this).initLoader(1, null, deleteKeyLoaderCallbacks);
        }

        // The three error dialogs are rebuilt on every creation and cannot be cancelled; each OK
        // button clears only its own showing flag, so onResume stops showing that dialog.
        MaterialAlertDialogBuilder builder0 = new MaterialAlertDialogBuilder(this);
        builder0.setTitle(R.string.unable_to_delete_key_title)
                .setMessage(getString(R.string.unable_to_delete_key_note))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.unable_to_delete_key_positive_label), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                        unableToDeleteKeyShowing = false;
                    }
                });
        unableToDeleteKeyDialog = builder0.create();

        MaterialAlertDialogBuilder builder1 = new MaterialAlertDialogBuilder(this);
        builder1.setTitle(R.string.unable_to_save_key_title)
                .setMessage(getString(R.string.unable_to_save_key_note))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.unable_to_save_key_positive_label), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                        unableToSaveKeyShowing = false;
                    }
                });
        unableToSaveKeyDialog = builder1.create();

        MaterialAlertDialogBuilder builder2 = new MaterialAlertDialogBuilder(this);
        builder2.setTitle(R.string.unable_to_delete_key_forbidden_title)
                .setMessage(getString(R.string.unable_to_delete_key_forbidden_note))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.unable_to_delete_key_positive_label), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                        unableToDeleteKeyForbiddenShowing = false;
                    }
                });
        unableToDeleteKeyForbiddenDialog = builder2.create();

        // Registration comes after the dialogs are built, so a save or delete started by an event
        // never finds its error dialog null.
        getEventBus().register(this);
    }

    @Subscribe
    public void onDeleteKey(DeleteKeyEvent deleteKeyEvent) {
        // The key is stored before asking for confirmation because the delete loader reads this
        // field only after the confirmed event arrives.
        key = deleteKeyEvent.key;
        showDeleteKeyConfirmation();
    }

    @Subscribe
    public void onDeleteKeyConfirmed(DeleteKeyConfirmedEvent deleteKeyConfirmedEvent) {
        // restartLoader drops any loader 1 still held and calls onCreateLoader, so each
        // confirmation sends a new delete of the current key.
        LoaderManager.getInstance(this).restartLoader(1, null, deleteKeyLoaderCallbacks);
    }

    @Override
    protected void onPause() {
        // Dismissing here leaves no dialog window attached when the activity stops or is
        // recreated, while the flags stay set for onResume.
        super.onPause();
        if (unableToSaveKeyDialog.isShowing()) {
            unableToSaveKeyDialog.dismiss();
        }
        if (unableToDeleteKeyDialog.isShowing()) {
            unableToDeleteKeyDialog.dismiss();
        }
        if (unableToDeleteKeyForbiddenDialog.isShowing()) {
            unableToDeleteKeyForbiddenDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (unableToSaveKeyShowing) {
            unableToSaveKeyDialog.show();
        }
        if (unableToDeleteKeyShowing) {
            unableToDeleteKeyDialog.show();
        }
        if (unableToDeleteKeyForbiddenShowing) {
            unableToDeleteKeyForbiddenDialog.show();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones onInitContent reads back when savedInstanceState is not
        // null.
        super.onSaveInstanceState(outState);
        outState.putParcelable("saved_key", key);
        outState.putParcelableArrayList("saved_selected_praise_charts_purchases", selectedPraiseChartsPurchases);
        outState.putBoolean("saved_unable_to_save_key_dialog_showing", unableToSaveKeyShowing);
        outState.putBoolean("saved_processing_save_key", processingSaveKey);
        outState.putBoolean("saved_unable_to_delete_key_dialog_showing", unableToDeleteKeyShowing);
        outState.putBoolean("saved_processing_delete_key", processingDeleteKey);
        outState.putBoolean("saved_unable_to_delete_key_forbidden_dialog_showing", unableToDeleteKeyForbiddenShowing);
    }

    @Subscribe
    public void onSaveKey(SaveKeyEvent saveKeyEvent) {
        key = saveKeyEvent.key;
        selectedPraiseChartsPurchases = saveKeyEvent.selectedPraiseChartsPurchases;
        // A save goes ahead only if the starting key is non-null and non-empty and every alternate
        // key has a name. For example, starting "G" with alternates named "A" and "" shows the
        // alternate alert and starts no loader, while starting "" shows the blank starting key
        // alert whatever the alternates hold.
        if (key.getStarting() != null && !key.getStarting().equals("")) {
            if (!hasNamedAlternateKeys(key)) {
                showBlankStartingKeyAlternateAlert();
            } else {
                startUpdateKeyLoader();
            }
        } else {
            showBlankStartingKeyAlert();
        }
    }

    /**
     * Returns true for an empty alternate list, and false as soon as one alternate name is null or
     * empty.
     */
    private boolean hasNamedAlternateKeys(Key key) {
        if (key.getAlternateKeys().size() == 0) {
            return true;
        }
        for (AlternateKey alternateKey : key.getAlternateKeys()) {
            if (TextUtils.isEmpty(alternateKey.getName())) {
                return false;
            }
        }
        return true;
    }

    private void showBlankStartingKeyAlternateAlert() {
        PlanningCenterOnlineAlertDialogFragment alertDialogFragment =
                PlanningCenterOnlineAlertDialogFragment.newInstance(R.string.arrangement_add_alternate_key_blank_starting_key_alert_title,
                        R.string.arrangement_add_alternate_key_blank_starting_key_alert_message);
        alertDialogFragment.show(getSupportFragmentManager(), PlanningCenterOnlineAlertDialogFragment.TAG);
    }

    private void showDeleteKeyConfirmation() {
        DeleteKeyConfirmationDialogFragment.newInstance()
                .show(getSupportFragmentManager(), DeleteKeyConfirmationDialogFragment.TAG);
    }

    private void startUpdateKeyLoader() {
        // restartLoader rather than initLoader, so every save request runs a new update even if an
        // earlier loader 0 is still held.
        LoaderManager.getInstance(this).restartLoader(0, null, updateKeyLoaderCallbacks);
    }

    /**
     * Each mark and finish helper pairs a flag change with a progress update; the flags drive
     * hasPendingChanges and the reconnect in onInitContent.
     */
    private void markUpdateProcessingStarted() {
        processingSaveKey = true;
        notifyProcessingStarted();
    }

    private void onUpdateKeyLoadFinished() {
        processingSaveKey = false;
        notifyProcessingEnded();
    }

    private void markDeleteProcessingStarted() {
        processingDeleteKey = true;
        notifyProcessingStarted();
    }

    private void onDeleteKeyLoadFinished() {
        processingDeleteKey = false;
        notifyProcessingEnded();
    }

    private void notifyProcessingStarted() {
        // Walks every fragment the support fragment manager currently holds and calls
        // showProcessing on each one that implements ProcessingAware.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ProcessingAware) {
                ((ProcessingAware) fragment).showProcessing();
            }
        }
    }

    private void notifyProcessingEnded() {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ProcessingAware) {
                ((ProcessingAware) fragment).hideProcessing();
            }
        }
    }

    private void showBlankStartingKeyAlert() {
        PlanningCenterOnlineAlertDialogFragment alertDialogFragment =
                PlanningCenterOnlineAlertDialogFragment.newInstance(R.string.arrangement_add_key_blank_starting_key_alert_title,
                        R.string.arrangement_add_key_blank_starting_key_alert_message);
        alertDialogFragment.show(getSupportFragmentManager(), PlanningCenterOnlineAlertDialogFragment.TAG);
    }


    /**
     * Callbacks for loader id 0; the loader yields a status code checked through ApiUtils, or
     * null, and it gets the key, song id and purchases as they stand when it is created.
     */
    private final LoaderManager.LoaderCallbacks<Integer> updateKeyLoaderCallbacks = new LoaderManager.LoaderCallbacks<Integer>() {

        @Override
        public Loader<Integer> onCreateLoader(int loaderId, Bundle args) {
            // Runs only when a new loader is built, through restartLoader or through initLoader
            // when none is held, so the flag is set for each new save.
            markUpdateProcessingStarted();
            return new UpdateKeyLoader(EditKeyActivity.this, key, songId, selectedPraiseChartsPurchases, songsApi, keysDataHelper);
        }

        @Override
        public void onLoadFinished(Loader<Integer> loader, Integer statusCode) {
            if (statusCode != null) {
                if (ApiUtils.getInstance().isSuccessCode(statusCode)) {
                    // On success: load the keys, then return result 1. includes_imports is
                    // true when the key already includes imports or at least one purchase was
                    // selected.
                    serviceHelper.loadKeys(EditKeyActivity.this, songId, key.getArrangementId(), true);
                    Intent i = new Intent();
                    i.putExtra("includes_imports",
                            key.includesImports()
                                    || ((selectedPraiseChartsPurchases != null) && (selectedPraiseChartsPurchases.size() > 0)));
                    setResult(1, i);
                    finish();
                } else {
                    // A non-success code and a null code are handled alike: the save error dialog
                    // is shown and its flag is set, so it survives a pause or recreation.
                    unableToSaveKeyDialog.show();
                    unableToSaveKeyShowing = true;
                }
            } else {
                unableToSaveKeyDialog.show();
                unableToSaveKeyShowing = true;
            }
            // Runs on every outcome so that progress is hidden; destroying loader 0 stops the
            // LoaderManager from delivering this same result again when the activity reattaches.
            onUpdateKeyLoadFinished();
            LoaderManager.getInstance(EditKeyActivity.this).destroyLoader(0);
        }

        @Override
        public void onLoaderReset(Loader<Integer> loader) {
        }
    };

    /**
     * Callbacks for loader id 1 follow the same pattern as the update callbacks but pass no
     * purchases, and a forbidden status gets its own dialog.
     */
    private final LoaderManager.LoaderCallbacks<Integer> deleteKeyLoaderCallbacks = new LoaderManager.LoaderCallbacks<Integer>() {

        @Override
        public Loader<Integer> onCreateLoader(int loaderId, Bundle args) {
            markDeleteProcessingStarted();
            return new DeleteKeyLoader(EditKeyActivity.this, key, songId, songsApi, keysDataHelper);
        }

        @Override
        public void onLoadFinished(Loader<Integer> loader, Integer statusCode) {
            if (statusCode != null) {
                if (ApiUtils.getInstance().isSuccessCode(statusCode)) {
                    serviceHelper.loadKeys(EditKeyActivity.this, songId, key.getArrangementId(), true);
                    // Result 2 marks a delete, where a save returns 1 and closing without either
                    // returns 0.
                    setResult(2);
                    finish();
                } else {
                    // A forbidden status shows the forbidden dialog; any other failure, and also a
                    // null code, shows the general delete error.
                    if (ApiUtils.getInstance().isForbidden(statusCode)) {
                        unableToDeleteKeyForbiddenDialog.show();
                        unableToDeleteKeyForbiddenShowing = true;
                    } else {
                        unableToDeleteKeyDialog.show();
                        unableToDeleteKeyShowing = true;
                    }
                }
            } else {
                unableToDeleteKeyDialog.show();
                unableToDeleteKeyShowing = true;
            }
            onDeleteKeyLoadFinished();
            // Destroyed for the same reason as loader 0, so a finished delete result is not
            // delivered a second time.
            LoaderManager.getInstance(EditKeyActivity.this).destroyLoader(1);
        }

        @Override
        public void onLoaderReset(Loader<Integer> loader) {
        }
    };

    @Override
    public String getDetailFragmentTag() {
        return EditKeyFragment.TAG;
    }

    @Override
    public void closeEditingScreen() {
        setResult(0);
        finish();
    }

    @Override
    public boolean hasPendingChanges() {
        // Reports pending work only while a save or delete loader is running, not unsaved form
        // edits; the fragment's hasUnsavedChanges checks those.
        return processingSaveKey || processingDeleteKey;
    }

}
