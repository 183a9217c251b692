/*
 * Hosts the people message composer: it reads the organization id and people filter from the
 * launching intent, places a ComposePeopleMessageParentFragment in the main container on first
 * creation, and registers itself on the event bus.
 */
package com.elrinix.planningcenteronline.people.sendmessages;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.models.people.PeopleFilter;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineBaseNonMenuActivity;

public class ComposePeopleMessageActivity extends PlanningCenterOnlineBaseNonMenuActivity {

    private boolean handlingBack;

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.main_no_background);
        setActionBarTitle("");
        // Falls back to -1 when the intent carries no organization id.
        organizationId = getIntent().getIntExtra("organization_id", -1);
        PeopleFilter peopleFilter = getIntent().getParcelableExtra("people_filter");

        // A restored activity already gets its fragment back from the fragment manager, so
        // replacing it again would discard that restored state.
        if (savedInstanceState == null) {
            ComposePeopleMessageParentFragment composeMessageFragment = ComposePeopleMessageParentFragment.newInstance(organizationId, peopleFilter);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.main_container, composeMessageFragment);
            transaction.commit();
        }
        getEventBus().register(this);
        handlingBack = false;
    }
}
