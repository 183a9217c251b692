/*
 * Lets the user pick one person as a message recipient and returns that person to the caller as a
 * RESULT_OK result under the "person" extra. The hosted AddMessageRecipientFragment shows the list
 * and posts an AddMessageRecipientSelectedEvent on the scoped bus, which this activity receives
 * once it has registered in initContent. When contact data was requested, the selection first runs
 * an OnlinePersonContactDataLoader (loader id 0) and finishes only when that load succeeds. The
 * loading flag and the selected person are saved across recreation so that a load in progress can
 * be picked up again.
 */
package com.elrinix.planningcenteronline.messaging;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.utils.UserAlertUtils;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.people.PeopleApi;
import com.elrinix.pco.content.people.loaders.OnlinePersonContactDataLoader;
import com.elrinix.pco.models.people.ContactData;
import com.elrinix.pco.models.people.Person;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineBaseNonMenuActivity;
import com.elrinix.planningcenteronline.messaging.events.AddMessageRecipientSelectedEvent;

import java.util.ArrayList;

import com.squareup.otto.Subscribe;

public class AddMessageRecipientActivity extends PlanningCenterOnlineBaseNonMenuActivity {

    public static final String TAG = "AddMessageRecipientActivity";

    /**
     * Packs the extras that initContent reads back; an organizationId of -1 makes the activity
     * finish at once, and the exclude list and refresh flag go straight on to the fragment.
     */
    public static Intent createIntent(Context context, int organizationId, ArrayList<Integer> peopleIdsToExclude, boolean includePersonContactData, boolean refreshPeopleFromServer) {
        Intent intent = new Intent(context, AddMessageRecipientActivity.class);
        intent.putExtra("organization_id", organizationId);
        intent.putIntegerArrayListExtra("people_ids_to_exclude", peopleIdsToExclude);
        intent.putExtra("include_person_contact_data", includePersonContactData);
        intent.putExtra("refresh_people", refreshPeopleFromServer);
        return intent;
    }

    @BindView(R.id.main_content_loading_indicator)
    protected View loadingIndicator;

    /**
     * Decides whether a selection fetches contact data before finishing or finishes at once.
     */
    private boolean includePersonContactData;
    /**
     * Kept in step with the loading indicator by setLoadingVisible and saved, so a recreated
     * activity knows to reattach loader 0.
     */
    private boolean loadingPerson;
    /**
     * Set from the bus event; onCreateLoader reads its id, so it must be non-null before loader 0
     * starts.
     */
    private Person selectedPerson;

    protected PeopleApi peopleApi = ApiFactory.getInstance().getPeopleApi();

    @Override
    protected void initContent(Bundle savedInstanceState) {
        organizationId = getIntent().getIntExtra("organization_id", -1);
        ArrayList<Integer> peopleIdsToExclude = getIntent().getIntegerArrayListExtra("people_ids_to_exclude");
        includePersonContactData = getIntent().getBooleanExtra("include_person_contact_data", false);
       boolean refreshPeople = getIntent().getBooleanExtra("refresh_people", false);

        // -1 is the default for a missing extra; returning here skips the layout, the binding and
        // the bus registration.
        if (organizationId == -1) {
            Log.w(TAG, "Some required parameters were not passed to this activity...finishing.");
            finish();
            return;
        }

        setContentView(R.layout.main_no_background_no_side_drawer);

        setActionBarTitle("");

        // Must follow setContentView, because the loading indicator is looked up in the inflated
        // layout.
        ButterKnife.bind(this);

        // The fragment is added only on first creation, because on recreation the FragmentManager
        // restores it and a second replace would rebuild it; the saved selection state is read
        // back instead.
        if (savedInstanceState == null) {
            AddMessageRecipientFragment addMessageRecipientFragment = AddMessageRecipientFragment.newInstance(organizationId, peopleIdsToExclude, refreshPeople);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.main_container, addMessageRecipientFragment, AddMessageRecipientFragment.TAG);
            fragmentTransaction.commit();
        } else {
            loadingPerson = savedInstanceState.getBoolean("saved_loading_person");
            selectedPerson = savedInstanceState.getParcelable("saved_selected_person");
        }
        // initLoader with id 0 reconnects to the loader the LoaderManager kept, or starts a new
        // one for the restored selectedPerson.
        if (loadingPerson) {
            setLoadingVisible(true);
            LoaderManager.getInstance(this).initLoader(0, null, contactDataLoaderCallbacks);
        }

        // Without this registration the fragment's selection events would never reach
        // onAddMessageRecipientSelected.
        getScopedBus().register(this);
    }

    private final LoaderManager.LoaderCallbacks<ContactData> contactDataLoaderCallbacks = new LoaderManager.LoaderCallbacks<ContactData>() {
        @Override
        public Loader<ContactData> onCreateLoader(int id, Bundle args) {
            setLoadingVisible(true);
            // Uses the person chosen in the latest selection event.
            return new OnlinePersonContactDataLoader(AddMessageRecipientActivity.this, selectedPerson.getId(), peopleApi);
        }

        @Override
        public void onLoadFinished(Loader<ContactData> loader, ContactData contactData) {
            setLoadingVisible(false);
            // A null result leaves the activity open with an alert, so the user can choose another
            // person.
            if (contactData != null) {
                selectedPerson.setContactData(contactData);
                finishWithSelectedPerson();
            } else {
                UserAlertUtils.showAlert(AddMessageRecipientActivity.this, getString(R.string.message_add_recipient_no_person_contact_data_error_text), null);
            }
            // Destroying loader 0 makes the next selection's initLoader create a new loader for
            // the new person instead of handing back this cached result.
            LoaderManager.getInstance(AddMessageRecipientActivity.this).destroyLoader(0);
        }

        @Override
        public void onLoaderReset(Loader<ContactData> loader) {
            // no-op
        }
    };

    /**
     * Called through the Otto bus with the person the fragment's row click posted.
     */
    @Subscribe
    public void onAddMessageRecipientSelected(AddMessageRecipientSelectedEvent event) {
        selectedPerson = event.person;
        if (includePersonContactData) {
            LoaderManager.getInstance(this).initLoader(0, null, contactDataLoaderCallbacks);
        } else {
            finishWithSelectedPerson();
        }
    }

    @Override
    public void onBackPressed() {
        // An open search in the fragment takes the back press first; only when none is active does
        // the activity handle it.
        boolean handledBackPress = handleBackPress();
        if (!handledBackPress) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("saved_loading_person", loadingPerson);
        outState.putParcelable("saved_selected_person", selectedPerson);
    }
    /**
     * Returns true only when the fragment is present and closeSearch cancelled an active search.
     */
    protected boolean handleBackPress() {
        AddMessageRecipientFragment addMessageRecipientFragment = (AddMessageRecipientFragment)getSupportFragmentManager().findFragmentByTag(AddMessageRecipientFragment.TAG);
        return addMessageRecipientFragment != null ? addMessageRecipientFragment.closeSearch() : false;
    }

    protected void finishWithSelectedPerson() {
        Intent data = new Intent();
        // The person carries the contact data only when it was loaded through the loader path.
        data.putExtra("person", selectedPerson);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * Updates the flag together with the view, so the saved state always matches what the user
     * sees.
     */
    protected void setLoadingVisible(boolean visible) {
        loadingPerson = visible;
        if (visible) {
            loadingIndicator.setVisibility(View.VISIBLE);
        } else {
            loadingIndicator.setVisibility(View.GONE);
        }
    }

}
