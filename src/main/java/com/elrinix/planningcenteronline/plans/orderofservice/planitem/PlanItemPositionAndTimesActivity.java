/*
 * Screen for editing a plan item's service position and times. It checks the required intent
 * extras, hosts PlanItemPositionAndTimesFragment, and returns the edited index and times to the
 * caller once a done event arrives on the event bus.
 */
package com.elrinix.planningcenteronline.plans.orderofservice.planitem;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentTransaction;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineBaseNonMenuActivity;
import com.elrinix.planningcenteronline.plans.orderofservice.planitem.events.DoneEditingPlanItemPositionAndTimesEvent;

import java.util.ArrayList;

import com.squareup.otto.Subscribe;

public class PlanItemPositionAndTimesActivity extends PlanningCenterOnlineBaseNonMenuActivity {

  /**
   * Logs under the fragment's simple class name.
   */
  public static final String LOG_TAG = PlanItemPositionAndTimesFragment.class.getSimpleName();

  @Override
  protected void setupContent(Bundle savedInstanceState) {
    // -1 marks a missing extra. planItemId is not part of the check below, so -1 can be passed on
    // to the fragment.
    int planId = getIntent().getIntExtra("plan_id", -1);
    int planItemId = getIntent().getIntExtra("plan_item_id", -1);
    int planItemServicePositionIndex = getIntent().getIntExtra("plan_item_service_position_index", -1);
    ArrayList planItemTimes = getIntent().getParcelableArrayListExtra("plan_item_times");
    if (planId != -1 && planItemServicePositionIndex != -1 && planItemTimes != null) {
      // Content and bus registration happen only when the plan id, position index and times are
      // all present; otherwise the activity finishes at once.
      setContentView(R.layout.main_no_background_no_side_drawer);
      setToolbarTitle("");
      // After recreation the FragmentManager restores the fragment, so it is added only the first
      // time.
      if (savedInstanceState == null) {
        PlanItemPositionAndTimesFragment planItemPositionAndTimesFragment =
            PlanItemPositionAndTimesFragment.newInstance(planId, planItemId, planItemServicePositionIndex, planItemTimes);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(
            R.id.main_container,
            planItemPositionAndTimesFragment, PlanItemPositionAndTimesFragment.FRAGMENT_TAG);
        fragmentTransaction.commit();
      }
      getEventBus().register(this);
    }
    else {
      Log.w(LOG_TAG, "Some required parameters were not passed to this activity...finishing.");
      finish();
    }
  }

  @SuppressWarnings("unused")
  @Subscribe
  public void onDoneEditingPlanItemPositionAndTimes(DoneEditingPlanItemPositionAndTimesEvent event) {
    // The result uses the same extra names as the input, so the caller reads back the index and
    // times under the keys it sent.
    Intent data = new Intent();
    data.putExtra("plan_item_service_position_index", event.planItemServicePositionIndex);
    data.putParcelableArrayListExtra("plan_item_times", event.planItemTimes);
    setResult(RESULT_OK, data);
    finish();
  }

}
