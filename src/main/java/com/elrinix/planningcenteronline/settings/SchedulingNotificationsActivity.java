/*
 * Shows the scheduling-notification settings dialog, stores the user's choice, and carries a
 * text-notification disable request across recreation. On first creation it shows the dialog. The
 * dialog's callbacks save the push flag through PushNotificationUtils, dismiss the dialog and
 * finish. The flag updatingPerson and the person are saved only while a
 * DisableTextNotificationsLoader run is marked in progress. On recreation they are read back, the
 * progress view is shown, and loader 0 is reattached with the person so its result still arrives.
 * When the loader finishes, the activity sets RESULT_OK on a successful response or result code 1
 * otherwise, then finishes.
 */
package com.elrinix.planningcenteronline.settings;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiResponseWrapper;
import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.api.people.PeopleApi;
import com.elrinix.pco.content.organization.OrganizationDataHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.elrinix.pco.content.people.loaders.DisableTextNotificationsLoader;
import com.elrinix.pco.models.people.Person;
import com.elrinix.planningcenteronline.pushnotifications.PushNotificationUtils;

public class SchedulingNotificationsActivity extends AppCompatActivity
        implements SchedulingNotificationsDialogFragment.SchedulingNotificationsDialogListener {

    /**
     * The person whose text notifications the loader updates. It is set in onCreateLoader and
     * restored from saved state.
     */
    private Person person;

    /**
     * Becomes true in onCreateLoader and is never reset here. It controls both the saving of state
     * and the reattaching of the loader.
     */
    private boolean updatingPerson = false;

    /**
     * These dependencies come from shared factory instances when the activity is constructed and
     * are handed to the loader unchanged.
     */
    protected PeopleApi peopleApi = ApiFactory.getInstance().getPeopleApi();
    protected PeopleDataHelper peopleDataHelper = PeopleDataHelperFactory.getInstance().getPeopleDataHelper();
    protected OrganizationDataHelper organizationDataHelper =
            OrganizationDataHelperFactory.getInstance().getOrganizationDataHelper();



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_scheduling_notifications);

        if (savedInstanceState == null) {
            SchedulingNotificationsDialogFragment dialog = SchedulingNotificationsDialogFragment.newInstance();
            dialog.show(
                    getSupportFragmentManager(),
                    SchedulingNotificationsDialogFragment.fragmentTag
            );
        } else {
            // The keys are missing when no update was in progress. getBoolean then returns false
            // and getParcelable returns null, so the block below is skipped.
            updatingPerson = savedInstanceState.getBoolean("saved_updating_person");
            person = savedInstanceState.getParcelable("saved_person");
            if (updatingPerson) {
                findViewById(R.id.updating_person_progress).setVisibility(View.VISIBLE);
                Bundle args = new Bundle();
                args.putParcelable("person", person);
                // If a loader with id 0 survived the configuration change, initLoader reattaches
                // to it instead of sending a new request; the args are used only when a loader
                // must be created.
                LoaderManager.getInstance(this).initLoader(
                        0,
                        args,
                        disableNotificationsLoaderCallbacks
                );
            }
        }

    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // person is only needed if an text notifications disable update is in progress
        if (updatingPerson) {
            outState.putBoolean("saved_updating_person", updatingPerson);
            outState.putParcelable("saved_person", person);
        }
    }

    @Override
    public void onDisableSelected() {
        PushNotificationUtils.setSchedulingNotificationsEnabled(this, false);
        dismissDialog();
        finish();
    }

    @Override
    public void onEnableSelected(Person person) {
        // The flag is stored whatever the person is, and the person passed in can be null if the
        // dialog's fetch had not delivered one.
        PushNotificationUtils.setSchedulingNotificationsEnabled(this, true);
        dismissDialog();
        finish();
        if (person != null && person.hasTextSchedulingNotificationsEnabled()) {
            finish();
        } else {
            finish();
        }
    }

    /**
     * Dismisses the dialog that is currently in the
     * fragment manager
     */
    public void dismissDialog() {

        FragmentManager fm = getSupportFragmentManager();
        Fragment dialogInFragmentManager =
                fm.findFragmentByTag(SchedulingNotificationsDialogFragment.fragmentTag);
        if (dialogInFragmentManager != null) {
            ((DialogFragment) dialogInFragmentManager).dismiss();
        }
    }

    /**
     * Runs DisableTextNotificationsLoader and turns its ApiResponseWrapper into the activity
     * result.
     */
    private final LoaderManager.LoaderCallbacks<ApiResponseWrapper> disableNotificationsLoaderCallbacks =
            new LoaderManager.LoaderCallbacks<ApiResponseWrapper>() {

                @Override
                public Loader<ApiResponseWrapper> onCreateLoader(int id, Bundle args) {
                    // The progress view, person and updatingPerson are set here so that either
                    // creation path leaves the state that onSaveInstanceState persists.
                    findViewById(R.id.updating_person_progress).setVisibility(View.VISIBLE);
                    Person person = args.getParcelable("person");
                    SchedulingNotificationsActivity.this.person = person;
                    updatingPerson = true;
                    return new DisableTextNotificationsLoader(
                            SchedulingNotificationsActivity.this,
                            person,
                            peopleApi,
                            peopleDataHelper,
                            organizationDataHelper
                    );
                }

                @Override
                public void onLoadFinished(Loader<ApiResponseWrapper> loader, ApiResponseWrapper result) {
                    // A null result is handled like a failure wrapper: result code 1, then finish.
                    // Only a wrapper for which isSuccessWrapper returns true gives RESULT_OK.
                    if (result != null) {
                        if (ApiUtils.getInstance().isSuccessWrapper(result)) {
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            setResult(1);
                            finish();
                        }
                    } else {
                        setResult(1);
                        finish();
                    }
                }

                @Override
                public void onLoaderReset(Loader<ApiResponseWrapper> loader) {
                }

            };
}
