/*
 * Shows the blockout dates fragment for one person in an organization. createIntent packs both ids
 * as extras, and onCreateActivity reads them back and finishes early if either is absent. It adds
 * BlockoutDatesFragment only on first creation, then registers on the bus.
 */
package com.elrinix.planningcenteronline.people.profile.blockoutdates;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentTransaction;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineBaseNonMenuActivity;

public class BlockoutDatesActivity extends PlanningCenterOnlineBaseNonMenuActivity {

    public static final String TAG = BlockoutDatesActivity.class.getSimpleName();

    public static Intent createIntent(Context context, int organizationId, int personId) {
        Intent intent = new Intent(context, BlockoutDatesActivity.class);
        intent.putExtra("organization_id", organizationId);
        intent.putExtra("person_id", personId);
        return intent;
    }

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        setContentView(R.layout.main_no_background_no_side_drawer);
        setTitleText("");
        FragmentTransaction ft;
        BlockoutDatesFragment blockoutDatesFragment;
        // -1 marks a missing extra, so a real id of -1 is also treated as missing and the activity
        // finishes.
        int organizationId = getIntent().getIntExtra("organization_id", -1);
        int personId = getIntent().getIntExtra("person_id", -1);
        if ((organizationId == -1)
                || (personId == -1)) {
            Log.w(TAG, "Some required parameters were not passed to this activity...finishing.");
            finish();
            return;
        }
        // After recreation the fragment manager restores the fragment, and replacing it here would
        // swap in a fresh instance.
        if (savedInstanceState == null) {
            blockoutDatesFragment = BlockoutDatesFragment.newInstance(organizationId, personId, true);
            ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.main_container, blockoutDatesFragment, BlockoutDatesFragment.LOG_TAG);
            ft.commit();
        }
        setTitleResource(R.string.person_blockout_dates_title);
        // Registration comes after the early return, so an activity finished for missing ids never
        // registers.
        getBus().register(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

}
