/*
 * Hosts the screen where the user picks a popular recording or a custom name as the base of a new
 * arrangement. The fragment reports the choice through event bus events, and each handler returns
 * it as an OK result and finishes. A shared view model reports whether an add is in progress, and
 * its live value drives the loading indicator.
 */
package com.elrinix.planningcenteronline.songs.arrangements;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.models.songs.Song;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineBaseNonMenuActivity;
import com.elrinix.planningcenteronline.songs.arrangements.events.AddArrangementFromPopularRecordingEvent;
import com.elrinix.planningcenteronline.songs.arrangements.events.AddCustomArrangementEvent;

import com.squareup.otto.Subscribe;

public class AddArrangementPopularRecordingsActivity extends PlanningCenterOnlineBaseNonMenuActivity {

    private View loadingIndicator;
    private AddArrangementPopularRecordingsViewModel viewModel;

    public static Intent newIntent(Context context, Song song) {
        Intent intent = new Intent(context, AddArrangementPopularRecordingsActivity.class);
        intent.putExtra("song", song);
        return intent;
    }

    @Override
    protected void onCreateActivity(final Bundle savedInstanceState) {
        setContentView(R.layout.main_no_background_no_side_drawer);
        setActionBarTitle("");
        loadingIndicator = findViewById(R.id.main_content_loading_indicator);
        Song song = getIntent().getParcelableExtra("song");
        // On recreation the restored fragment is kept, so it is only added on a fresh start.
        if (savedInstanceState == null) {

            AddArrangementPopularRecordingsFragment fragment =
                    AddArrangementPopularRecordingsFragment.newInstance(song);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.main_container, fragment, AddArrangementPopularRecordingsFragment.TAG);

            transaction.commit();
        }
        getEventBus().register(this);
        viewModel =
                new ViewModelProvider(this).get(AddArrangementPopularRecordingsViewModel.class);
        // The observer follows this activity's lifecycle; a null value is treated as not
        // processing.
        viewModel.getAddInProgress().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isProcessing) {
                setLoadingVisible(isProcessing != null ? isProcessing : false);
            }
        });
    }

    /**
     * Visibility is only set when it differs, and hidden means GONE rather than INVISIBLE.
     */
    private void setLoadingVisible(boolean loadingVisible) {
        if (loadingVisible) {
            if (loadingIndicator.getVisibility() != View.VISIBLE) {
                loadingIndicator.setVisibility(View.VISIBLE);
            }
        } else {
            if (loadingIndicator.getVisibility() != View.GONE) {
                loadingIndicator.setVisibility(View.GONE);
            }
        }
    }


    @Subscribe
    public void onAddArrangementFromPopularRecording(AddArrangementFromPopularRecordingEvent event) {
        Intent intent = new Intent();
        intent.putExtra("rehearsal_mix_song", event.rehearsalMixSong);
        // The recording's author becomes the suggested arrangement name.
        intent.putExtra("arrangement_name", event.rehearsalMixSong.getAuthor());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Subscribe
    public void onAddCustomArrangement(AddCustomArrangementEvent event) {
        // A custom arrangement returns only its name, with no rehearsal mix song extra.
        Intent intent = new Intent();
        intent.putExtra("arrangement_name", event.arrangementName);
        setResult(RESULT_OK, intent);
        finish();
    }
}
