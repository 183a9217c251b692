/*
 * Lets the user pick options for one custom field of an arrangement and then saves the
 * arrangement's full set of selected properties. The arrangement and the list of custom fields
 * come from the intent on first start and from saved state after recreation. The field index
 * always comes from the intent. A save event rebuilds the arrangement's property list from every
 * selected option across all fields. It then restarts a loader that submits the arrangement and
 * returns an Integer status. On success the arrangement is reloaded, the result is set to OK and
 * the activity finishes. A missing or failing status shows a non-cancelable dialog, and a flag
 * keeps that dialog visible across pause and recreation until the user confirms it.
 */
package com.elrinix.planningcenteronline.songs.arrangements;

import android.app.Activity;
import com.elrinix.pco.api.ApiServiceHelper;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.app.LoaderManager.LoaderCallbacks;
import androidx.loader.content.Loader;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.api.songs.SongsApi;
import com.elrinix.pco.content.songs.ArrangementsDataHelper;
import com.elrinix.pco.content.songs.SongsDataHelperFactory;
import com.elrinix.pco.content.songs.loaders.AssignArrangementTagsLoader;
import com.elrinix.pco.models.properties.CustomField;
import com.elrinix.pco.models.properties.Option;
import com.elrinix.pco.models.properties.Property;
import com.elrinix.pco.models.songs.Arrangement;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineBaseNonMenuActivity;
import com.elrinix.planningcenteronline.customproperties.AssignCustomPropertiesFragment;
import com.elrinix.planningcenteronline.customproperties.events.SaveAssignedCustomProperties;

import java.util.ArrayList;
import java.util.List;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import com.squareup.otto.Subscribe;

public class ArrangementAssignCustomPropertiesActivity extends PlanningCenterOnlineBaseNonMenuActivity {

    public static final String TAG = "ArrangementAssignCustomPropertiesActivity";

    private Arrangement arrangement;
    private ArrayList<CustomField> customFields;
    /**
     * -1 is the "not passed" marker that onCreateContent checks before doing any work.
     */
    private int customFieldIndex = -1;

    private AlertDialog unableToAssignDialog;
    /**
     * The flag is separate from unableToAssignDialog.isShowing() because onPause dismisses the
     * dialog. This flag lets onResume and the saved state bring it back.
     */
    private boolean unableDialogShowing;

    protected SongsApi songsApi;
    protected ApiServiceHelper apiServiceHelper = ApiFactory.getInstance().getServiceHelper();

    protected ArrangementsDataHelper arrangementsDataHelper;

    public ArrangementAssignCustomPropertiesActivity() {
        songsApi = ApiFactory.getInstance().getSongsApi();
        arrangementsDataHelper = SongsDataHelperFactory.getInstance().getArrangementsDataHelper();
    }

    /**
     * Clearing the flag is what stops onResume and a recreated activity from showing the dialog
     * again.
     */
    private void onUnableDialogPositive(DialogInterface dialog, int which) {
        dialog.cancel();
        unableDialogShowing = false;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        // On a fresh start the values come from the intent. On restore the saved copies are used,
        // because they carry option selections and properties changed by earlier save events in
        // this session.
        if (savedInstanceState == null) {
            arrangement = getIntent().getParcelableExtra("arrangement");
            customFields = getIntent().getParcelableArrayListExtra("custom_fields");
            unableDialogShowing = false;
        } else {
            arrangement = savedInstanceState.getParcelable("saved_arrangement");
            customFields = savedInstanceState.getParcelableArrayList("saved_custom_fields");
            unableDialogShowing = savedInstanceState.getBoolean("unable_to_assign_custom_properties_dialog_showing");
        }
        // The index is not written to saved state, so it is always re-read from the intent.
        customFieldIndex = getIntent().getIntExtra("custom_field_index", -1);

        // If any required input is absent the activity finishes before inflating a layout. For
        // example, an intent without "custom_field_index" gives the default -1 and ends here.
        if (customFieldIndex == -1 || arrangement == null || customFields == null) {
            Log.w(TAG, "Some required parameters were not passed to this activity...finishing.");
            finish();
            return;
        }

        setContentView(R.layout.main_no_background_no_side_drawer);
        setActionBarTitle("");

        // On recreation the fragment manager restores the fragment tagged
        // AssignCustomPropertiesFragment.TAG. Adding it again would stack a second copy.
        if (savedInstanceState == null) {
            AssignCustomPropertiesFragment newFragment = AssignCustomPropertiesFragment.newInstance(customFields.get(customFieldIndex), true);
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.main_container, newFragment, AssignCustomPropertiesFragment.TAG);
            ft.commit();
        }

        // The dialog is built on every create, but it is shown only when the restored flag is set
        // or when the loader reports a failure.
        MaterialAlertDialogBuilder unableToAssignDialogBuilder = new MaterialAlertDialogBuilder(
                this);

        unableToAssignDialogBuilder.setTitle(R.string.unable_to_assign_custom_properties_title).
                setMessage(getString(R.string.unable_to_assign_custom_properties_note)).
                setCancelable(false).
                setPositiveButton(getString(R.string.unable_to_assign_custom_properties_positive_label),
                        (dialog, which) -> onUnableDialogPositive(dialog, which));
        unableToAssignDialog = unableToAssignDialogBuilder.create();

        // Registration lets onSaveAssignedCustomProperties receive SaveAssignedCustomProperties
        // events posted on the scoped bus.
        getScopedBus().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The dialog is dismissed while paused, but unableDialogShowing is left unchanged so
        // onResume shows it again.
        if (unableToAssignDialog.isShowing()) {
            unableToAssignDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (unableDialogShowing) {
            unableToAssignDialog.show();
        }
    }

    /**
     * The incoming field's options are copied into the local field with the same id. Properties
     * are then rebuilt from all fields, not only the edited one. For example, with field A having
     * options 1 and 2 selected and field B having none, two Property entries are built, both with
     * A's field id.
     */
    @SuppressWarnings("unused")
    @Subscribe
    public void onSaveAssignedCustomProperties(SaveAssignedCustomProperties event) {
        // update selected custom field data
        for (CustomField customField : customFields) {
            // Ids are compared with == and only the first matching field is updated.
            if (customField.getId() == event.customField.getId()) {
                customField.setOptions(event.customField.getOptions());
                break;
            }
        }
        // update arrangement's properties (which should be saved to API)
        // with selected custom fields
        List<Property> properties = new ArrayList<>();
        // Each selected option of each field gives one Property. Fields with no selection
        // contribute nothing, so the new list fully replaces the previous properties.
        for (CustomField customField : customFields) {
            for (Option option : customField.getOptions()) {
                if (option.isSelected()) {
                    Property property = new Property();
                    property.setItemId(arrangement.getId());
                    property.setItemType("arrangement");
                    property.setFieldId(customField.getId());
                    property.setOptionId(option.getId());
                    properties.add(property);
                }
            }
        }
        arrangement.setProperties(properties);

        LoaderManager lm = LoaderManager.getInstance(this);
        // restartLoader drops any earlier loader with id 0, so each save submits the arrangement
        // as it is now.
        lm.restartLoader(0, null, loaderCallbacks);
    }

    /**
     * The main {@link LoaderCallbacks} for this activity
     */
    private final LoaderCallbacks<Integer> loaderCallbacks = new LoaderCallbacks<Integer>() {

        // The fragment's options menu is hidden so another save cannot start while this loader
        // runs. onLoadFinished turns it back on.
        @Override
        public Loader<Integer> onCreateLoader(int id, Bundle args) {
            // disable options menu while saving
            Fragment c = getSupportFragmentManager().findFragmentByTag(AssignCustomPropertiesFragment.TAG);
            if (c != null) {
                ((AssignCustomPropertiesFragment) c).setHasOptionsMenu(false);
            }

            // The loader receives the arrangement with the rebuilt properties and reports an
            // Integer status code.
            return new AssignArrangementTagsLoader(ArrangementAssignCustomPropertiesActivity.this, arrangement, songsApi, arrangementsDataHelper);

        }

        // A null status and a non-success code are handled the same way: the dialog is shown and
        // the flag is set so the dialog survives pause and recreation. Only a success code reloads
        // the arrangement and its scheduled instances, sets RESULT_OK and finishes.
        @Override
        public void onLoadFinished(Loader<Integer> loader, Integer statusCode) {

            // handle success/error

            if (statusCode != null) {
                // On success, the arrangement and its scheduled instances are loaded before the
                // result is set.
                if (ApiUtils.getInstance().isSuccessCode(statusCode)) {
                    // on success, load the arrangement and its scheduled instances
                    apiServiceHelper.loadArrangementAndScheduledInstances(ArrangementAssignCustomPropertiesActivity.this, arrangement.getSongId(), arrangement.getId(), false, false, true);
                    // on success, set result ok and finish
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    // on error, show the unable to assign dialog
                    unableToAssignDialog.show();
                    unableDialogShowing = true;
                }
            } else {
                // no status, show the unable to assign dialog
                unableToAssignDialog.show();
                unableDialogShowing = true;
            }
            // The menu is re-enabled in every outcome, so the user can retry after a failure.
            Fragment c = getSupportFragmentManager().findFragmentByTag(AssignCustomPropertiesFragment.TAG);
            if (c != null) {
                ((AssignCustomPropertiesFragment) c).setHasOptionsMenu(true);
            }
            // Destroying loader 0 keeps its finished result from being delivered to this callback
            // again.
            LoaderManager.getInstance(ArrangementAssignCustomPropertiesActivity.this).destroyLoader(0);

        }

        @Override
        public void onLoaderReset(Loader<Integer> loader) {
            // do nothing
        }
    };

    //
    // Persist changes to instance data
    //

    @Override
    protected void onSaveInstanceState(Bundle outstate) {
        // The arrangement, the fields with their current selections, and the dialog flag are
        // saved. The field index is not saved because it is re-read from the intent.
        super.onSaveInstanceState(outstate);
        outstate.putParcelable("saved_arrangement", arrangement);
        outstate.putParcelableArrayList("saved_custom_fields", customFields);
        outstate.putBoolean("unable_to_assign_custom_properties_dialog_showing", unableDialogShowing);
    }

}
