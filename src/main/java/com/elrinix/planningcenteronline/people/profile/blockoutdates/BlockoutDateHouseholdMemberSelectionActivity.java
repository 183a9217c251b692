package com.elrinix.planningcenteronline.people.profile.blockoutdates;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.models.people.HouseholdMember;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineBaseNonMenuActivity;
import com.elrinix.planningcenteronline.people.profile.blockoutdates.events.BlockoutDateHouseholdMembersSelectedEvent;

import java.util.ArrayList;

import com.squareup.otto.Subscribe;

/**
 * Hosts household member selection and returns the chosen person ids to the caller as its result.
 */
public class BlockoutDateHouseholdMemberSelectionActivity extends PlanningCenterOnlineBaseNonMenuActivity
{
    @Override
    protected void setupContent(Bundle savedInstanceState)
    {
        setContentView(R.layout.main_no_background_no_side_drawer);
        setActionBarTitle("");
        // Read from the launching intent and passed on as is. It is null if the extra was not set.
        ArrayList<HouseholdMember> members = getIntent().getParcelableArrayListExtra("household_members");
        if (savedInstanceState == null)
        {
            BlockoutDateHouseholdMemberSelectionFragment blockoutDateHouseholdMemberSelectionFragment = BlockoutDateHouseholdMemberSelectionFragment.newInstance(members);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.main_container, blockoutDateHouseholdMemberSelectionFragment, BlockoutDateHouseholdMemberSelectionFragment.TAG);
            transaction.commit();
        }
        // Must be on the bus to receive the selection event that sets the result.
        getBus().register(this);
    }

    @Subscribe
    public void onBlockoutDateHouseholdMembersSelected(BlockoutDateHouseholdMembersSelectedEvent event)
    {
        Intent i = new Intent();
        // The caller reads the ids back under this same key.
        i.putExtra("selected_household_members_person_ids", event.selectedHouseholdMembersPersonIds);
        setResult(Activity.RESULT_OK, i);
        finish();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

}
