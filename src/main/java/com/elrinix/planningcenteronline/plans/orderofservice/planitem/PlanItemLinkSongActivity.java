/*
 * Lets the user pick a song, then one of its arrangements, then looks up the last scheduled plan
 * item for that song within the service type and returns all three to the caller. The activity
 * first shows the song list. A SongSelectedEvent on the bus records the song and pushes the song
 * detail fragment. An ArrangementSelectedEvent records the arrangement and starts loader 1, whose
 * result finishes the activity. The two selections and the loading flag are saved across
 * recreation so an interrupted lookup restarts, and the song must be chosen before the arrangement
 * because the loader reads the selected song's id.
 */
package com.elrinix.planningcenteronline.plans.orderofservice.planitem;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiServiceHelper;
import com.elrinix.pco.api.plans.PlansApi;
import com.elrinix.pco.content.plans.loaders.LastScheduledItemForSongLoader;
import com.elrinix.pco.models.plans.PlanItem;
import com.elrinix.pco.models.songs.Arrangement;
import com.elrinix.pco.models.songs.Song;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineBaseNonMenuActivity;
import com.elrinix.planningcenteronline.songs.AllSongsFragment;
import com.elrinix.planningcenteronline.songs.SongFragment;
import com.elrinix.planningcenteronline.songs.events.ArrangementSelectedEvent;
import com.elrinix.planningcenteronline.songs.events.SongSelectedEvent;

import androidx.loader.content.Loader;

import com.squareup.otto.Subscribe;

public class PlanItemLinkSongActivity extends PlanningCenterOnlineBaseNonMenuActivity {
    public static final String TAG = PlanItemLinkSongActivity.class.getSimpleName();

    /**
     * Set by onSongSelected; read when the loader is created and when the result is built, and
     * saved in the instance state.
     */
    protected Song selectedSong;
    protected Arrangement selectedArrangement;

    private View loadingIndicator;

    /**
     * True while the last-scheduled-item loader runs; it mirrors the indicator's visibility and is
     * saved so that a recreated activity restarts the lookup.
     */
    private boolean loadingLastScheduledItem = false;

    protected ApiServiceHelper apiServiceHelper = ApiFactory.getInstance().getServiceHelper();
    protected PlansApi plansApi = ApiFactory.getInstance().getPlansApi();
    /**
     * Limits the last-scheduled-item lookup to one service type; -1 when the intent lacks the
     * extra.
     */
    private int serviceTypeId;

    @Override
    protected void initContent(Bundle savedInstanceState) {
        // Both ids are required extras, with -1 marking a missing one; organizationId is inherited
        // from the base activity.
        organizationId = getIntent().getIntExtra("organization_id", -1);
        serviceTypeId = getIntent().getIntExtra("service_type_id", -1);

        // The early return skips the layout, the fragment and the bus registration, so no event
        // handler can run on a finishing activity.
        if (organizationId == -1 || serviceTypeId == -1) {
            Log.w(TAG, "Some required parameters were not passed to this activity...finishing.");
            finish();
            return;
        }
        setContentView(R.layout.main_no_background_no_side_drawer);
        loadingIndicator = findViewById(R.id.main_content_loading_indicator);
        setToolbarTitle("");

        // Only on first creation: after recreation the FragmentManager restores the fragment stack
        // itself, and adding the list again would stack a second copy.
        if (savedInstanceState == null) {
            Fragment fragment = AllSongsFragment.newInstance(organizationId, false, true);
            FragmentManager fm = getSupportFragmentManager();
            fm.beginTransaction()
                    .replace(R.id.main_container, fragment)
                    .commit();
        } else {
            selectedSong = savedInstanceState.getParcelable("saved_selected_song");
            selectedArrangement = savedInstanceState.getParcelable("saved_selected_arrangement");
            loadingLastScheduledItem = savedInstanceState.getBoolean("saved_last_scheduled_item_for_song_loading");
            // A lookup in flight when state was saved is resumed; initLoader reattaches to a
            // retained loader 1 or, if there is none, builds a new one through onCreateLoader.
            if(loadingLastScheduledItem) {
                setLoadingVisible(true);
                LoaderManager.getInstance(this).initLoader(1, null, lastScheduledItemCallbacks);
            }
        }
        // Registration comes last, after every field the handlers use has been set.
        getBus().register(this);
    }


    /**
     * Second step of the flow. initLoader does not restart an existing loader with id 1, so a
     * repeated event gets that loader's earlier result instead of a new lookup.
     */
    @Subscribe
    public void onArrangementSelected(ArrangementSelectedEvent arrangementSelectedEvent) {
        selectedArrangement = arrangementSelectedEvent.arrangement;
        LoaderManager.getInstance(this).initLoader(1, null, lastScheduledItemCallbacks);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("saved_selected_song", selectedSong);
        outState.putParcelable("saved_selected_arrangement", selectedArrangement);
        outState.putBoolean("saved_last_scheduled_item_for_song_loading", loadingLastScheduledItem);
    }

    /**
     * Callbacks for loader 1: onCreateLoader shows the indicator and builds the lookup from
     * serviceTypeId and the selected song's id, and onLoadFinished hides it and returns the
     * result.
     */
    private LoaderManager.LoaderCallbacks<PlanItem> lastScheduledItemCallbacks = new LoaderManager.LoaderCallbacks<PlanItem>() {
        @Override
        public void onLoadFinished(Loader<PlanItem> loader, PlanItem planItem) {
            setLoadingVisible(false);
            finishWithPlanItem(selectedSong, selectedArrangement, planItem);
        }

        @Override
        public void onLoaderReset(Loader<PlanItem> loader) {
        }

        @Override
        public Loader<PlanItem> onCreateLoader(int id, Bundle args) {
            // Going through setLoadingVisible also sets the flag that onSaveInstanceState stores.
            setLoadingVisible(true);
            return new LastScheduledItemForSongLoader(PlanItemLinkSongActivity.this, serviceTypeId, selectedSong.getId(), plansApi);
        }
    };

    /**
     * First step of the flow: the song detail is added to the back stack, so Back returns to the
     * song list and a different song can be chosen.
     */
    @Subscribe
    public void onSongSelected(SongSelectedEvent songSelectedEvent) {
        selectedSong = songSelectedEvent.song;
        Fragment fragment = SongFragment.newInstance(organizationId, selectedSong.getId(), songSelectedEvent.song.getTitle(), false, false, false);
        FragmentManager fm = getSupportFragmentManager();
        fm.beginTransaction()
                .replace(R.id.main_container, fragment, SongFragment.TAG)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Keeps the saved flag and the indicator in step: true when the loader is created, false when
     * it delivers.
     */
    protected void setLoadingVisible(boolean loading) {
        loadingLastScheduledItem = loading;
        if (loading) {
            loadingIndicator.setVisibility(View.VISIBLE);
        } else {
            loadingIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * Starts a song and scheduled-instances load through the service helper for this organization,
     * then returns the plan item, song and arrangement under the keys plan_item_key, song_key and
     * arrangement_key with RESULT_OK and closes the activity.
     */
    protected void finishWithPlanItem(Song song, Arrangement arrangement, PlanItem lastScheduledItemForSong) {

        apiServiceHelper.loadSongAndScheduledInstances(PlanItemLinkSongActivity.this, song.getId(), organizationId, true, true, true, true, true);
        Intent result = new Intent();
        result.putExtra("plan_item_key", lastScheduledItemForSong);
        result.putExtra("song_key", song);
        result.putExtra("arrangement_key", arrangement);
        setResult(Activity.RESULT_OK, result);
        finish();
    }
}
