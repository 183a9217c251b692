/*
 * Hosts SignupFragment for one signup position and returns the user's selected signup sheet id to
 * the calling activity. createIntent packs the parameters as extras, and onSetupContent checks
 * them before building the screen. The activity then subscribes to the event bus. When a
 * SelectSignupPositionEvent arrives, it sets RESULT_OK with the sheet id and finishes. Callers
 * read that id with getResultSignupSheetId.
 */
package com.elrinix.planningcenteronline.plans.signupsheets;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentTransaction;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.plans.PlansApi;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineBaseNonMenuActivity;
import com.elrinix.planningcenteronline.plans.signupsheets.events.SelectSignupPositionEvent;

import com.squareup.otto.Subscribe;

public class SignupActivity extends PlanningCenterOnlineBaseNonMenuActivity {

    public static final String                TAG = "SignupActivity";

    /**
     * Taken from the shared ApiFactory instance when the activity is constructed.
     */
    protected PlansApi plansApi = ApiFactory.getInstance().getPlansApi();


    public static Intent createIntent(Context context, String ministryName, String position, String key, int personId,
                                      int availableSignupId, String signupSheetIdKey) {
        Intent intent = new Intent(context, SignupActivity.class);
        intent.putExtra("title", ministryName);
        intent.putExtra("position", position);
        intent.putExtra("category", key);
        intent.putExtra("person_id", personId);
        intent.putExtra("available_signup_id", availableSignupId);
        intent.putExtra("signup_sheet_id_key", signupSheetIdKey);
        return intent;
    }

    @Override
    protected void onSetupContent(Bundle savedInstanceState) {

        String ministryName = getIntent().getStringExtra("title");
        String position = getIntent().getStringExtra("position");
        String key = getIntent().getStringExtra("category");
        int personId = getIntent().getIntExtra("person_id", -1);
        int availableSignupId = getIntent().getIntExtra("available_signup_id", -1);
        String signupSheetIdKey = getIntent().getStringExtra("signup_sheet_id_key");

        // Only the two int ids are checked, because -1 is their missing-extra default; the string
        // extras may be null and are passed on as they are.
        if (personId == -1 || availableSignupId == -1) {
            Log.w(TAG, "Some required parameters were not passed to this activity...finishing.");
            finish();
            return;
        }

        // The layout is set only after validation, so an activity that finishes early never
        // inflates it.
        setContentView(R.layout.main_no_background_no_side_drawer);

        setToolbarTitle("");

        // On recreation the fragment manager restores SignupFragment, so it is added only on first
        // creation.
        if (savedInstanceState == null) {
            SignupFragment fragment = SignupFragment.newInstance(ministryName, position, key, personId,
                    availableSignupId, signupSheetIdKey);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // replace rather than add ensures main_container holds just this fragment.
            transaction.replace(R.id.main_container, fragment, SignupFragment.TAG);

            transaction.commit();

        }

        // Subscribing registers the @Subscribe method below with the bus, so the activity can
        // receive the fragment's selection event.
        getEventBus().subscribe(this);
    }


    @Subscribe
    public void onSelectSignupPositionEvent(SelectSignupPositionEvent event) {
        Intent result = new Intent();
        // The same key is read back by getResultSignupSheetId.
        result.putExtra("result_signup_sheet_id", event.signupSheetId);
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Pass the data intent from the caller's result callback; this returns null when no sheet id
     * was set.
     */
    public static String getResultSignupSheetId(Intent data) {
        return data.getStringExtra("result_signup_sheet_id");
    }

}
