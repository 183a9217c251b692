package com.elrinix.planningcenteronline.people.profile.blockoutdates;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.models.people.AvailabilityConflict;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineBaseNonMenuActivity;
import com.elrinix.planningcenteronline.people.profile.blockoutdates.events.BlockoutDateEditingCompleteEvent;

import com.squareup.otto.Subscribe;

/**
 * Hosts BlockoutDateParentFragment and closes when editing completes. On back, the fragment gets
 * the first chance to respond.
 */
public class BlockoutDateActivity extends PlanningCenterOnlineBaseNonMenuActivity
{



    /**
     * The extra keys must match the reads in setupContent. A missing in_edit_mode reads as true
     * there.
     */
    public static Intent newIntent(Context context, AvailabilityConflict availabilityConflict, boolean isEditing, boolean isHouseholdMember)
    {
        Intent intent = new Intent(context, BlockoutDateActivity.class);
        intent.putExtra("availability_conflict", availabilityConflict);
        intent.putExtra("in_edit_mode", isEditing);
        intent.putExtra("household_mode", isHouseholdMember);
        return intent;
    }

    @Override
    protected void setupContent(Bundle savedInstanceState)
    {
        setContentView(R.layout.main_no_background_no_side_drawer);
        setActionBarTitle("");
        AvailabilityConflict conflict = getIntent().getParcelableExtra("availability_conflict");

        boolean isEditing = getIntent().getBooleanExtra("in_edit_mode", true);
        boolean isHouseholdMember = getIntent().getBooleanExtra("household_mode", false);

        // Added only on first creation. After recreation the fragment manager restores the
        // fragment under its tag.
        if (savedInstanceState == null)
        {
            BlockoutDateParentFragment blockoutDateParentFragment = BlockoutDateParentFragment.newInstance(conflict, isEditing, isHouseholdMember);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.main_container, blockoutDateParentFragment, BlockoutDateParentFragment.TAG);
            transaction.commit();
        }
        // The activity has to be on the bus before it can receive the editing-complete event that
        // finishes it.
        getBus().register(this);
    }

    @Override
    public void onBackPressed()
    {
        // Tell the fragment to handle this or not
        if (!isBackHandledByFragment())
        {
            super.onBackPressed();
        }
    }

    @Subscribe
    public void onBlockoutDateEditingCompleteEvent(BlockoutDateEditingCompleteEvent event)
    {
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    /**
     * Returns {@code true} if the fragment can handle back itself.
     */
    protected boolean isBackHandledByFragment()
    {
        // The tag must match the one used when the fragment was added in setupContent. With no
        // fragment found, normal back handling runs.
        BlockoutDateParentFragment fragment = (BlockoutDateParentFragment) getSupportFragmentManager().findFragmentByTag(BlockoutDateParentFragment.TAG);
        if (fragment != null)
        {
            return fragment.handleBackPressed();
        }
        else
        {
            return false;
        }
    }

}
