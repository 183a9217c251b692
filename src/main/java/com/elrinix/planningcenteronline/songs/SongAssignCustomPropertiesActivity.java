/*
 * Lets the user pick options for one of a song's custom fields and then saves the selected options
 * of every field to the song. onCreateActivity reads the song, its custom fields and the index of
 * the field to edit. It then shows an AssignCustomPropertiesFragment for that field, builds an
 * error dialog and registers on the event bus. When the fragment posts
 * SaveAssignedCustomProperties, the edited options are merged into the field list, turned into the
 * song's property list and handed to AssignSongTagsLoader. A success code reloads the song and
 * finishes with RESULT_OK; any other non-null code shows the dialog.
 */
package com.elrinix.planningcenteronline.songs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiServiceHelper;
import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.api.songs.SongsApi;
import com.elrinix.pco.content.songs.SongsDataHelper;
import com.elrinix.pco.content.songs.SongsDataHelperFactory;
import com.elrinix.pco.content.songs.loaders.AssignSongTagsLoader;
import com.elrinix.pco.models.properties.CustomField;
import com.elrinix.pco.models.properties.Option;
import com.elrinix.pco.models.properties.Property;
import com.elrinix.pco.models.songs.Song;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineBaseNonMenuActivity;
import com.elrinix.planningcenteronline.customproperties.AssignCustomPropertiesFragment;
import com.elrinix.planningcenteronline.customproperties.events.SaveAssignedCustomProperties;

import java.util.ArrayList;
import java.util.List;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import com.squareup.otto.Subscribe;

public class SongAssignCustomPropertiesActivity extends PlanningCenterOnlineBaseNonMenuActivity {

    public static final String TAG = "SongAssignCustomPropertiesActivity";
    private Song song;
    private ArrayList<CustomField> customFields;
    /**
     * -1 means no index was passed; onCreateActivity finishes the activity when the value stays
     * -1.
     */
    private int customFieldIndex = -1;
    private AlertDialog unableToAssignDialog;
    /**
     * Records whether the error dialog should be visible, apart from the dialog itself, because
     * onPause dismisses the dialog and onResume must show it again, also after recreation.
     */
    private boolean unableToAssignDialogShowing;
    protected SongsApi songsApi
            = ApiFactory.getInstance().getSongsApi();
    protected ApiServiceHelper apiServiceHelper = ApiFactory.getInstance().getServiceHelper();
    protected SongsDataHelper songsDataHelper = SongsDataHelperFactory.getInstance().getSongsDataHelper();

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        // A first launch takes its data from the intent; after recreation the saved copies are
        // used, so options merged in earlier are kept.
        if (savedInstanceState == null) {
            song = getIntent().getParcelableExtra("song");
            customFields = getIntent().getParcelableArrayListExtra("custom_fields");
            unableToAssignDialogShowing = false;
        } else {
            song = savedInstanceState.getParcelable("saved_song");
            customFields = savedInstanceState.getParcelableArrayList("saved_custom_fields");
            unableToAssignDialogShowing = savedInstanceState.getBoolean("unable_to_assign_custom_properties_dialog_showing");
        }

        // The index is read from the intent in both cases, since it is not written to the saved
        // state.
        customFieldIndex = getIntent().getIntExtra("custom_field_index", -1);
        if (customFieldIndex == -1
                || song == null
                || customFields == null)
        {
            Log.w(TAG, "Some required parameters were not passed to this activity...finishing.");
            finish();
            return;
        }

        setContentView(R.layout.main_no_background_no_side_drawer);
        setScreenTitle("");

        // On recreation the fragment manager restores the fragment by itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            CustomField customFieldObject =  customFields.get(customFieldIndex);
            AssignCustomPropertiesFragment assignCustomPropertiesFragment = AssignCustomPropertiesFragment.newInstance(customFieldObject, true);
            FragmentTransaction ftActivity = getSupportFragmentManager().beginTransaction();
            ftActivity.replace(R.id.main_container, assignCustomPropertiesFragment, AssignCustomPropertiesFragment.TAG);
            ftActivity.commit();
        }

        // The dialog is built on every creation but is shown only after a failed save, or when the
        // restored flag says it was showing.
        MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(this);
        alertDialogBuilder.setTitle(R.string.unable_to_assign_custom_properties_title)
                .setMessage(getString(R.string.unable_to_assign_custom_properties_note))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.unable_to_assign_custom_properties_positive_label),
                        (dialog, which) -> dismissUnableDialog(dialog, which));
        unableToAssignDialog = alertDialogBuilder.create();

        getEventBus().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The flag is left set here, so onResume shows the dialog again.
        if (unableToAssignDialog.isShowing()) {
            unableToAssignDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (unableToAssignDialogShowing) {
            unableToAssignDialog.show();
        }
    }

    @Subscribe
    public void onSaveAssignedCustomProperties(SaveAssignedCustomProperties event) {
        CustomField customField = event.customField;
        for (CustomField c : customFields) {
            if (c.getId() == customField.getId()) {
                c.setOptions(customField.getOptions());
                break;
            }
        }

        // Collect every selected option of every field as a property of the song
        List<Property> assignedPropertiesToSave = new ArrayList<>();
        // For example, field 3 with options 7 and 8 selected and field 5 with option 9 selected
        // give three properties, (3,7), (3,8) and (5,9), each carrying the song's id and the item
        // type "song"; unselected options add nothing.
        for(CustomField customField2 : customFields) {
            for(Option option : customField2.getOptions()) {
                if(option.isSelected()) {
                    Property property = new Property();
                    property.setItemId(song.getId());
                    property.setItemType("song");
                    property.setFieldId(customField2.getId());
                    property.setOptionId(option.getId());
                    assignedPropertiesToSave.add(property);
                }
            }
        }
        // Replaces whatever properties the song held before, so a field with no selected option
        // ends with no properties.
        song.setProperties(assignedPropertiesToSave);
        // restartLoader starts a new loader on each save even when loader 0 already exists; the
        // song with its new properties is read in onCreateLoader.
        LoaderManager.getInstance(this).restartLoader(0, null, assignTagsLoaderCallbacks);
    }

    private void dismissUnableDialog(DialogInterface dialog, int which) {
        // Clearing the flag stops onResume and a recreated activity from reopening the dialog.
        dialog.cancel();
        unableToAssignDialogShowing = false;
    }

    private final LoaderManager.LoaderCallbacks<Integer> assignTagsLoaderCallbacks = new LoaderManager.LoaderCallbacks<Integer>() {
        @Override
        public Loader<Integer> onCreateLoader(int id, Bundle bundle) {
            // The fragment's options menu is hidden while the save runs and shown again in
            // onLoadFinished.
            AssignCustomPropertiesFragment assignCustomPropertiesFragment =
                    (AssignCustomPropertiesFragment)getSupportFragmentManager().findFragmentByTag(AssignCustomPropertiesFragment.TAG);
            if(assignCustomPropertiesFragment != null) {
                assignCustomPropertiesFragment.setHasOptionsMenu(false);
            }
            return new AssignSongTagsLoader(SongAssignCustomPropertiesActivity.this, song, organizationId, songsApi, songsDataHelper);
        }

        @Override
        public void onLoadFinished(Loader<Integer> loader, Integer responseCode) {
            // A null code leaves the screen open with no dialog and no result.
            if (responseCode != null) {
                if (ApiUtils.getInstance().isSuccessCode(responseCode)) {
                    // On success the service helper is asked to reload the song and its scheduled
                    // instances before RESULT_OK is returned to the caller.
                    apiServiceHelper.loadSongAndScheduledInstances(SongAssignCustomPropertiesActivity.this,
                            song.getId(), organizationId,
                            false, false, false, false, true);
                    setResult(RESULT_OK);
                    finish();
                } else {
                    unableToAssignDialog.show();
                    // Setting the flag lets the dialog survive onPause/onResume and recreation
                    // through the saved state.
                    unableToAssignDialogShowing = true;
                }
            }
            AssignCustomPropertiesFragment assignCustomPropertiesFragment =
                    (AssignCustomPropertiesFragment)getSupportFragmentManager().findFragmentByTag(AssignCustomPropertiesFragment.TAG);
            if(assignCustomPropertiesFragment != null) {
                assignCustomPropertiesFragment.setHasOptionsMenu(true);
            }
            // Destroying loader 0 after each result keeps the finished result from being delivered
            // again, for example when the activity is recreated.
            LoaderManager.getInstance(SongAssignCustomPropertiesActivity.this).destroyLoader(0);
        }

        @Override
        public void onLoaderReset(Loader<Integer> loader) {

        }
    };

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onCreateActivity.
        outState.putParcelable("saved_song", song);
        outState.putParcelableArrayList("saved_custom_fields", customFields);
        outState.putBoolean("unable_to_assign_custom_properties_dialog_showing", unableToAssignDialogShowing);
    }

}
