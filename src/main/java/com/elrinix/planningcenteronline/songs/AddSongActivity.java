/*
 * Hosts the add-song flow. It builds a new Song from the intent's add source and shows the summary
 * screen. When the summary is saved, it either saves at once or pushes the tags screen if custom
 * fields exist. Both screens report back through bus events, onAddSongSaveSummaryInfo and
 * onSaveAssignedCustomProperties, which check the keys or the required tags before restarting the
 * loader with id 0. The loader reads the activity's song, field lists and purchases, so these must
 * be set before it is restarted. processingAddSong is kept across recreation so a running loader
 * is reattached; success returns the new song as the result, and failure shows a non-cancelable
 * dialog.
 */
package com.elrinix.planningcenteronline.songs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.songs.SongsApi;
import com.elrinix.pco.content.songs.SongsDataHelper;
import com.elrinix.pco.content.songs.SongsDataHelperFactory;
import com.elrinix.pco.content.songs.loaders.AddSongLoader;
import com.elrinix.pco.models.properties.CustomField;
import com.elrinix.pco.models.properties.Option;
import com.elrinix.pco.models.songs.AlternateKey;
import com.elrinix.pco.models.songs.CommunitySong;
import com.elrinix.pco.models.songs.Key;
import com.elrinix.pco.models.songs.PraiseChartsPurchase;
import com.elrinix.pco.models.songs.RehearsalMixSong;
import com.elrinix.pco.models.songs.Song;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineBaseNonMenuActivity;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineAlertDialogFragment;
import com.elrinix.planningcenteronline.fragments.ProcessingAware;
import com.elrinix.planningcenteronline.songs.events.AddSongSaveSummaryInfoEvent;
import com.elrinix.planningcenteronline.songs.events.SaveAssignedCustomProperties;

import java.util.ArrayList;
import java.util.List;

import com.squareup.otto.Subscribe;

public class AddSongActivity extends PlanningCenterOnlineBaseNonMenuActivity implements ConfirmCloseSongDataEditingScreenFragment.ConfirmCloseSongDataEditingScreenListener {

    /**
     * Song being added; replaced on each summary save and read by the loader when it is created.
     */
    private Song song;
    /**
     * Starts as the intent's song field list and is later replaced by the tags screen's edited
     * copy; the loader sends it along with the song.
     */
    private ArrayList<CustomField> songCustomFields;
    private ArrayList<CustomField> arrangementCustomFields;
    /**
     * PraiseCharts purchases chosen on the summary screen; may be null, which the result flag
     * treats as none.
     */
    private ArrayList<PraiseChartsPurchase> selectedPraiseChartsPurchases;
    /**
     * Kept separately from the dialog so the failure dialog reappears after onPause dismisses it
     * or after recreation.
     */
    private boolean unableToSaveSongDialogShowing;
    private AlertDialog unableToSaveSongDialog;
    /**
     * True from loader creation until the load finishes; it is saved so a recreated activity
     * reattaches to the running loader.
     */
    private boolean processingAddSong = false;

    private AddSongViewModel viewModel;

    /**
     * Extra key for the organization id; a missing value reads as -1.
     */
    public static final String ORGANIZATION_ID = "organization_id";

    /**
     * Intent extra keys written by createIntent and read on first creation in onCreateContent.
     */
    public static final String SONG_TITLE = "song_title";
    public static final String CCLI_SONG = "ccli_song";
    public static final String REHEARSAL_MIX_SONG = "rehearsal_mix_song";
    public static final String SONG_CUSTOM_FIELDS = "song_custom_fields";
    public static final String ARRANGEMENT_CUSTOM_FIELDS = "arrangement_custom_fields";
    public static final String ADD_SONG_SOURCE = "add_song_source";

    /**
     * Bundle keys for state written in onSaveInstanceState and restored in onCreateContent.
     */
    private static final String SAVED_SONG = "saved_song";
    private static final String SAVED_SONG_CUSTOM_FIELDS = "saved_song_custom_fields";
    private static final String SAVED_ARRANGEMENT_CUSTOM_FIELDS = "saved_arrangement_custom_fields";
    private static final String SAVED_SELECTED_PRAISE_CHARTS_PURCHASES = "saved_selected_praise_charts_purchases";
    private static final String SAVED_UNABLE_TO_SAVE_SONG_DIALO_SHOWING = "saved_unable_to_save_song_dialog_showing";
    private static final String SAVED_PROCESSING_ADD_SONG = "saved_processing_add_song";

    protected SongsApi songsApi = ApiFactory.getInstance().getSongsApi();
    protected SongsDataHelper songsDataHelper = SongsDataHelperFactory.getInstance().getSongsDataHelper();


    /**
     * Callbacks for the loader that performs the add.
     */
    private LoaderManager.LoaderCallbacks<Song> loaderCallbacks = new LoaderManager.LoaderCallbacks<Song>() {

        // Runs on initLoader when no loader 0 exists, and on every restartLoader; processing is
        // marked first so the screens enter their busy state before the add begins.
        @Override
        public Loader<Song> onCreateLoader(int id, Bundle args) {
            setProcessingStarted();
            return new AddSongLoader(AddSongActivity.this, song,
                    songCustomFields,  arrangementCustomFields, selectedPraiseChartsPurchases, organizationId, songsApi, songsDataHelper);
        }

        @Override
        public void onLoadFinished(Loader<Song> loader, Song newSong) {
            // A null result means the add failed; the activity stays open and shows the failure
            // dialog.
            if(newSong != null) {
                viewModel.fetchSong(organizationId);
                Intent i = new Intent();
                i.putExtra("song", newSong);
                // Flags whether the added song had imports or a PraiseCharts purchase was made
                i.putExtra("includes_imports",
                        song.includesImports() || (selectedPraiseChartsPurchases != null && selectedPraiseChartsPurchases.size() > 0));
                // The caller receives the new song under "song" plus the imports flag; for
                // example, a song without imports and an empty purchase list gives false.
                setResult(RESULT_OK, i);
                finish();
            } else {
                unableToSaveSongDialog.show();
                unableToSaveSongDialogShowing = true;
            }
            // Runs for both outcomes so the screens leave their busy state.
            setProcessingFinished();
            // Discards the finished loader and its retained result.
            LoaderManager.getInstance(AddSongActivity.this).destroyLoader(0);
        }

        @Override
        public void onLoaderReset(Loader<Song> loader) {
        }
    };

    /**
     * Packs every input the activity reads on first creation. addSongSource picks which of the
     * title, community song or rehearsal mix song seeds the new song; the others are not read.
     */
    public static Intent createIntent(Context context, String songTitle, CommunitySong communitySong, RehearsalMixSong rehearsalMixSong,
                                      ArrayList<CustomField> songCustomFields, ArrayList<CustomField> arrangementCustomFields,
                                      int addSongSource, int organizationId) {
        Intent intent = new Intent(context, AddSongActivity.class);
        intent.putExtra(SONG_TITLE, songTitle);
        intent.putExtra(CCLI_SONG, communitySong);
        intent.putExtra(REHEARSAL_MIX_SONG, rehearsalMixSong);
        intent.putParcelableArrayListExtra(SONG_CUSTOM_FIELDS, songCustomFields);
        intent.putParcelableArrayListExtra(ARRANGEMENT_CUSTOM_FIELDS, arrangementCustomFields);
        intent.putExtra(ADD_SONG_SOURCE, addSongSource);
        intent.putExtra(ORGANIZATION_ID, organizationId);
        return intent;
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.main_no_background_no_side_drawer);
        setTitle("");
        // Read on every creation, not only the first, because it is not part of the saved state.
        organizationId = getIntent().getIntExtra(ORGANIZATION_ID, -1);
        // First creation builds state from the intent and shows the summary screen; recreation
        // restores state from the bundle and leaves the visible screen to the fragment manager's
        // own restore.
        if (savedInstanceState == null) {
            int addSongSource = getIntent().getIntExtra(ADD_SONG_SOURCE, 0);
            String songTitle = getIntent().getStringExtra(SONG_TITLE);
            CommunitySong communitySong = getIntent().getParcelableExtra(CCLI_SONG);
            RehearsalMixSong rehearsalMixSong = getIntent().getParcelableExtra(REHEARSAL_MIX_SONG);
            // The add source selects which data the new song is created from
            switch (addSongSource) {
                // Source 0 uses the title, 2 the community song and 1 the rehearsal mix song; any
                // other value leaves song unassigned.
                case 0:
                    song = Song.createNewSong(songTitle);
                    break;
                case 2:
                    song = Song.createNewSong(communitySong);
                    break;
                case 1:
                    song = Song.createNewSong(rehearsalMixSong);
                    break;
            }
            songCustomFields = getIntent().getParcelableArrayListExtra(SONG_CUSTOM_FIELDS);
            arrangementCustomFields = getIntent().getParcelableArrayListExtra(ARRANGEMENT_CUSTOM_FIELDS);

            // The third argument tells the summary screen whether a tags step follows; it is true
            // when either list has at least one field.
            AddSongSummaryInfoFragment addSongSummaryInfoFragment = AddSongSummaryInfoFragment.newInstance(song,
                    addSongSource, songCustomFields.size() > 0 || arrangementCustomFields.size() > 0);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.main_container, addSongSummaryInfoFragment, AddSongSummaryInfoFragment.TAG);
            transaction.commit();
        } else {
            song = savedInstanceState.getParcelable(SAVED_SONG);
            songCustomFields = savedInstanceState.getParcelableArrayList(SAVED_SONG_CUSTOM_FIELDS);
            arrangementCustomFields = savedInstanceState.getParcelableArrayList(SAVED_ARRANGEMENT_CUSTOM_FIELDS);
            selectedPraiseChartsPurchases = savedInstanceState.getParcelableArrayList(SAVED_SELECTED_PRAISE_CHARTS_PURCHASES);
            unableToSaveSongDialogShowing = savedInstanceState.getBoolean(SAVED_UNABLE_TO_SAVE_SONG_DIALO_SHOWING);
            processingAddSong = savedInstanceState.getBoolean(SAVED_PROCESSING_ADD_SONG);
        }

        // initLoader reattaches to loader 0 if it still exists, or else creates it and starts a
        // new add from the restored data.
        if(processingAddSong) {
            LoaderManager.getInstance(this).initLoader(0, null, loaderCallbacks);
        }

        // Dialogs do not survive recreation, so this one is rebuilt each time;
        // unableToSaveSongDialogShowing decides whether onResume shows it.
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        unableToSaveSongDialog = builder.setTitle(R.string.unable_to_save_song_title).
                setMessage(getString(R.string.unable_to_save_song_note)).
                setCancelable(false).
                setPositiveButton(getString(R.string.unable_to_save_song_positive_label), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // Clearing the flag stops onResume from showing the dialog again.
                        unableToSaveSongDialogShowing = false;
                    }
                }).create();

        // Registration lets the two @Subscribe handlers receive the summary and tags save events.
        getEventBus().register(AddSongActivity.this);
        viewModel = new ViewModelProvider(this).get(AddSongViewModel.class);
    }

    /**
     * Closing always asks for confirmation first; onConfirmClose then finishes with
     * RESULT_CANCELED.
     */
    @Override
    protected void onCloseRequested() {
        showConfirmCloseDialog();
    }

    @Override
    public void onConfirmClose() {
        cancelAndFinish();
    }

    private void cancelAndFinish() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Handles the summary save: it stores the song and purchases, then checks the first key of the
     * first arrangement. If the key is valid, the song is saved at once when both field lists are
     * null or empty; otherwise the tags screen is pushed.
     */
    @Subscribe
    public void onAddSongSaveSummaryInfo(AddSongSaveSummaryInfoEvent event) {
        song = event.song;
        selectedPraiseChartsPurchases = event.selectedPraiseChartsPurchases;
        boolean showBlankAlternateKeyAlert = false;
        boolean showBlankKeyAlert = false;
        // Assumes the song has at least one arrangement with at least one key.
        Key originalKey = song.getArrangements().get(0).getKeys().get(0);
        // For example, starting "" with ending "G" sets showBlankKeyAlert, and starting "C" with
        // one alternate key named "" sets showBlankAlternateKeyAlert; a blank starting and ending
        // passes.
        if (originalKey.getEnding() != null && !originalKey.getEnding().equals("") &&
                (originalKey.getStarting() == null || originalKey.getStarting().equals(""))) {
            showBlankKeyAlert = true;
        } else if (originalKey.getStarting() != null && !originalKey.getStarting().equals("") &&
                !allAlternateKeysNamed(originalKey)) {
            showBlankAlternateKeyAlert = true;
        }
        // Only one alert is shown, and either alert stops the save so the key can be corrected.
        if (showBlankKeyAlert) {
            showBlankKeyAlert();
        } else if (showBlankAlternateKeyAlert) {
            showBlankAlternateKeyAlert();
        } else {
            // With no custom fields there is nothing to tag, so the add starts at once with the
            // song and purchases just stored.
            if ((songCustomFields == null || songCustomFields.size() <= 0) && (arrangementCustomFields == null || arrangementCustomFields.size() <= 0)) {
                restartSongLoader();
            } else {
                AddSongAndArrangementTagsFragment addSongAndArrangementTagsFragment =
                        AddSongAndArrangementTagsFragment.newInstance(getResources().getString(R.string.songs_add_song), organizationId,
                                songCustomFields, arrangementCustomFields);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.default_enter_animation,
                        R.anim.default_exit_animation,
                        R.anim.default_pop_enter_animation,
                        R.anim.default_pop_exit_animation);
                transaction.replace(R.id.main_container, addSongAndArrangementTagsFragment, AddSongAndArrangementTagsFragment.FRAGMENT_TAG);
                // The back stack entry lets back return to the summary screen; onBackPressed
                // relies on this count.
                transaction.addToBackStack(null);
                transaction.commit();
            }
        }
    }

    private void showBlankKeyAlert() {
        PlanningCenterOnlineAlertDialogFragment.
                newInstance(R.string.arrangement_add_key_blank_starting_key_alert_title,
                        R.string.arrangement_add_key_blank_starting_key_alert_message).
                show(getSupportFragmentManager(), PlanningCenterOnlineAlertDialogFragment.TAG);
    }

    private void showBlankAlternateKeyAlert() {
        PlanningCenterOnlineAlertDialogFragment.
                newInstance(R.string.arrangement_add_alternate_key_blank_starting_key_alert_title,
                        R.string.arrangement_add_alternate_key_blank_starting_key_alert_message).
                show(getSupportFragmentManager(), PlanningCenterOnlineAlertDialogFragment.TAG);
    }


    /**
     * Verifies that each Alternate Key has a name
     *
     * @param key the Key whose Alternate Keys are checked
     * @return {@code true} if every Alternate Key has a name, {@code false} otherwise
     */
    private boolean allAlternateKeysNamed(Key key) {
        // An empty list passes; the check fails at the first alternate key whose name is null or
        // empty.
        if (key.getAlternateKeys().size() == 0) return true;
        for (AlternateKey alternateKey : key.getAlternateKeys()) {
            if (alternateKey.getName() == null || alternateKey.getName().equals("")) return false;
        }
        return true;
    }

    /**
     * restartLoader drops any existing loader 0 and creates a new one, so each save reads the
     * current fields; initLoader would reuse an older loader.
     */
    private void restartSongLoader() {
        LoaderManager.getInstance(AddSongActivity.this).restartLoader(0, null, loaderCallbacks);
    }

    @Override
    public void onBackPressed() {
        // At the summary screen (empty back stack), or while an add runs, back asks to confirm
        // closing; otherwise it pops the tags screen back to the summary.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0 || processingAddSong) {
            showConfirmCloseDialog();
        } else {
            super.onBackPressed();
        }
    }

    private void showConfirmCloseDialog() {
        ConfirmCloseSongDataEditingScreenFragment.newInstance().show(getSupportFragmentManager(),
                ConfirmCloseSongDataEditingScreenFragment.TAG);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onPause() {
        super.onPause();
        // Dismisses without clearing unableToSaveSongDialogShowing, so onResume shows the dialog
        // again.
        if (unableToSaveSongDialog.isShowing()) {
            unableToSaveSongDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (unableToSaveSongDialogShowing) {
            unableToSaveSongDialog.show();
        }
    }

    /**
     * Stores the edited lists from the tags screen, then saves only if every required field in
     * both lists has a selected option; otherwise it shows an alert and stays on the tags screen.
     */
    @Subscribe
    public void onSaveAssignedCustomProperties(SaveAssignedCustomProperties event) {
        songCustomFields = event.songCustomFields;
        arrangementCustomFields = event.arrangementCustomFields;
        if (allRequiredFieldsSelected(songCustomFields) && allRequiredFieldsSelected(arrangementCustomFields)) {
            restartSongLoader();
        } else {
            showMissingRequiredTagsAlert();
        }
    }

    /**
     * Returns false at the first required field with no selected option; fields that are not
     * required, and an empty list, pass. For example, a required field whose options are all
     * unselected fails even when every other field is complete.
     */
    private boolean allRequiredFieldsSelected(List<CustomField> fields) {
        for (CustomField field : fields) {
            if (field.isRequired()) {
                boolean optionSelected = false;
                for (Option option : field.getOptions()) {
                    if (option.isSelected()) {
                        optionSelected = true;
                        break;
                    }
                }

                if(!optionSelected) {
                    return false;
                }
            }
        }
        return true;
    }

    private void showMissingRequiredTagsAlert() {
        PlanningCenterOnlineAlertDialogFragment.newInstance(R.string.assign_tags_missing_required_tags_alert_title,
                R.string.assign_tags_missing_required_tags_alert_message).
                show(getSupportFragmentManager(), PlanningCenterOnlineAlertDialogFragment.TAG);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Saves everything the loader and the dialog need, so onCreateContent can restore it and,
        // if an add was processing, reattach to it.
        savedInstanceState.putParcelable(SAVED_SONG, song);
        savedInstanceState.putParcelableArrayList(SAVED_SONG_CUSTOM_FIELDS, songCustomFields);
        savedInstanceState.putParcelableArrayList(SAVED_ARRANGEMENT_CUSTOM_FIELDS, arrangementCustomFields);
        savedInstanceState.putParcelableArrayList(SAVED_SELECTED_PRAISE_CHARTS_PURCHASES, selectedPraiseChartsPurchases);
        savedInstanceState.putBoolean(SAVED_UNABLE_TO_SAVE_SONG_DIALO_SHOWING, unableToSaveSongDialogShowing);
        savedInstanceState.putBoolean(SAVED_PROCESSING_ADD_SONG, processingAddSong);
    }

    /**
     * Sets the flag and calls hideProcessing on each attached ProcessingAware fragment; in the
     * tags screen that call shows the loading overlay and removes the save menu.
     */
    private void setProcessingStarted() {
        processingAddSong = true;
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof ProcessingAware) {
                ((ProcessingAware) fragment).hideProcessing();
            }
        }
    }

    /**
     * Reverse of setProcessingStarted: clears the flag and calls showProcessing on each
     * ProcessingAware fragment, which in the tags screen hides the overlay and restores the menu.
     */
    private void setProcessingFinished() {
        processingAddSong = false;
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof ProcessingAware) {
                ((ProcessingAware) fragment).showProcessing();
            }
        }
    }

}
