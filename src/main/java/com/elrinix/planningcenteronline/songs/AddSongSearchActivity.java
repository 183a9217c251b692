/*
 * Hosts the song search fragment for one organization and hands the user's choice back to the
 * caller as an activity result. The search fragment is added once, and a view model scoped to this
 * activity drives a full-screen loading indicator. Bus events end the activity. A new-song event
 * returns the details of the song to create, while an existing-arrangement event returns the found
 * song with only that arrangement attached.
 */
package com.elrinix.planningcenteronline.songs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.models.songs.Arrangement;
import com.elrinix.pco.models.songs.Song;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineBaseNonMenuActivity;
import com.elrinix.planningcenteronline.songs.events.CreateNewSongEvent;
import com.elrinix.planningcenteronline.songs.events.FoundExistingArrangementEvent;

import java.util.ArrayList;
import java.util.List;

import com.squareup.otto.Subscribe;

public class AddSongSearchActivity extends PlanningCenterOnlineBaseNonMenuActivity {

    /**
     * Builds the launch intent; setUpContent reads the organization id back with -1 as the default
     * when it is missing.
     */
    public static Intent createIntent(Context context, int organizationId) {
        Intent intent = new Intent(context, AddSongSearchActivity.class);
        intent.putExtra("organization_id", organizationId);
        return intent;
    }

    private AddSongSearchViewModel viewModel;

    private View loadingIndicator;

    /**
     * Changes the visibility only when it differs from the wanted state, and hides with GONE so
     * the indicator takes no space.
     */
    private void setLoadingVisible(boolean loadingVisible) {
        if(loadingVisible) {
            if(loadingIndicator.getVisibility() != View.VISIBLE) {
                loadingIndicator.setVisibility(View.VISIBLE);
            }
        }
        else {
            if(loadingIndicator.getVisibility() != View.GONE) {
                loadingIndicator.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void setUpContent(Bundle savedInstanceState) {
        setContentView(R.layout.main_no_background_no_side_drawer);
        setTitle("");
        loadingIndicator = findViewById(R.id.main_content_loading_indicator);

        int organizationId = getIntent().getIntExtra("organization_id", -1);

        // A restored activity gets its fragment back from the fragment manager, so one is added
        // only on first creation; the tag lets it be looked up later.
        if (savedInstanceState == null) {
            AddSongSearchFragment addSongSearchFragment = AddSongSearchFragment.newInstance(organizationId);
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.main_container, addSongSearchFragment, AddSongSearchFragment.TAG);
            ft.commit();
        }

        getBus().register(this);

        // ViewModelProvider keeps one instance per activity, and that instance survives
        // configuration changes.
        viewModel = new ViewModelProvider(this).get(AddSongSearchViewModel.class);
        viewModel.getAddSongMessageLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean loading) {
                // A null value counts as not loading, so the indicator is hidden.
                boolean isLoading = loading != null  ? loading.booleanValue() : false;
                setLoadingVisible(isLoading);
            }
        });
    }

    @Subscribe
    public void onCreateNewSong(CreateNewSongEvent event) {
        // Each field of the event goes into the result unchanged, with the two custom field lists
        // stored as parcelable array lists.
        Intent intent = new Intent();
        intent.putExtra("song_title", event.songTitle);
        intent.putExtra("ccli_song", event.ccliSong);
        intent.putExtra("rehearsal_mix_song", event.rehearsalMixSong);
        intent.putParcelableArrayListExtra("song_custom_fields", event.songCustomFields);
        intent.putParcelableArrayListExtra("arrangement_custom_fields", event.arrangementCustomFields);
        intent.putExtra("add_song_source", event.addSongSource);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Subscribe
    public void onFoundExistingArrangement(FoundExistingArrangementEvent event) {
        // The event's song is changed in place: any arrangements it held are replaced by a
        // one-element list holding the found arrangement. The found_existing_arrangement flag lets
        // the caller tell this result apart from a new-song result.
        Song song = event.song;
        List<Arrangement> arrangements = new ArrayList<>();
        arrangements.add(event.arrangement);
        song.setArrangements(arrangements);

        Intent intent = new Intent();
        intent.putExtra("found_existing_arrangement", true);
        intent.putExtra("existing_song", song);
        setResult(RESULT_OK, intent);
        finish();
    }
}
