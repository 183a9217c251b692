/*
 * Shows a single plan by hosting a PlanFragment built from the organization, service type and plan
 * ids passed as intent extras, and closes at once if any of them is missing. Back presses go first
 * to the fragment back stack, then to the visible PlanFragment, and only then to the default
 * activity behaviour.
 */
package com.elrinix.planningcenteronline.plans;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineBaseNonMenuActivity;

public class PlanActivity extends PlanningCenterOnlineBaseNonMenuActivity {

    public final static String LOG_TAG = "PlanActivity";

    @Override
    protected void initContent(Bundle savedInstanceState) {

        setContentView(R.layout.main_no_background);

        setActionBarTitle("");

        int organizationId = getIntent().getIntExtra("organization_id", -1);
        int serviceTypeIdId = getIntent().getIntExtra("service_type_id", -1);
        int planId = getIntent().getIntExtra("plan_id", -1);

        if (organizationId == -1 || serviceTypeIdId == -1 || planId == -1) {
            Log.w(LOG_TAG, "Some required parameters were not passed to this activity...finishing.");
            finish();
            return;
        }

        // On recreation the fragment manager restores the PlanFragment under
        // PlanFragment.CLASS_NAME, so it is added only on first creation. onBackPressed finds it
        // by the same tag.
        if (savedInstanceState == null) {

            PlanFragment frag = PlanFragment.newInstance(organizationId, serviceTypeIdId, planId);

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.main_container, frag, PlanFragment.CLASS_NAME);
            ft.commit();
        }

        getScopedBus().register(this);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Popping a back-stack entry consumes the press. Otherwise an attached, visible PlanFragment
     * gets handleBackPress, and a false result lets the activity close normally. If the fragment
     * is missing, detached or hidden, the default behaviour runs directly.
     */
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        }
        else {
            PlanFragment planFragment = (PlanFragment) getSupportFragmentManager().findFragmentByTag(PlanFragment.CLASS_NAME);
            if (planFragment != null && !planFragment.isDetached() && planFragment.isVisible()) {
                boolean result = planFragment.handleBackPress();
                if (!result) {
                    super.onBackPressed();
                }
            }
            else {
                super.onBackPressed();
            }
        }
    }

}
