/*
 * Hosts the arrangement editor. On first creation it reads the arrangement and organization id
 * from the launching intent and places the edit fragment, then listens on the scoped bus for the
 * save and delete events that fragment posts. A save with a non-blank name, or a confirmed delete,
 * restarts a loader. The loader's callbacks flag the operation as in progress and tell every
 * ProcessingAware fragment to show its overlay. When it completes they either refresh data through
 * serviceHelper and finish with a result code, or show one of three failure dialogs. The
 * arrangement, the in-progress flags and the dialog-visible flags go into the saved state, so a
 * recreated activity reattaches to a running operation and reshows a pending failure dialog in
 * onResume.
 */
package com.elrinix.planningcenteronline.songs.arrangements;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.api.songs.SongsApi;
import com.elrinix.pco.content.songs.ArrangementsDataHelper;
import com.elrinix.pco.content.songs.SongsDataHelperFactory;
import com.elrinix.pco.content.songs.loaders.DeleteArrangementLoader;
import com.elrinix.pco.content.songs.loaders.UpdateArrangementLoader;
import com.elrinix.pco.models.songs.Arrangement;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineAlertDialogFragment;
import com.elrinix.planningcenteronline.fragments.ProcessingAware;
import com.elrinix.planningcenteronline.songs.SongDataEditingActivityBase;
import com.elrinix.planningcenteronline.songs.arrangements.events.DeleteArrangementConfirmedEvent;
import com.elrinix.planningcenteronline.songs.arrangements.events.DeleteArrangementEvent;
import com.elrinix.planningcenteronline.songs.arrangements.events.SaveArrangementEvent;

import java.util.List;

import com.squareup.otto.Subscribe;

public class EditArrangementActivity extends SongDataEditingActivityBase {

  /**
   * The two ids are distinct so the save loader and the delete loader are tracked separately by
   * the same LoaderManager.
   */
  private static final int ARRANGEMENT_UPDATE_LOADER_ID = 0;
  private static final int ARRANGEMENT_DELETE_LOADER_ID = 1;

  /**
   * Bundle keys written in onSaveInstanceState and read back in onInitContent; each one pairs with
   * one field below.
   */
  private static final String SAVED_UNABLE_TO_SAVE_ARRANGEMENT_DIALOG_SHOWING = "saved_unable_to_save_arrangement_dialog_showing";
  private static final String SAVED_PROCESSING_SAVE_ARRANGEMENT = "saved_processing_save_arrangement";
  private static final String SAVED_UNABLE_TO_DELETE_ARRANGEMENT_DIALOG_SHOWING = "saved_unable_to_delete_arrangement_dialog_showing";
  private static final String SAVED_UNABLE_TO_DELETE_ARRANGEMENT_FORBIDDEN_DIALOG_SHOWING = "saved_unable_to_delete_arrangement_forbidden_dialog_showing";
  private static final String SAVED_PROCESSING_DELETE_ARRANGEMENT = "saved_processing_delete_arrangement";
  private static final String SAVED_ARRANGEMENT = "saved_arrangement";

  private static final String INTENT_EDIT_ARRANGEMENT_ORGANIZATION_ID = "organization_id";
  /**
   * Package-visible because EditArrangementFragment uses the same key for its arguments bundle.
   */
  static final String INTENT_EDIT_ARRANGEMENT = "arrangement";

  /**
   * Each dialog has a boolean twin that records whether it should be visible; onPause dismisses
   * the dialog but leaves the flag set, and onResume reshows the dialog from the flag.
   */
  private AlertDialog unableToSaveDialog;
  private boolean unableToSaveDialogShowing;
  private AlertDialog unableToDeleteDialog;
  private boolean unableToDeleteDialogShowing;
  private AlertDialog unableToDeleteForbiddenDialog;
  private boolean unableToDeleteForbiddenDialogShowing;
  /**
   * The arrangement from the intent, the saved state or the latest fragment event; both loaders
   * read this field in onCreateLoader, so it must be set before a loader starts.
   */
  private Arrangement arrangement;
  /**
   * True from a loader's onCreateLoader until its onLoadFinished, and hasPendingChanges reports
   * it.
   */
  private boolean processingSave = false;
  private boolean processingDelete = false;

  protected SongsApi songsApi = ApiFactory.getInstance().getSongsApi();
  protected ArrangementsDataHelper arrangementsDataHelper = SongsDataHelperFactory.getInstance().getArrangementsDataHelper();

  /**
   * The caller can tell the outcome from the result code: RESULT_FIRST_USER after a save,
   * RESULT_FIRST_USER + 1 after a delete, and RESULT_CANCELED from closeEditingScreen.
   */
  public static Intent newIntent(Context context, Arrangement arrangement, int organizationId) {
    Intent intent = new Intent(context, EditArrangementActivity.class);
    intent.putExtra(INTENT_EDIT_ARRANGEMENT, arrangement);
    intent.putExtra(INTENT_EDIT_ARRANGEMENT_ORGANIZATION_ID, organizationId);
    return intent;
  }

  @Override
  protected void onInitContent(Bundle savedInstanceState) {
    setContentView(R.layout.main_no_background_no_side_drawer);
    setActionBarTitle("");

    // This is -1 when the caller passed no organization id. The value is handed unchanged to
    // loadSongAndScheduledInstances after a delete.
    organizationId = getIntent().getIntExtra(INTENT_EDIT_ARRANGEMENT_ORGANIZATION_ID, -1);

    // The fragment is added only on first creation; after recreation the fragment manager restores
    // it, and replacing it again would throw away its restored state.
    if (savedInstanceState == null) {
      arrangement = getIntent().getParcelableExtra(INTENT_EDIT_ARRANGEMENT);
      EditArrangementFragment detailFragment = EditArrangementFragment.newInstance(arrangement);
      FragmentTransaction fragmentManager = getSupportFragmentManager().beginTransaction();
      fragmentManager.replace(R.id.main_container, detailFragment, EditArrangementFragment.TAG);
      fragmentManager.commit();
    } else {
      arrangement = savedInstanceState.getParcelable(SAVED_ARRANGEMENT);
      unableToSaveDialogShowing = savedInstanceState.getBoolean(SAVED_UNABLE_TO_SAVE_ARRANGEMENT_DIALOG_SHOWING);
      processingSave = savedInstanceState.getBoolean(SAVED_PROCESSING_SAVE_ARRANGEMENT);
      unableToDeleteDialogShowing = savedInstanceState.getBoolean(SAVED_UNABLE_TO_DELETE_ARRANGEMENT_DIALOG_SHOWING);
      processingDelete = savedInstanceState.getBoolean(SAVED_PROCESSING_DELETE_ARRANGEMENT);
      unableToDeleteForbiddenDialogShowing = savedInstanceState.getBoolean(SAVED_UNABLE_TO_DELETE_ARRANGEMENT_FORBIDDEN_DIALOG_SHOWING);
    }

    // initLoader reuses a loader with this id if one still exists, and otherwise creates a new one
    // through onCreateLoader, which resends the restored arrangement.
    if (processingSave) {
      LoaderManager.getInstance(this).initLoader(ARRANGEMENT_UPDATE_LOADER_ID, null, saveLoaderCallbacks);
    }
    if (processingDelete) {
      LoaderManager.getInstance(this).initLoader(ARRANGEMENT_DELETE_LOADER_ID, null, deleteLoaderCallbacks);
    }

    // All three dialogs are non-cancelable, so only the positive button closes them, and that is
    // the only path that clears their showing flag.
    MaterialAlertDialogBuilder unableToSaveBuilder = new MaterialAlertDialogBuilder(this);
    unableToSaveBuilder.setTitle(R.string.unable_to_save_arrangement_title)
        .setMessage(getString(R.string.unable_to_save_arrangement_note))
        .setCancelable(false)
        .setPositiveButton(getString(R.string.unable_to_save_arrangement_positive_label), (dialog, which) -> onUnableToSaveDismissed(dialog, which));
    unableToSaveDialog = unableToSaveBuilder.create();

    MaterialAlertDialogBuilder unableToDeleteBuilder = new MaterialAlertDialogBuilder(this);
    unableToDeleteBuilder.setTitle(R.string.unable_to_delete_arrangement_title)
            .setMessage(getString(R.string.unable_to_delete_arrangement_note))
            .setCancelable(false)
            .setPositiveButton(getString(R.string.unable_to_delete_arrangement_positive_label), (dialog, which) -> onUnableToDeleteDismissed(dialog, which));
    unableToDeleteDialog = unableToDeleteBuilder.create();

    MaterialAlertDialogBuilder unableToDeleteForbiddenBuilder = new MaterialAlertDialogBuilder(this);
    unableToDeleteForbiddenBuilder.setTitle(R.string.unable_to_delete_arrangement_forbidden_title)
            .setMessage(getString(R.string.unable_to_delete_arrangement_forbidden_note))
            .setCancelable(false)
            .setPositiveButton(getString(R.string.unable_to_delete_arrangement_forbidden_positive_label), (dialog, which) -> onUnableToDeleteForbiddenDismissed(dialog, which));
    unableToDeleteForbiddenDialog = unableToDeleteForbiddenBuilder.create();

    // Registering here, after the dialogs are built, means a handler can start a loader whose
    // callbacks may show those dialogs.
    getScopedBus().register(this);
  }

  /**
   * Posted by the fragment's delete menu item; this only opens the confirmation, and the delete
   * itself waits for DeleteArrangementConfirmedEvent.
   */
  @Subscribe
  public void onDeleteArrangement(DeleteArrangementEvent event) {
    arrangement = event.arrangement;
    showDeleteConfirmation();
  }

  @Subscribe
  public void onDeleteArrangementConfirmed(DeleteArrangementConfirmedEvent event) {
    // restartLoader drops any earlier loader with this id and creates a new one, so onCreateLoader
    // runs again with the current arrangement.
    LoaderManager.getInstance(this).restartLoader(ARRANGEMENT_DELETE_LOADER_ID, null, deleteLoaderCallbacks);
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Only the windows are dismissed here; the showing flags stay as they are so onResume can
    // bring the same dialogs back.
    if (unableToSaveDialog.isShowing()) {
      unableToSaveDialog.dismiss();
    }
    if (unableToDeleteDialog.isShowing()) {
      unableToDeleteDialog.dismiss();
    }
    if (unableToDeleteForbiddenDialog.isShowing()) {
      unableToDeleteForbiddenDialog.dismiss();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // This also covers recreation, where the flags come from the saved bundle.
    if (unableToSaveDialogShowing) {
      unableToSaveDialog.show();
    }
    if (unableToDeleteDialogShowing) {
      unableToDeleteDialog.show();
    }
    if (unableToDeleteForbiddenDialogShowing) {
      unableToDeleteForbiddenDialog.show();
    }
  }

  @Subscribe
  public void onSaveArrangement(SaveArrangementEvent event) {
    arrangement = event.arrangement;
    // A null or empty name shows an alert and starts nothing; a name made only of spaces passes
    // this check and is sent to the loader.
    if (arrangement.getName() == null || arrangement.getName().equals("")) {
      showBlankNameAlert();
    } else {
      startSaveLoader();
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    // These keys must match the ones read in onInitContent.
    super.onSaveInstanceState(outState);
    outState.putParcelable(SAVED_ARRANGEMENT, arrangement);
    outState.putBoolean(SAVED_UNABLE_TO_SAVE_ARRANGEMENT_DIALOG_SHOWING, unableToSaveDialogShowing);
    outState.putBoolean(SAVED_PROCESSING_SAVE_ARRANGEMENT, processingSave);
    outState.putBoolean(SAVED_UNABLE_TO_DELETE_ARRANGEMENT_DIALOG_SHOWING, unableToDeleteDialogShowing);
    outState.putBoolean(SAVED_PROCESSING_DELETE_ARRANGEMENT, processingDelete);
    outState.putBoolean(SAVED_UNABLE_TO_DELETE_ARRANGEMENT_FORBIDDEN_DIALOG_SHOWING, unableToDeleteForbiddenDialogShowing);
  }

  /**
   * The loader yields an Integer response code; a null result is handled the same way as a failure
   * code.
   */
  private final LoaderManager.LoaderCallbacks<Integer> saveLoaderCallbacks = new LoaderManager.LoaderCallbacks<Integer>() {
    @Override
    public androidx.loader.content.Loader<Integer> onCreateLoader(int id, Bundle args) {
      // Marks the save as in progress before the loader exists, so the overlay appears and
      // hasPendingChanges returns true while the request runs.
      startSaveProcessing();
      return new UpdateArrangementLoader(EditArrangementActivity.this, arrangement, null, songsApi, arrangementsDataHelper);
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Integer> loader, Integer responseCode) {
      // Both a null code and a non-success code lead to the same save-failure dialog.
      if (responseCode != null) {
        if (ApiUtils.getInstance().isSuccessCode(responseCode)) {
          // On success, this song's arrangement and its scheduled instances are loaded. RESULT_FIRST_USER
          // then tells the caller that a save happened.
          serviceHelper.loadArrangementAndScheduledInstances(EditArrangementActivity.this, arrangement.getSongId(), arrangement.getId(), false, false, true);
          setResult(Activity.RESULT_FIRST_USER);
          finish();
        } else {
          unableToSaveDialog.show();
          unableToSaveDialogShowing = true;
        }
      } else {
        unableToSaveDialog.show();
        unableToSaveDialogShowing = true;
      }
      // Runs on every outcome, including success after finish(), so the flag always clears and the
      // overlay always hides.
      finishSaveProcessing();
      // After the finished loader is destroyed, a later initLoader or restartLoader with this id
      // builds a new loader and does not reuse this result.
      LoaderManager.getInstance(EditArrangementActivity.this).destroyLoader(ARRANGEMENT_UPDATE_LOADER_ID);
    }

    @Override
    public void onLoaderReset(androidx.loader.content.Loader<Integer> loader) {
    }
  };

  /**
   * Delete has three failure outcomes: forbidden, another non-success code, or no code at all.
   */
  private final LoaderManager.LoaderCallbacks<Integer> deleteLoaderCallbacks = new LoaderManager.LoaderCallbacks<Integer>() {
    @Override
    public androidx.loader.content.Loader<Integer> onCreateLoader(int id, Bundle args) {
      startDeleteProcessing();
      return new DeleteArrangementLoader(EditArrangementActivity.this, arrangement, songsApi, arrangementsDataHelper);
    }
    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Integer> loader, Integer responseCode) {
      if (responseCode != null) {
        if (ApiUtils.getInstance().isSuccessCode(responseCode)) {
          // On success the song is reloaded, not the arrangement. RESULT_FIRST_USER + 1 lets the
          // caller tell a delete apart from a save.
          serviceHelper.loadSongAndScheduledInstances(EditArrangementActivity.this, arrangement.getSongId(), organizationId, true, false, false, false, true);
          setResult(Activity.RESULT_FIRST_USER + 1);
          finish();
        } else if (ApiUtils.getInstance().isForbidden(responseCode)) {
          unableToDeleteForbiddenDialog.show();
          unableToDeleteForbiddenDialogShowing = true;
        } else {
          unableToDeleteDialog.show();
          unableToDeleteDialogShowing = true;
        }
      } else {
        unableToDeleteDialog.show();
        unableToDeleteDialogShowing = true;
      }
      finishDeleteProcessing();
      LoaderManager.getInstance(EditArrangementActivity.this).destroyLoader(ARRANGEMENT_DELETE_LOADER_ID);
    }
    @Override
    public void onLoaderReset(androidx.loader.content.Loader<Integer> loader) {
    }
  };

  /**
   * The confirmation is a fragment shown through the fragment manager, which restores it on
   * recreation, so it needs no showing flag here.
   */
  private void showDeleteConfirmation() {
    DeleteArrangementConfirmationDialogFragment.newInstance().show(getSupportFragmentManager(), DeleteArrangementConfirmationDialogFragment.TAG);
  }

  private void showBlankNameAlert() {
    PlanningCenterOnlineAlertDialogFragment.newInstance(R.string.song_add_arrangement_blank_name_alert_title, R.string.song_add_arrangement_blank_name_alert_message).show(getSupportFragmentManager(), PlanningCenterOnlineAlertDialogFragment.TAG);
  }

  /**
   * Covers every attached fragment that implements ProcessingAware, which includes
   * EditArrangementFragment.
   */
  private void notifyProcessingStarted() {
    List<Fragment> fragments = getSupportFragmentManager().getFragments();
    if (fragments != null) {
      for (Fragment fragment : fragments) {
        if (fragment instanceof ProcessingAware) {
          ((ProcessingAware)fragment).showProcessing();
        }
      }
    }
  }

  private void notifyProcessingFinished() {
    List<Fragment> fragments = getSupportFragmentManager().getFragments();
    if (fragments != null) {
      for (Fragment fragment : fragments) {
        if (fragment instanceof ProcessingAware) {
          ((ProcessingAware)fragment).hideProcessing();
        }
      }
    }
  }

  /**
   * restartLoader, not initLoader, so each save sends the arrangement from the latest event
   * instead of delivering an earlier loader's result.
   */
  private void startSaveLoader() {
    LoaderManager.getInstance(this).restartLoader(ARRANGEMENT_UPDATE_LOADER_ID, null, saveLoaderCallbacks);
  }

  private void startDeleteProcessing() {
    processingDelete = true;
    notifyProcessingStarted();
  }

  private void finishDeleteProcessing() {
    processingDelete = false;
    notifyProcessingFinished();
  }

  private void startSaveProcessing() {
    processingSave = true;
    notifyProcessingStarted();
  }

  private void finishSaveProcessing() {
    processingSave = false;
    notifyProcessingFinished();
  }

  /**
   * Clearing the flag keeps onResume from showing the dialog again; the same applies to the two
   * handlers below.
   */
  private void onUnableToDeleteForbiddenDismissed(DialogInterface dialog, int which) {
    dialog.cancel();
    unableToDeleteForbiddenDialogShowing = false;
  }

  private void onUnableToDeleteDismissed(DialogInterface dialog, int which) {
    dialog.cancel();
    unableToDeleteDialogShowing = false;
  }

  private void onUnableToSaveDismissed(DialogInterface dialog, int which) {
    dialog.cancel();
    unableToSaveDialogShowing = false;
  }

  @Override
  public String getDetailFragmentTag() {
    return EditArrangementFragment.TAG;
  }

  @Override
  public void closeEditingScreen() {
    // Reports a cancel regardless of any edits made in the fragment.
    setResult(Activity.RESULT_CANCELED);
    finish();
  }

  @Override
  public boolean hasPendingChanges() {
    // Covers only an operation in flight; edits in the form are reported separately by
    // EditArrangementFragment.hasUnsavedChanges.
    return processingSave || processingDelete;
  }
}
