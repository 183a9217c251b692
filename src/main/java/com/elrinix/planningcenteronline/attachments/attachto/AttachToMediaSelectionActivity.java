/*
 * Lets the user pick a media item and returns it as the activity result. setUpContent stores the
 * current organization id in the inherited organizationId field, shows a media index fragment for
 * that organization on a fresh start, and registers with the bus. onMediaSelected then puts the
 * chosen media into the result under selected_media and finishes.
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
import com.elrinix.planningcenteronline.media.MediaIndexFragment;
import com.elrinix.planningcenteronline.media.events.MediaSelectedEvent;

import com.squareup.otto.Subscribe;

public class AttachToMediaSelectionActivity extends PlanningCenterOnlineBaseNonMenuActivity {

    private OrganizationDataHelper organizationDataHelper = OrganizationDataHelperFactory.getInstance().getOrganizationDataHelper();

    public static Intent createIntent(Context context) {
        return new Intent(context, AttachToMediaSelectionActivity.class);
    }

    @Override
    protected void setUpContent(Bundle savedInstanceState) {
        // Set before the fragment is built because newInstance takes it as an argument.
        organizationId = organizationDataHelper.getCurrentOrganizationId(this);
        setContentView(R.layout.main_no_background_no_side_drawer);
        setScreenTitleText("");
        // Skipped on recreation, when the fragment manager restores the earlier fragment itself.
        if (savedInstanceState == null) {
            Fragment mainFragment =
                    MediaIndexFragment.newInstance(organizationId, true);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.main_container, mainFragment);
            fragmentTransaction.commit();
        }
        getBus().register(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Subscribe
    public void onMediaSelected(MediaSelectedEvent event) {
        Intent i = new Intent();
        i.putExtra("selected_media", event.media);
        setResult(Activity.RESULT_OK, i);
        finish();
    }

}
