/*
 * Hosts a person's schedule screen and returns the plan the user picks to the caller. Both ids
 * must arrive as intent extras, or the activity finishes at once. Otherwise it adds a
 * ScheduleFragment on first creation and listens on the bus for a plan selection.
 */
package com.elrinix.planningcenteronline.people.profile.schedule;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentTransaction;

import com.elrinix.PlanningCenter.R;
import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineBaseNonMenuActivity;
import com.elrinix.planningcenteronline.people.events.PersonSchedulePlanSelectedEvent;

import com.squareup.otto.Subscribe;

public class ScheduleActivity extends PlanningCenterOnlineBaseNonMenuActivity {

  public static final String TAG = "ScheduleActivity";

  @Override
  protected void setUpContent(Bundle savedInstanceState) {
    setContentView(R.layout.main_no_background);

    setTitle("");

    Intent intent = getIntent();
    // -1 marks a missing extra; if either is missing, the activity ends before adding a fragment
    // or registering on the bus.
    int organizationId = intent.getIntExtra("organization_id", -1);
    int personId = intent.getIntExtra("person_id", -1);

    if (organizationId == -1 || personId == -1) {
      Log.w(TAG, "Some required parameters were not passed to this activity...finishing.");
      finish();
      return;
    }

    // On recreation the fragment manager restores the fragment, so it is added only on a fresh
    // start.
    if (savedInstanceState == null) {
      ScheduleFragment f = ScheduleFragment.newInstance(organizationId, personId, true, true, true, true);
      FragmentTransaction fm =  getSupportFragmentManager().beginTransaction();
      fm.replace(R.id.main_container, f, ScheduleFragment.FRAGMENT_TAG);
      fm.commit();
    }

    setTitleResource(R.string.person_schedule_title);

    getBus().register(this);
  }


  @Subscribe
  public void onPersonSchedulePlanSelected(PersonSchedulePlanSelectedEvent event) {
    Intent intent = new Intent();
    intent.putExtra("organization_id", event.organizationId);
    intent.putExtra("service_type_id", event.serviceTypeId);
    intent.putExtra("plan_id", event.planId);
    setResult(2, intent);
    finish();
  }


  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
  }

}
