/*
 * Hosts a MediaFragment for one media item, taking the organization id, media id, title and image
 * URLs from the launching intent. If either id is missing (-1), it finishes at once. The fragment
 * is added only on first creation, and the activity listens on the event bus so it can open the
 * audio player when a ShowMediaPlayerEvent arrives.
 */
package com.elrinix.planningcenteronline.media;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentTransaction;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineBaseNonMenuActivity;
import com.elrinix.planningcenteronline.attachments.events.AttachmentSelectedEvent;
import com.elrinix.planningcenteronline.audioplayer.ui.AudioPlayerActivity;
import com.elrinix.planningcenteronline.events.ShowMediaPlayerEvent;

import com.squareup.otto.Subscribe;

public class MediaActivity extends PlanningCenterOnlineBaseNonMenuActivity {

    public final static String TAG = MediaActivity.class.getCanonicalName();

    @Override
    protected void onSetupContent(Bundle savedInstanceState) {
        organizationId = getIntent().getIntExtra("organization_id", -1);
        int mediaId = getIntent().getIntExtra("media_id", -1);
        String mediaTitle = getIntent().getStringExtra("media_title");
        String thumbnailUrl = getIntent().getStringExtra("thumbnail_url");
        String imageUrl = getIntent().getStringExtra("image_url");

        // Only the two ids are required; the title and URLs may be null and are passed on
        // unchanged.
        if (organizationId == -1 || mediaId == -1) {
            Log.w(TAG,
                    "Some required parameters were not passed to this activity...finishing.");
            finish();
            // Returning here skips both the layout and the bus registration for an activity that
            // is already finishing.
            return;
        }
        setContentView(R.layout.main_no_background_no_side_drawer);
        setActionBarTitle("");

        // On recreation the FragmentManager restores the existing fragment, so adding it again
        // would stack a duplicate in the container.
        if (savedInstanceState == null) {
            MediaFragment fragment = MediaFragment.newInstance(organizationId, mediaId, mediaTitle, thumbnailUrl, imageUrl, false, false);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.main_container, fragment);
            ft.commit();
        }
        getEventBus().register(this);
    }

    @Subscribe
    public void onShowMediaPlayer(ShowMediaPlayerEvent event) {
        Intent showMediaPlayerIntent = new Intent(this, AudioPlayerActivity.class);
        // SINGLE_TOP together with CLEAR_TOP means that if the player is already in the task, the
        // activities above it are cleared and the existing instance receives the intent instead of
        // a new one being created.
        showMediaPlayerIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        showMediaPlayerIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(showMediaPlayerIntent);
    }

    @Subscribe
    public void onAttachmentSelected(AttachmentSelectedEvent attachmentSelectedEvent) {
    }

}
