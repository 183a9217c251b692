/*
 * Collects a new arrangement for a song across up to two screens and saves it in the background.
 * The summary fragment posts its edited arrangement and chosen PraiseCharts purchases on the event
 * bus, where they are validated. If the arrangement has custom fields, a tags fragment is pushed
 * next, and its event checks that every required field has a selection. The save then runs in
 * loader 0, which reads the shared fields at creation. The arrangement, fields, purchases,
 * failure-dialog flag and in-progress flag are saved across recreation so a running save or an
 * open failure dialog is picked up again.
 */
package com.elrinix.planningcenteronline.songs.arrangements;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiServiceHelper;
import com.elrinix.pco.api.songs.SongsApi;
import com.elrinix.pco.content.songs.ArrangementsDataHelper;
import com.elrinix.pco.content.songs.SongsDataHelperFactory;
import com.elrinix.pco.content.songs.loaders.AddArrangementLoader;
import com.elrinix.pco.models.properties.CustomField;
import com.elrinix.pco.models.properties.Option;
import com.elrinix.pco.models.songs.AlternateKey;
import com.elrinix.pco.models.songs.Arrangement;
import com.elrinix.pco.models.songs.Key;
import com.elrinix.pco.models.songs.PraiseChartsPurchase;
import com.elrinix.pco.models.songs.Song;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineBaseNonMenuActivity;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineAlertDialogFragment;
import com.elrinix.planningcenteronline.fragments.ProcessingAware;
import com.elrinix.planningcenteronline.songs.AddSongAndArrangementTagsFragment;
import com.elrinix.planningcenteronline.songs.ConfirmCloseSongDataEditingScreenFragment;
import com.elrinix.planningcenteronline.songs.arrangements.events.AddArrangementSaveSummaryInfoEvent;
import com.elrinix.planningcenteronline.songs.events.SaveAssignedCustomProperties;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import com.squareup.otto.Subscribe;

public class AddArrangementActivity extends PlanningCenterOnlineBaseNonMenuActivity
        implements ConfirmCloseSongDataEditingScreenFragment.ConfirmCloseSongDataEditingScreenListener {

    protected SongsApi songsApi;
    protected ApiServiceHelper apiServiceHelper = ApiFactory.getInstance().getServiceHelper();
    protected ArrangementsDataHelper arrangementsDataHelper;

    private Song song;
    private Arrangement arrangement;
    private ArrayList<CustomField> customFields;
    private ArrayList<PraiseChartsPurchase> praiseChartsPurchases;
    private boolean unableToSaveArrangementDialogShowing;
    private AlertDialog unableToSaveDialog;
    private boolean processingAddArrangement = false;


    /**
     * The extra keys written here are the ones onCreateActivity reads back, so both sides must
     * change together.
     */
    public static Intent newIntent(Context context, Song song, ArrayList<CustomField> customFields, int organizationId) {
        Intent intent = new Intent(context, AddArrangementActivity.class);
        intent.putExtra("song", song);
        intent.putExtra("arrangement_custom_fields", customFields);
        intent.putExtra("organization_id", organizationId);
        return intent;
    }

    /**
     * The APIs and data helper come from process-wide factories here, so they are ready before
     * onCreateActivity builds any loader.
     */
    public AddArrangementActivity() {
        songsApi = ApiFactory.getInstance().getSongsApi();
        arrangementsDataHelper = SongsDataHelperFactory.getInstance().getArrangementsDataHelper();
    }

    @Override
    protected void onCreateActivity(final Bundle savedInstanceState) {
        setContentView(R.layout.main_no_background_no_side_drawer);
        setActionBarTitle("");
        // A missing extra leaves the organization id at -1.
        organizationId = getIntent().getIntExtra("organization_id", -1);
        song = getIntent().getParcelableExtra("song");
        // A null bundle means a fresh start: a blank arrangement is built and the summary screen
        // shown; on recreation the edited state comes from the bundle instead and the restored
        // fragments stay in place.
        if (savedInstanceState == null) {
            arrangement = createBlankArrangement(song);
            customFields = getIntent().getParcelableArrayListExtra("arrangement_custom_fields");

            // The third argument tells the summary screen whether a tags step will follow, true
            // when at least one custom field was passed.
            AddArrangementSummaryInfoFragment fragment = AddArrangementSummaryInfoFragment.newInstance(
                    song,
                    arrangement,
                    customFields.size() > 0);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.main_container, fragment, AddArrangementSummaryInfoFragment.TAG);

            transaction.commit();
        } else {
            arrangement = savedInstanceState.getParcelable("saved_arrangement");
            customFields = savedInstanceState.getParcelableArrayList("saved_arrangement_custom_fields");
            praiseChartsPurchases = savedInstanceState.getParcelableArrayList("saved_selected_praise_charts_purchases");
            unableToSaveArrangementDialogShowing = savedInstanceState.getBoolean("saved_unable_to_save_arrangement_dialog_showing");
            processingAddArrangement =
                    savedInstanceState.getBoolean("saved_processing_add_arrangement");
        }

        // The flag can only be true here after a restore, so initLoader reattaches to the save
        // already running under id 0 instead of starting a second one.
        if (processingAddArrangement) {
            LoaderManager.getInstance(this).initLoader(0, null, arrangementLoaderCallbacks);
        }


        // The failure dialog is rebuilt on every creation because it is bound to this activity
        // instance; onLoadFinished and onResume show it.
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setTitle(R.string.unable_to_save_arrangement_title)
                .setMessage(getString(R.string.unable_to_save_arrangement_note))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.unable_to_save_arrangement_positive_label),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                // Clearing the flag stops onResume and a later restore from
                                // showing the dialog again.
                                unableToSaveArrangementDialogShowing = false;
                            }
                        });
        unableToSaveDialog = builder.create();

        // Registration lets the two @Subscribe methods receive the summary and tag events from the
        // fragments.
        getEventBus().register(this);
    }

    @Override
    protected void onUpButtonPressed() {
        showConfirmCloseDialog();
    }

    /**
     * The loader is built with the field values current at creation, so arrangement, customFields
     * and praiseChartsPurchases must be set before startAddArrangementLoader.
     */
    private LoaderManager.LoaderCallbacks<Arrangement> arrangementLoaderCallbacks
            = new LoaderManager.LoaderCallbacks<Arrangement>() {

        @Override
        public Loader<Arrangement> onCreateLoader(int id, Bundle args) {
            // Sets processingAddArrangement, which onBackPressed and onSaveInstanceState rely on
            // while the save runs.
            notifyProcessingStarted();
            return new AddArrangementLoader(
                    AddArrangementActivity.this,
                    arrangement,
                    customFields,
                    praiseChartsPurchases,
                    songsApi,
                    arrangementsDataHelper);
        }

        @Override
        public void onLoadFinished(Loader<Arrangement> loader, Arrangement arrangementToReturn) {

            // A null result is treated as a failed save and shows the failure dialog, keeping the
            // user on the current screen.
            if (arrangementToReturn != null) {
                // Reloads the song and its scheduled instances so the caller sees the new
                // arrangement.
                apiServiceHelper.loadSongAndScheduledInstances(AddArrangementActivity.this, song.getId(), organizationId,
                        true, false, false, false, true);
                Intent intent = new Intent();
                intent.putExtra("result_arrangement", arrangementToReturn);
                intent.putExtra("result_song_title", song.getTitle());

                // True when the edited arrangement reports imports or at least one PraiseCharts
                // purchase was selected; a null or empty purchase list counts as none.
                intent.putExtra("includes_imports",
                        arrangement.includesImports() || (praiseChartsPurchases != null && praiseChartsPurchases.size() > 0));
                setResult(RESULT_OK, intent);
                finish();
            } else {
                unableToSaveDialog.show();
                unableToSaveArrangementDialogShowing = true;
            }
            notifyProcessingFinished();
            // Destroying loader 0 keeps a later initLoader from delivering this finished result a
            // second time.
            LoaderManager.getInstance(AddArrangementActivity.this).destroyLoader(0);
        }

        @Override
        public void onLoaderReset(Loader<Arrangement> loader) {

        }

    };


    private void finishWithCancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    private void startAddArrangementLoader() {
        // restartLoader discards any earlier loader 0, so each save attempt, including a retry
        // after failure, starts a new loader.
        LoaderManager.getInstance(this).restartLoader(0, null, arrangementLoaderCallbacks);
    }

    private void showConfirmCloseDialog() {
        ConfirmCloseSongDataEditingScreenFragment confirmCloseSongDataEditingScreenFragment
                = ConfirmCloseSongDataEditingScreenFragment.newInstance();
        confirmCloseSongDataEditingScreenFragment.show(getSupportFragmentManager(),
                ConfirmCloseSongDataEditingScreenFragment.TAG);

    }

    /**
     * Numeric fields start at -1 and chart fields at null; the single empty Key makes
     * getKeys().get(0) valid in the summary handler.
     */
    private Arrangement createBlankArrangement(Song song) {
        Arrangement arrangement = new Arrangement();
        arrangement.setSongId(song.getId());
        arrangement.setLength(-1);
        arrangement.setBpm(-1);
        arrangement.setChordChart(null);
        arrangement.setChordChartFont(null);
        arrangement.setChordChartKey(null);
        arrangement.setChordChartFontSize(-1);
        arrangement.setChordChartColumns(-1);
        arrangement.addKey(new Key());
        return arrangement;
    }

    @Override
    public void onConfirmClose() {
        finishWithCancel();
    }

    private void showBlankNameAlert() {
        PlanningCenterOnlineAlertDialogFragment alert = PlanningCenterOnlineAlertDialogFragment.newInstance(
                R.string.song_add_arrangement_blank_name_alert_title,
                R.string.song_add_arrangement_blank_name_alert_message);
        alert.show(getSupportFragmentManager(), PlanningCenterOnlineAlertDialogFragment.TAG);
    }

    private void showBlankAlternateKeyStartingKeyAlert() {
        PlanningCenterOnlineAlertDialogFragment alert = PlanningCenterOnlineAlertDialogFragment.newInstance(
                R.string.arrangement_add_alternate_key_blank_starting_key_alert_title,
                R.string.arrangement_add_alternate_key_blank_starting_key_alert_message);
        alert.show(getSupportFragmentManager(), PlanningCenterOnlineAlertDialogFragment.TAG);
    }

    private void showBlankStartingKeyAlert() {
        PlanningCenterOnlineAlertDialogFragment alert = PlanningCenterOnlineAlertDialogFragment.newInstance(
                R.string.arrangement_add_key_blank_starting_key_alert_title,
                R.string.arrangement_add_key_blank_starting_key_alert_message);
        alert.show(getSupportFragmentManager(), PlanningCenterOnlineAlertDialogFragment.TAG);
    }

    /**
     * Validates in a fixed order and shows only the first failing alert: blank name, then an
     * ending key with no starting key, then a starting key with an unnamed alternate key.
     */
    @Subscribe
    public void onAddArrangementSaveSummaryInfo(AddArrangementSaveSummaryInfoEvent saveSummaryInfoEvent) {

        arrangement = saveSummaryInfoEvent.arrangement;
        // Only the first key is validated, so the arrangement must carry at least one key.
        Key key = arrangement.getKeys().get(0);

        praiseChartsPurchases = saveSummaryInfoEvent.selectedPraiseChartsPurchases;

        // Name was blank
        if (arrangement.getName() == null || arrangement.getName().equals("")) {
            showBlankNameAlert();
        } else if (key.getEnding() != null && !key.getEnding().equals("")
                && (key.getStarting() == null || key.getStarting().equals(""))) {
            // Starting key was blank
            showBlankStartingKeyAlert();
        } else if (key.getStarting() != null && !key.getStarting().equals("")
                && !allAlternateKeysNamed(key)) {
            // An alternate key has no name
            showBlankAlternateKeyStartingKeyAlert();
        } else {
            // With custom fields the tags screen is pushed and the save waits for
            // onSaveAssignedCustomProperties; without them the save starts at once.
            if (customFields != null && customFields.size() > 0) {
                AddSongAndArrangementTagsFragment fragment = AddSongAndArrangementTagsFragment.newInstance(
                        getResources().getString(R.string.song_add_arrangement_title),
                        organizationId,
                        new ArrayList<>(),
                        customFields);

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(
                        R.anim.default_enter_animation,
                        R.anim.default_exit_animation,
                        R.anim.default_pop_enter_animation,
                        R.anim.default_pop_exit_animation
                );
                transaction.replace(R.id.main_container, fragment, AddSongAndArrangementTagsFragment.FRAGMENT_TAG);
                // The back stack entry lets onBackPressed return from the tags screen to the
                // summary screen.
                transaction.addToBackStack(null);
                transaction.commit();
            } else {
                startAddArrangementLoader();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // An empty back stack means the summary screen is showing; there, and during any save,
        // Back asks for confirmation instead of popping.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0 || processingAddArrangement) {
            showConfirmCloseDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismissing on pause keeps the dialog from outliving this window, while the flag stays
        // set so onResume shows it again.
        if (unableToSaveDialog.isShowing()) {
            unableToSaveDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // if was showing, reshow in new instance of this activity
        if (unableToSaveArrangementDialogShowing) {
            unableToSaveDialog.show();
        }
    }

    @Subscribe
    public void onSaveAssignedCustomProperties(SaveAssignedCustomProperties saveAssignedCustomPropertiesEvent) {
        // The fields from the tags screen replace the stored ones before the check, so they are
        // what the loader receives.
        customFields = saveAssignedCustomPropertiesEvent.arrangementCustomFields;
        if (requiredFieldsFilled(customFields)) {
            startAddArrangementLoader();
        } else {
            showMissingRequiredTagsAlert();
        }
    }

    /**
     * Every required field needs at least one selected option; optional fields are skipped and an
     * empty list passes. For example, a required field whose options are all unselected returns
     * false.
     */
    private boolean requiredFieldsFilled(List<CustomField> customFields) {
        for (CustomField customField : customFields) {
            if (customField.isRequired()) {
                boolean isOptionSelected = false;
                for (Option option : customField.getOptions()) {
                    if (option.isSelected()) {
                        isOptionSelected = true;
                        break;
                    }
                }
                if (!isOptionSelected) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * An empty alternate key list passes; otherwise a single alternate key with a null or empty
     * name fails the check.
     */
    private boolean allAlternateKeysNamed(Key key) {
        boolean allAlternateKeysNamed = true;
        if (key.getAlternateKeys().size() == 0) {
            return true;
        } else {
            for (AlternateKey alternateKey : key.getAlternateKeys()) {
                if (alternateKey.getName() == null || alternateKey.getName().equals("")) {
                    allAlternateKeysNamed = false;
                    break;
                }
            }
            return allAlternateKeysNamed;
        }
    }

    private void showMissingRequiredTagsAlert() {
        PlanningCenterOnlineAlertDialogFragment alert = PlanningCenterOnlineAlertDialogFragment.newInstance(
                R.string.assign_tags_missing_required_tags_alert_title,
                R.string.assign_tags_missing_required_tags_alert_message);
        alert.show(getSupportFragmentManager(), PlanningCenterOnlineAlertDialogFragment.TAG);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys must match the ones onCreateActivity reads when restoring.
        outState.putParcelable("saved_arrangement", arrangement);
        outState.putParcelableArrayList("saved_arrangement_custom_fields", customFields);
        outState.putParcelableArrayList("saved_selected_praise_charts_purchases", praiseChartsPurchases);
        outState.putBoolean("saved_unable_to_save_arrangement_dialog_showing", unableToSaveArrangementDialogShowing);
        outState.putBoolean("saved_processing_add_arrangement", processingAddArrangement);
    }

    /**
     * Clears the in-progress flag and notifies each attached ProcessingAware fragment.
     */
    private void notifyProcessingFinished() {
        processingAddArrangement = false;
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof ProcessingAware) {
                    ((ProcessingAware) fragment).showProcessing();
                }
            }
        }
    }

    /**
     * Sets the in-progress flag and notifies each attached ProcessingAware fragment.
     */
    private void notifyProcessingStarted() {
        processingAddArrangement = true;
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof ProcessingAware) {
                    ((ProcessingAware) fragment).hideProcessing();
                }
            }
        }
    }
}
