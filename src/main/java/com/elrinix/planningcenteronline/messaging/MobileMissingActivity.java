/*
 * Hosts MobileMissingFragment full screen for a list of people passed in the "people" extra. When
 * the user goes back, it returns the fragment's list to the caller as a RESULT_OK result under the
 * same "people" key. Without that extra the activity finishes at once.
 */
package com.elrinix.planningcenteronline.messaging;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.models.people.Person;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineBaseNonMenuActivity;

import java.util.ArrayList;

public class MobileMissingActivity extends PlanningCenterOnlineBaseNonMenuActivity {

    public static final String TAG = MobileMissingActivity.class.getSimpleName();

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // The list must be passed as a parcelable ArrayList under "people". If it is absent, the
        // activity finishes before any layout is set.
        ArrayList<Person> people = intent.getParcelableArrayListExtra("people");

        if (people == null) {
            Log.w(TAG, "Some required parameters were not passed to this activity...finishing.");
            finish();
            return;
        }

        setContentView(R.layout.main_no_background_no_side_drawer);
        setActionBarTitle("");

        // On recreation the FragmentManager restores the existing fragment. Adding it only on a
        // fresh start keeps a second copy from being stacked over the restored one.
        if (savedInstanceState == null) {
            MobileMissingFragment fragment = MobileMissingFragment.newInstance(people);
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // The tag used here is the one finishWithPeople looks up, so the two must stay the
            // same.
            ft.replace(R.id.main_container, fragment, MobileMissingFragment.TAG);
            ft.commit();
        }
    }

    @Override
    protected void onNavigateBack() {
        // Sends up-navigation through the same path as the back button, so both return the edited
        // list.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // finishWithPeople has already called finish() when it returns true, so the default back
        // handling runs only when no fragment was found and no result was set.
        boolean finishingWithPeople = finishWithPeople();
        if (!finishingWithPeople) {
            super.onBackPressed();
        }
    }

    // Returns the possibly edited people to the caller when the fragment is present
    protected boolean finishWithPeople() {
        // The result holds the fragment's own list, so phone numbers added or changed in the
        // fragment reach the caller.
        boolean finishedWithPeople = false;
        FragmentManager fm = getSupportFragmentManager();
        MobileMissingFragment mobileMissingFragment = (MobileMissingFragment) fm.findFragmentByTag(MobileMissingFragment.TAG);
        if (mobileMissingFragment != null) {
            ArrayList<Person> people = mobileMissingFragment.getPeople();
            Intent result = new Intent();
            result.putParcelableArrayListExtra("people", people);
            setResult(Activity.RESULT_OK, result);
            finish();

            finishedWithPeople = true;

        }

        return finishedWithPeople;
    }

}
