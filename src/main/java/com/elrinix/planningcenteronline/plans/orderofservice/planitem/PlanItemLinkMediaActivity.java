/*
 * Lets the user pick a media item and returns it to the calling activity. onInitialize needs an
 * "organization_id" extra and finishes at once without it. Otherwise it hosts MediaIndexFragment
 * for that organization and registers on the scoped bus. When a MediaSelectedEvent arrives,
 * onMediaSelected puts the media under "media_key" in the result intent, sets RESULT_OK and
 * finishes. If the user leaves without choosing, no result is set here.
 */
package com.elrinix.planningcenteronline.plans.orderofservice.planitem;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiServiceHelper;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineBaseNonMenuActivity;
import com.elrinix.planningcenteronline.media.MediaIndexFragment;
import com.elrinix.planningcenteronline.media.events.MediaSelectedEvent;

import com.squareup.otto.Subscribe;

public class PlanItemLinkMediaActivity extends PlanningCenterOnlineBaseNonMenuActivity {

    public static final String TAG = PlanItemLinkMediaActivity.class.getName();

    protected ApiServiceHelper apiServiceHelper;

    public PlanItemLinkMediaActivity() {
        super();
        apiServiceHelper = ApiFactory.getInstance().getServiceHelper();
    }

    @Override
    protected void onInitialize(@Nullable Bundle savedInstanceState) {
        // -1 is the default returned when the extra is absent, so it marks a missing organization
        // id.
        organizationId = getIntent().getIntExtra("organization_id", -1);
        if (organizationId == -1) {
            Log.w(TAG, "Some required parameters were not passed to this activity...finishing.");
            finish();
            return;
        }

        setContentView(R.layout.main_no_background_no_side_drawer);
        setToolbarTitle("");

        // After re-creation, the fragment manager restores the fragment already in place. Adding
        // it again here would create a second copy.
        if (savedInstanceState == null) {
            MediaIndexFragment mediaIndexFragment = MediaIndexFragment.newInstance(organizationId, true);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.main_container, mediaIndexFragment);
            fragmentTransaction.commit();
        }

        // Without this registration, onMediaSelected is never called.
        getScopedBus().register(this);
    }

    @Subscribe
    public void onMediaSelected(MediaSelectedEvent mediaSelectedEvent) {
        Intent data = new Intent();
        data.putExtra("media_key", mediaSelectedEvent.media);

        // Activity finished ok, return the data
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }
}
