/*
 * Shows the conflicts of one PlanPerson, received as the plan_person_with_conflicts extra, and
 * lets the user approve scheduling anyway. Approving through the schedule menu item returns that
 * same person as the result with RESULT_OK and finishes, while going up ends without that result.
 * The schedule item is disabled whenever the person has a non-empty background check conflict.
 */
package com.elrinix.planningcenteronline.plans.people.schedule;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.fragment.app.FragmentTransaction;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.models.plans.PlanPerson;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineBaseNonMenuActivity;
import com.elrinix.planningcenteronline.plans.people.planperson.PlanPersonConflictsFragment;

public class SchedulePeopleConflictsActivity extends PlanningCenterOnlineBaseNonMenuActivity {

    public static final String LOG_TAG = SchedulePeopleConflictsActivity.class.getName();

    private PlanPerson planPerson;

    @Override
    protected void initializeScreen(Bundle savedInstanceState) {

        // plan_id is only checked for presence and is not used further here.
        int planId = getIntent().getIntExtra("plan_id", -1);
        planPerson = getIntent().getParcelableExtra("plan_person_with_conflicts");

        if (planId == -1 || planPerson == null) {
            Log.w(LOG_TAG, "Some required parameters were not passed to this activity...finishing.");
            finish();
            return;
        }

        setContentView(R.layout.main_no_background_no_side_drawer);

        setupToolbar("");

        // On recreation the fragment manager restores the conflicts fragment, while planPerson is
        // read again from the intent.
        if (savedInstanceState == null) {
            // No config change, create the fragment
            PlanPersonConflictsFragment planPersonConflictsFragment = PlanPersonConflictsFragment.newInstance(planPerson);
            FragmentTransaction fragmentManager = getSupportFragmentManager().beginTransaction();
            fragmentManager.replace(R.id.main_container, planPersonConflictsFragment);
            fragmentManager.commit();
        }
        getBus().subscribe(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.schedule_people_conflicts, menu);
        return true;
    }

    private void returnPersonWithConflicts() {
        Intent intent = new Intent();
        // Uses the same key the caller sent, which SchedulePeopleActivity reads back in
        // onConflictsResult.
        intent.putExtra("plan_person_with_conflicts", planPerson);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                navigateUp();
                return true;
            case R.id.schedule:
                returnPersonWithConflicts();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem scheduleAnywayMenuItem = menu.findItem(R.id.schedule);
        if (scheduleAnywayMenuItem != null) {
            // Null and empty both count as no background check conflict; any other value blocks
            // approval.
            if (planPerson.getBackgroundCheckConflict() == null || planPerson.getBackgroundCheckConflict().equals("")) {
                scheduleAnywayMenuItem.setEnabled(true);
            } else {
                scheduleAnywayMenuItem.setEnabled(false);
            }
        }
        return true;
    }
}
