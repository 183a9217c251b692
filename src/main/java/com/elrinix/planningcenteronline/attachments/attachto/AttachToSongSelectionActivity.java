/*
 * Lets the user pick a song and returns it as the activity result. setUpContent stores the current
 * organization id in the inherited organizationId field, shows the all-songs fragment for that
 * organization on a fresh start, and registers with the bus. onSongSelected puts the chosen song
 * into the result under selected_song and finishes.
 */
package com.elrinix.planningcenteronline.attachments.attachto;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.content.organization.OrganizationDataHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineBaseNonMenuActivity;
import com.elrinix.planningcenteronline.songs.AllSongsFragment;
import com.elrinix.planningcenteronline.songs.events.SongSelectedEvent;

import com.squareup.otto.Subscribe;

public class AttachToSongSelectionActivity extends PlanningCenterOnlineBaseNonMenuActivity {

    private OrganizationDataHelper organizationDataHelper = OrganizationDataHelperFactory.getInstance().getOrganizationDataHelper();

    public static Intent createIntent(Context context) {
        return new Intent(context, AttachToSongSelectionActivity.class);
    }

    @Override
    protected void setUpContent(Bundle savedInstanceState) {
        // Read on every setup, so the list follows whichever organization is current at that
        // moment.
        organizationId = organizationDataHelper.getCurrentOrganizationId(this);
        setContentView(R.layout.main_no_background_no_side_drawer);
        setScreenTitleText("");
        // On recreation the fragment manager restores the existing fragment, so this block runs
        // only once.
        if (savedInstanceState == null) {
            Fragment mainFragment =
                    AllSongsFragment.newInstance(organizationId, false, true);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.main_container, mainFragment);
            fragmentTransaction.commit();
        }
        getBus().register(this);
    }

    @Subscribe
    public void onSongSelected(SongSelectedEvent event) {
        Intent i = new Intent();
        i.putExtra("selected_song", event.song);
        setResult(Activity.RESULT_OK, i);
        finish();
    }

}
