/*
 * Edits one custom field of a person, then saves the person's full set of selected options. It
 * takes the person, all of their custom fields and the index of the field to edit, and shows an
 * AssignCustomPropertiesFragment for that field. Each SaveAssignedCustomProperties event merges
 * the edited options into the field list, rebuilds the person's properties from every selected
 * option, and runs an AssignPersonTagsLoader. Success starts a person sync and finishes with
 * RESULT_OK. Failure shows a non-cancelable dialog that stays visible across pause and recreation.
 */
package com.elrinix.planningcenteronline.people.profile.customproperties;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiServiceHelper;
import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.api.people.PeopleApi;
import com.elrinix.pco.content.people.loaders.AssignPersonTagsLoader;
import com.elrinix.pco.models.people.Person;
import com.elrinix.pco.models.properties.CustomField;
import com.elrinix.pco.models.properties.Option;
import com.elrinix.pco.models.properties.Property;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineBaseNonMenuActivity;
import com.elrinix.planningcenteronline.customproperties.AssignCustomPropertiesFragment;
import com.elrinix.planningcenteronline.customproperties.events.SaveAssignedCustomProperties;

import java.util.ArrayList;
import java.util.List;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import com.squareup.otto.Subscribe;

public class PersonAssignCustomPropertiesActivity extends PlanningCenterOnlineBaseNonMenuActivity {

    public static final String TAG = "PersonAssignCustomPropertiesActivity";

    private Person person;
    private ArrayList<CustomField> customFields;
    private int customFieldIndex = -1;
    private AlertDialog unableDialog;
    /**
     * Whether the failure dialog should be visible. It is kept apart from the dialog because the
     * dialog is dismissed in onPause and rebuilt on each create.
     */
    private boolean dialogShowing;

    protected PeopleApi peopleApi = ApiFactory.getInstance().getPeopleApi();
    protected ApiServiceHelper serviceHelper = ApiFactory.getInstance().getServiceHelper();

    /**
     * The person and the fields travel as Parcelable extras; the index picks which field gets
     * edited.
     */
    public static Intent createIntent(Context context, Person person, ArrayList<CustomField> customFields, int customFieldIndex) {
        Intent intent = new Intent(context, PersonAssignCustomPropertiesActivity.class);
        intent.putExtra("person", person);
        intent.putParcelableArrayListExtra("custom_fields", customFields);
        intent.putExtra("custom_field_index", customFieldIndex);
        return intent;
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        // A fresh start reads the intent; a recreated activity reads its own saved copies, which
        // include options already merged from earlier saves.
        if (savedInstanceState == null) {
            person = getIntent().getParcelableExtra("person");
            customFields = getIntent().getParcelableArrayListExtra("custom_fields");
            dialogShowing = false;
        } else {
            person = savedInstanceState.getParcelable("saved_person");
            customFields = savedInstanceState.getParcelableArrayList("saved_custom_fields");
            dialogShowing = savedInstanceState.getBoolean("unable_to_assign_custom_properties_dialog_showing");
        }

        // The index always comes from the intent, which stays the same across recreation, and is
        // -1 when absent.
        customFieldIndex = getIntent().getIntExtra("custom_field_index", -1);

        // Any missing input ends the activity before the layout, the dialog or the bus
        // registration is set up.
        if (customFieldIndex == -1 || person == null || customFields == null) {
            Log.w(TAG, "Some required parameters were not passed to this activity...finishing.");
            finish();
            return;
        }

        setContentView(R.layout.main_no_background_no_side_drawer);

        setToolbarTitle("");

        // Only a fresh start adds the fragment; after recreation the fragment manager restores it
        // under the same tag.
        if (savedInstanceState == null) {
            AssignCustomPropertiesFragment frag = AssignCustomPropertiesFragment.newInstance(customFields.get(customFieldIndex), true);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.main_container, frag, AssignCustomPropertiesFragment.TAG);
            ft.commit();
        }

        // The dialog is built on every create but shown only after a failed save, or on resume
        // while dialogShowing is true; its button clears that flag.
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setTitle(R.string.unable_to_assign_custom_properties_title)
                .setMessage(getString(R.string.unable_to_assign_custom_properties_note))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.unable_to_assign_custom_properties_positive_label),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                dialogShowing = false;
                            }
                        });
        unableDialog = builder.create();

        getBus().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismissed on pause without touching dialogShowing, so onResume shows it again.
        if (unableDialog.isShowing()) {
            unableDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (dialogShowing) {
            unableDialog.show();
        }
    }

    @Subscribe
    public void onSaveAssignedCustomProperties(SaveAssignedCustomProperties event) {

        // update the custom fields displayed
        for (CustomField customField : customFields) {
            if (customField.getId() == event.customField.getId()) {
                customField.setOptions(event.customField.getOptions());
                break;
            }
        }

        // update the person
        List<Property> properties = new ArrayList<>();
        // Example: field 7 with option 11 selected and option 12 not, plus field 8 with option 21
        // selected, give two properties: (person, 7, 11) and (person, 8, 21). Fields with null
        // options add nothing.
        for (CustomField customField : customFields) {
            if (customField.getOptions() == null) {
                continue;
            }
            for (Option option : customField.getOptions()) {
                if (option.isSelected()) {
                    Property property = new Property();
                    property.setItemId(person.getId());
                    property.setItemType("person");
                    property.setFieldId(customField.getId());
                    property.setOptionId(option.getId());
                    properties.add(property);
                }
            }
        }
        // The rebuilt list replaces all of the person's properties, so options deselected in any
        // field drop out of what is saved.
        person.setProperties(properties);
        // restartLoader runs a new save for every event instead of reusing an earlier result.
        LoaderManager.getInstance(this).restartLoader(0, null, assignTagsCallbacks);
    }

    private LoaderManager.LoaderCallbacks<Integer> assignTagsCallbacks = new LoaderManager.LoaderCallbacks<Integer>() {
        @Override
        public Loader<Integer> onCreateLoader(int id, Bundle args) {
            // Hides the fragment's menu while the save runs, so its actions are unavailable until
            // onLoadFinished turns them back on.
            Fragment custom = (AssignCustomPropertiesFragment) getSupportFragmentManager().findFragmentByTag(AssignCustomPropertiesFragment.TAG);
            if (custom != null) {
                custom.setHasOptionsMenu(false);
            }
            return new AssignPersonTagsLoader(PersonAssignCustomPropertiesActivity.this, person, peopleApi, peopleDataHelper, organizationDataHelper);
        }

        @Override
        public void onLoadFinished(Loader<Integer> loader, Integer result) {
            // A null result neither finishes nor shows the dialog; the menu is still restored and
            // the loader destroyed.
            if (result != null) {
                // The result is judged by ApiUtils.isSuccessCode; on success the person is synced,
                // RESULT_OK is set and the activity closes.
                if (ApiUtils.getInstance().isSuccessCode(result)) {
                    serviceHelper.startPersonSync(PersonAssignCustomPropertiesActivity.this, person.getId(), organizationId, false, false, false, true);
                    setResult(RESULT_OK);
                    finish();
                } else {
                    unableDialog.show();
                    dialogShowing = true;
                }
            }
            AssignCustomPropertiesFragment custom = (AssignCustomPropertiesFragment) getSupportFragmentManager().findFragmentByTag(AssignCustomPropertiesFragment.TAG);
            if (custom != null) {
                custom.setHasOptionsMenu(true);
            }
            // Destroying loader 0 after handling keeps this result from being delivered again; the
            // next save restarts it.
            LoaderManager.getInstance(PersonAssignCustomPropertiesActivity.this).destroyLoader(0);
        }

        @Override
        public void onLoaderReset(Loader<Integer> arg0) {
        }

    };

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the person, the field list with any merged edits, and the dialog flag for
        // onCreateContent to read back.
        outState.putParcelable("saved_person", person);
        outState.putParcelableArrayList("saved_custom_fields", customFields);
        outState.putBoolean("unable_to_assign_custom_properties_dialog_showing", dialogShowing);
    }


}
