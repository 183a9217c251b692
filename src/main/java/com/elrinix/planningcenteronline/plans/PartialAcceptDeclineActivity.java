/*
 * Hosts the partial accept/decline screen for one scheduled person. createIntent packs the person
 * and three ids into extras, and initContent checks them and places a PartialAcceptDeclineFragment
 * in the main container. The activity then listens on its scoped bus. When
 * DoneSendingPartialAcceptDeclineResponse arrives, it returns RESULT_OK to its caller and closes.
 */
package com.elrinix.planningcenteronline.plans;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.models.plans.PlanPerson;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineBaseNonMenuActivity;
import com.elrinix.planningcenteronline.plans.events.DoneSendingPartialAcceptDeclineResponse;

import com.squareup.otto.Subscribe;

public class PartialAcceptDeclineActivity extends PlanningCenterOnlineBaseNonMenuActivity {

    public final static String LOG_TAG = "PartialAcceptDeclineActivity";

    /**
     * Cleared once the content is set up; nothing reads it yet.
     */
    private boolean baseBehaviorEnabled = true;

    /**
     * The extra keys must match those read in initContent. That method treats -1 as the marker for
     * a missing id, so an id of -1 is rejected.
     */
    public static Intent createIntent(Context context, PlanPerson planPerson, int planId, int serviceTypeId, int organizationId) {
        Intent intent = new Intent(context, PartialAcceptDeclineActivity.class);
        intent.putExtra("plan_person", planPerson);
        intent.putExtra("plan_id", planId);
        intent.putExtra("service_type_id", serviceTypeId);
        intent.putExtra("organization_id", organizationId);
        return intent;
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {

        PlanPerson planPerson = getIntent().getParcelableExtra("plan_person");
        int planId = getIntent().getIntExtra("plan_id", -1);
        int serviceTypeId = getIntent().getIntExtra("service_type_id", -1);
        int organizationId = getIntent().getIntExtra("organization_id", -1);
        // Only the three ids are checked, not planPerson. Finishing before setContentView means a
        // bad launch never inflates the layout.
        if (planId == -1 || serviceTypeId == -1 || organizationId == -1) {
            Log.w(LOG_TAG, "Some required parameters were not passed to this activity...finishing.");
            finish();
            return;
        }

        setContentView(R.layout.main_no_background);

        setActionBarTitle("");

        // After recreation the fragment manager restores the existing fragment, so a new one is
        // added only on first creation.
        if (savedInstanceState == null) {

            PartialAcceptDeclineFragment frag = PartialAcceptDeclineFragment.newInstance(planPerson, planId, serviceTypeId, organizationId, true);

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.main_container, frag, AddPlanFragment.FRAGMENT_CLASS_NAME);
            ft.commit();
        }

        // Registration is what lets onDoneSendingPartialAcceptDeclineResponse receive the done
        // event posted after a response is sent.
        getScopedBus().register(this);
        baseBehaviorEnabled = false;

    }

    @Subscribe
    public void onDoneSendingPartialAcceptDeclineResponse(DoneSendingPartialAcceptDeclineResponse evt) {
        setResult(Activity.RESULT_OK);
        finish();
    }
}
