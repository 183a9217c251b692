/*
 * Hosts a PlanTimeFragment built from the intent's extras and finishes when a
 * PlanTimeEditingCompleteEvent arrives on the event bus. The fragment is added only on a fresh
 * start, because after recreation the fragment manager restores it. getFragmentTag returns the
 * same tag that was used when adding the fragment.
 */
package com.elrinix.planningcenteronline.plans.times;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.models.plans.PlanTime;
import com.elrinix.planningcenteronline.plans.PlanDataEditingActivityBase;
import com.elrinix.planningcenteronline.plans.times.events.PlanTimeEditingCompleteEvent;

import com.squareup.otto.Subscribe;

public class PlanTimeActivity extends PlanDataEditingActivityBase {

    @Override
    protected void onInitContent(Bundle savedInstanceState) {
        setContentView(R.layout.main_no_background);
        setTitle("");

        int serviceTypeId = getIntent().getIntExtra("service_type_id", -1);
        int planId = getIntent().getIntExtra("plan_id", -1);
        PlanTime planTime = getIntent().getParcelableExtra("plan_time");
        // The in_edit_mode extra is passed on as the add-time flag. Both boolean extras default to
        // true when absent, and the ids default to -1.
        boolean addTimeModeActivated = getIntent().getBooleanExtra("in_edit_mode", true);
        boolean serviceTimesDisabled = getIntent().getBooleanExtra("service_times_disabled", true);

        if (savedInstanceState == null) {
            PlanTimeFragment planTimeFragment = PlanTimeFragment.newInstance(serviceTypeId, planId, planTime, addTimeModeActivated, serviceTimesDisabled, true);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.main_container, planTimeFragment, PlanTimeFragment.FRAGMENT_CLASS_NAME);
            transaction.commit();
        }
        // Subscribes on every content init, including after recreation, so the finish handler is
        // active whether or not a new fragment was added.
        getEventBus().subscribe(this);
    }

    @Subscribe
    public void onPlanTimeEditingCompleteEvent(PlanTimeEditingCompleteEvent planTimeEditingCompleteEvent) {
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public String getFragmentTag() {
        return PlanTimeFragment.FRAGMENT_CLASS_NAME;
    }
}
