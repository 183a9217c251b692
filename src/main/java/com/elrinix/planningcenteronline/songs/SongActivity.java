/*
 * Hosts the song detail screen. It reads the organization id, song id, title and editing flag from
 * the intent, and finishes at once if either id is missing. Otherwise it adds
 * SongDetailParentFragment on first creation only and registers on the event bus to open the audio
 * player whenever a ShowMediaPlayerEvent arrives. Back presses go to that fragment first and reach
 * the activity only when the fragment does not handle them.
 */
package com.elrinix.planningcenteronline.songs;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentTransaction;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineBaseNonMenuActivity;
import com.elrinix.planningcenteronline.audioplayer.ui.AudioPlayerActivity;
import com.elrinix.planningcenteronline.events.ShowMediaPlayerEvent;

import com.squareup.otto.Subscribe;

public class SongActivity extends PlanningCenterOnlineBaseNonMenuActivity {

    public static final String TAG = "com.elrinix.planningcenteronline.songs.SongActivity";

    boolean allowEditing;

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        // -1 marks a missing extra: an intent without "song_id" leaves songId at -1, and the
        // activity finishes before any layout is set.
        organizationId = getIntent().getIntExtra("organization_id", -1);
        int songId = getIntent().getIntExtra("song_id", -1);
        if (organizationId == -1 || songId == -1) {
            Log.w(TAG, "Some required parameters were not passed to this activity...finishing.");
            finish();
            // Returning here also skips bus registration, so a finished activity is never
            // registered.
            return;
        }

        allowEditing = getIntent().getBooleanExtra("allow_editing", false);

        // The negation of this tablet flag is the last argument passed to the fragment.
        boolean isTableLayout = getResources().getBoolean(R.bool.tablet);
        String songTitle = getIntent().getStringExtra("song_title");

        setContentView(R.layout.main_no_background_no_side_drawer);
        setTitleText("");

        // After recreation the fragment manager restores the fragment under the same tag, so
        // adding it again would create a second copy.
        if (savedInstanceState == null) {
            SongDetailParentFragment songDetailParentFragment =
                    SongDetailParentFragment.newInstance(organizationId, songId, songTitle, allowEditing, false, !isTableLayout);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.main_container, songDetailParentFragment, SongDetailParentFragment.TAG);
            transaction.commit();
        }

        getBus().register(this);
    }

    @Override
    public void onBackPressed() {
        SongDetailParentFragment songDetailParentFragment = (SongDetailParentFragment) getSupportFragmentManager().findFragmentByTag(SongDetailParentFragment.TAG);
        if (songDetailParentFragment != null) {
            // handleBackPress returns true when the fragment consumed the press; only false falls
            // through to the default behavior.
            if (!songDetailParentFragment.handleBackPress()) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Subscribe
    public void onShowMediaPlayer(ShowMediaPlayerEvent event) {
        Intent mediaPlayerIntent = new Intent(this, AudioPlayerActivity.class);
        // With CLEAR_TOP and SINGLE_TOP together, an AudioPlayerActivity already in the task has
        // the activities above it cleared and receives the intent instead of being recreated.
        mediaPlayerIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        mediaPlayerIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mediaPlayerIntent);
    }
}
