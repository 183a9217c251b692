/*
 * Searches two song sources for the add-song flow and turns the user's pick into a create-new-song
 * or existing-arrangement event. Typing is debounced through searchHandler, and then two loaders
 * refill allSongsResults and popularResults in place; the adapters hold those same lists. A row
 * click stores the selection in the activity-scoped AddSongSearchViewModel and starts
 * fetchArrangementDetails. When its canAddSong LiveData turns true, proceedWithAddSong posts an
 * event on the scoped bus. A separate fragment-scoped preview view model plays recordings, and its
 * state is copied onto the popular rows so the adapter can show it.
 */
package com.elrinix.planningcenteronline.songs;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.SearchView;
import androidx.lifecycle.ViewModelProvider;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.button.MaterialButtonToggleGroup;
import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.songs.SongsApi;
import com.elrinix.pco.content.songs.loaders.SearchCommunitySongsLoader;
import com.elrinix.pco.content.songs.loaders.SearchPopularRecordingsLoader;
import com.elrinix.pco.models.songs.CommunitySong;
import com.elrinix.pco.models.songs.RehearsalMixSearchResult;
import com.elrinix.planningcenteronline.activities.ActionBarController;
import com.elrinix.planningcenteronline.analytics.AnalyticsManager;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment;
import com.elrinix.planningcenteronline.songs.events.CreateNewSongEvent;
import com.elrinix.planningcenteronline.songs.events.FoundExistingArrangementEvent;
import com.elrinix.planningcenteronline.views.DefaultRecyclerViewItemDecorator;

import java.util.ArrayList;
import java.util.List;

public class AddSongSearchFragment extends PlanningCenterOnlineBaseFragment {

    public static final String TAG = "AddSongSearchFragment";

    @BindView(R.id.search_view)
    protected SearchView searchView;

    @BindView(R.id.search_type_toggle_button_group)
    protected MaterialButtonToggleGroup searchTypeToggleButtonGroup;

    @BindView(R.id.search_type_view_flipper)
    protected ViewFlipper searchTypeViewFlipper;

    @BindView(R.id.popular_songs_recycler_view)
    protected RecyclerView popularSongsRecyclerView;

    @BindView(R.id.all_songs_recycler_view)
    protected RecyclerView allSongsRecyclerView;

    @BindView(R.id.create_new_song_section)
    protected View createNewSongSection;

    @BindView(R.id.create_new_song_button)
    protected View createNewSongButton;

    /**
     * Refilled in place and never reassigned, because allSongsAdapter keeps this same list; a
     * row's tag is an index into it.
     */
    private final List<CommunitySong> allSongsResults = new ArrayList<>();
    private AllSongsSearchResultsRecyclerAdapter allSongsAdapter;

    private final List<RehearsalMixSearchResult> popularResults = new ArrayList<>();
    private PopularRecordingsSearchResultsRecyclerAdapter popularSongsAdapter;

    /**
     * Latest state from previewViewModel; while null, updatePreviewState clears the playing and
     * preparing flags on every popular row.
     */
    private RehearsalMixSearchResult previewResult;

    private AddSongPreviewViewModel previewViewModel;

    private AddSongSearchViewModel searchViewModel;

    /**
     * Holds the pending debounced search; removing searchRunnable before each post keeps at most
     * one search queued.
     */
    private final Handler searchHandler = new Handler();
    private final Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            // The runnable fires a second after the last keystroke, when the fragment may already
            // be detached, so the loaders and views are touched only while it is still added.
            if (isAdded() && !isRemoving()) {
                previewViewModel.stopPreview();
                Bundle args = new Bundle();
                args.putString("search_query", searchText);
                // restartLoader drops any running loader with the same id, so results for an older
                // query are discarded; ids 0 and 1 are also the ones destroyed when the query is
                // cleared.
                LoaderManager.getInstance(AddSongSearchFragment.this).restartLoader(0, args, communitySongsLoaderCallbacks);
                LoaderManager.getInstance(AddSongSearchFragment.this).restartLoader(1, args, popularRecordingsLoaderCallbacks);
                // The create-new-song option appears only once a non-empty query has actually run.
                createNewSongSection.setVisibility(View.VISIBLE);
            }
        }
    };

    private int organizationId;

    /**
     * Current query text, null until the user types; it is saved in onSaveInstanceState, restored
     * in onCreate and pushed back into the SearchView in onCreateView.
     */
    private String searchText;

    protected SongsApi songsApi;


    public AddSongSearchFragment() {
        this.songsApi = ApiFactory.getInstance().getSongsApi();
    }

    public static AddSongSearchFragment newInstance(int organizationId) {
        AddSongSearchFragment f = new AddSongSearchFragment();
        Bundle args = new Bundle();
        args.putInt("organization_id", organizationId);
        f.setArguments(args);
        return f;
    }

    @Override
    protected void onInitialize() {
        AnalyticsManager.getInstance().trackItemEvent(getActivity(), AddSongSearchFragment.class, "Add Song", null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Requires the arguments bundle set by newInstance.
        organizationId = args.getInt("organization_id");
        // Registers on the same scoped bus that postCreateNewSongEvent and
        // postFoundExistingArrangementEvent post to.
        getScopedBus().register(this);
        if (savedInstanceState != null) {
            searchText = savedInstanceState.getString("saved_search_text");
        }
        // Scoped to the activity, so the selection and canAddSong state outlive a recreated
        // fragment; LiveData replays its last value to the new observer, which is why
        // proceedWithAddSong always resets canAddSong after acting.
        searchViewModel = new ViewModelProvider(getActivity()).get(AddSongSearchViewModel.class);
        searchViewModel.getCanAddSongLiveData().observe(this, this::onAddSongResult);
        // Use instance-scoped view model, not tied to activity scope
        previewViewModel = new ViewModelProvider(this).get(AddSongPreviewViewModel.class);
        previewViewModel.getPreviewLiveData().observe(this, this::setPreviewResult);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.add_song_search, container, false);
        ButterKnife.bind(this, v);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false lets SearchView run its default submit handling; only the focus
                // is dropped here.
                searchView.clearFocus();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each change cancels the pending search, so only the text present after the pause
                // is queried.
                searchText = newText;
                searchHandler.removeCallbacks(searchRunnable);
                // An empty query clears everything at once instead of waiting for the delay.
                // setQuery below can run this listener before onViewCreated has built the
                // adapters, so they are null-checked.
                if (searchText == null || searchText.equals("")) {
                    previewViewModel.stopPreview();
                    LoaderManager.getInstance(AddSongSearchFragment.this).destroyLoader(0);
                    LoaderManager.getInstance(AddSongSearchFragment.this).destroyLoader(1);
                    allSongsResults.clear();
                    popularResults.clear();
                    if (allSongsAdapter != null) {
                        allSongsAdapter.notifyDataSetChanged();
                    }
                    if (popularSongsAdapter != null) {
                        popularSongsAdapter.notifyDataSetChanged();
                    }
                    if (createNewSongSection != null) {
                        createNewSongSection.setVisibility(View.GONE);
                    }
                } else {
                    // allow user to type faster and delay querying until the give a pause
                    // in their typing
                    searchHandler.postDelayed(searchRunnable, 1000L);
                }
                return false;
            }
        });
        // Returning false lets SearchView carry out its normal clear and close.
        searchView.setOnCloseListener(() -> shouldSuppressSearchClose());
        // Restores the saved text without submitting it; a non-empty value re-enters
        // onQueryTextChange and schedules a new search.
        searchView.setQuery(searchText, false);
        searchView.setOnQueryTextFocusChangeListener((view, hasFocus) -> onSearchFocusChanged(view, hasFocus));
        // Posted so focus is requested after the view is laid out; gaining focus then opens the
        // keyboard through onSearchFocusChanged.
        searchView.post(() -> requestSearchFocus());

        // Stored index 0 selects popular recordings and any other value selects all songs. The
        // same index picks the flipper child, so child 0 must be the popular list and child 1 the
        // all-songs list.
        searchTypeToggleButtonGroup.check(SongsUtils.getSearchTypeIndex(getActivity()) == 0 ?
                R.id.popular_recordings_toggle_button : R.id.all_songs_toggle_button);
        // Added after the initial check, so restoring the saved choice does not run
        // onSearchTypeToggled.
        searchTypeToggleButtonGroup.addOnButtonCheckedListener((group, checkedId, isChecked) -> onSearchTypeToggled(group, checkedId, isChecked));

        searchTypeViewFlipper.setDisplayedChild(SongsUtils.getSearchTypeIndex(getActivity()));
        searchTypeViewFlipper.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in));
        searchTypeViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out));

        createNewSongButton.setOnClickListener(createNewSongClickListener);
        createNewSongSection.setVisibility(View.GONE);

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hideKeyboard();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops playback when the fragment leaves the foreground.
        previewViewModel.stopPreview();
    }

    /**
     * A missing value counts as false, so nothing proceeds.
     */
    private void onAddSongResult(Boolean resp) {
        proceedWithAddSong(resp != null ? resp : false);
    }

    private static boolean shouldSuppressSearchClose() {
        return false;
    }

    private void onSearchFocusChanged(View view, boolean hasFocus) {
        if (hasFocus) {
            showKeyboard(view.findFocus());
        }
    }

    private void requestSearchFocus() {
        searchView.requestFocus();
    }

    private void onSearchTypeToggled(MaterialButtonToggleGroup group, int checkedId,
                                     boolean isChecked) {
        // The toggle group reports the unchecked button as well as the checked one; only the newly
        // checked button is handled.
        if (!isChecked) {
            return;
        }
        if (checkedId == R.id.all_songs_toggle_button) {
            SongsUtils.setSearchTypeIndex(getActivity(), 1);
            searchTypeViewFlipper.setDisplayedChild(SongsUtils.getSearchTypeIndex(getActivity()));
            // Playback stops on a switch to the all-songs list, because previews exist only on
            // popular rows.
            previewViewModel.stopPreview();
        } else if (checkedId == R.id.popular_recordings_toggle_button) {
            SongsUtils.setSearchTypeIndex(getActivity(), 0);
            searchTypeViewFlipper.setDisplayedChild(SongsUtils.getSearchTypeIndex(getActivity()));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A local copy is null-checked because the base class may not have an action bar
        // controller.
        ActionBarController actionBarController = this.actionBarController;
        if (actionBarController != null) {
            actionBarController.setTitleResource(R.string.add_song_search_title);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("saved_search_text", searchText);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both adapters wrap the result lists by reference, so loader callbacks change rows by
        // editing the lists and notifying.
        allSongsAdapter =
                new AllSongsSearchResultsRecyclerAdapter(allSongsResults, allSongClickListener);
        allSongsRecyclerView.setAdapter(allSongsAdapter);
        allSongsRecyclerView.addItemDecoration(
                new DefaultRecyclerViewItemDecorator(
                        getActivity(),
                        R.drawable.default_detail_list_divider
                )
        );

        // The popular adapter takes two listeners: one for selecting a row and one for its preview
        // control.
        popularSongsAdapter =
                new PopularRecordingsSearchResultsRecyclerAdapter(requireActivity(), popularResults,
                        popularRecordingClickListener, previewClickListener);
        popularSongsRecyclerView.setAdapter(popularSongsAdapter);
        popularSongsRecyclerView.addItemDecoration(
                new DefaultRecyclerViewItemDecorator(
                        getActivity(),
                        R.drawable.default_detail_list_divider
                )
        );
    }

    /**
     * true means the repository has finished filling the view model. An existing arrangement wins
     * over creating a song. Every branch resets canAddSong so a replayed true value does not act
     * twice.
     */
    private void proceedWithAddSong(boolean resp) {
        if (resp) {
            if (searchViewModel.isFoundExistingArrangement()) {
                postFoundExistingArrangementEvent();
                searchViewModel.resetCanAddSong();
            } else if (canCreateNewSong()) {
                postCreateNewSongEvent();
                searchViewModel.resetCanAddSong();
            } else {
                // A popular recording without a valid rehearsal mix can't be created
                searchViewModel.resetCanAddSong();
                SongsUtils.showPopularSongsError(getChildFragmentManager());
            }
        }
    }

    private void setPreviewResult(RehearsalMixSearchResult result) {
        previewResult = result;
        updatePreviewState();
    }

    /**
     * Creates a song from the raw query: no rehearsal mix id, community song id 0, and minimal
     * info requested.
     */
    private final View.OnClickListener createNewSongClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideKeyboard();
            searchViewModel.setSearchQuery(searchText);
            // Clears any community song left in the shared view model from an earlier pick.
            searchViewModel.setSelectedCommunitySong(null);
            // search type 0 lets canCreateNewSong() fall through to creating a new song
            searchViewModel.setSearchType(0);
            searchViewModel.fetchArrangementDetails(organizationId, null, 0, searchText, true);
        }
    };

    private final View.OnClickListener allSongClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The row tag must hold an Integer position into allSongsResults, or the cast fails.
            int position = (int) v.getTag();
            CommunitySong selectedSong = allSongsResults.get(position);

            searchViewModel.setSearchQuery(selectedSong.getTitle());
            searchViewModel.setSelectedCommunitySong(selectedSong);
            // Type 2 marks a community-song pick; canCreateNewSong accepts it unconditionally.
            searchViewModel.setSearchType(2);
            searchViewModel.fetchArrangementDetails(organizationId, null, selectedSong.getId(),
                    selectedSong.getTitle(), false);
        }
    };

    private final View.OnClickListener popularRecordingClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            RehearsalMixSearchResult selectedMix = popularResults.get(position);

            searchViewModel.setSearchQuery(selectedMix.getTitle());
            searchViewModel.setSelectedCommunitySong(null);
            // Type 1 marks a popular recording; it passes the mix id, and its CCLI number goes
            // where a community song id goes.
            searchViewModel.setSearchType(1);
            searchViewModel.fetchArrangementDetails(organizationId, selectedMix.getId(),
                    selectedMix.getCcliNumber(), selectedMix.getTitle(), false);
        }
    };

    private final View.OnClickListener previewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            RehearsalMixSearchResult selectedMix = popularResults.get(position);

            // Toggles playback: the row's current flag, last copied in updatePreviewState, decides
            // between pause and play.
            if (selectedMix.isPlayingPreview()) {
                previewViewModel.pausePreview();
            } else {
                previewViewModel.playPreview(selectedMix);
            }
        }
    };

    /**
     * Type 0 or 2 always passes. Type 1 passes only when the repository supplied a valid rehearsal
     * mix; with a null or invalid mix it returns false, and proceedWithAddSong shows the
     * popular-songs error.
     */
    private boolean canCreateNewSong() {
        return searchViewModel.getSearchType() == 0 ||
                (searchViewModel.getSearchType() == 1
                        && searchViewModel.getSelectedRehearsalMix() != null
                        && searchViewModel.getSelectedRehearsalMix().isValid())
                || searchViewModel.getSearchType() == 2;
    }

    private void updatePreviewState() {
        // Only the row matching previewResult copies its flags. Example: if row B is the playing
        // preview, rows A and C are set to not playing and not preparing, and B is set to playing.
        for (RehearsalMixSearchResult result : popularResults) {
            if (previewResult != null && previewResult.isPreviewEqual(result)) {
                result.setPlayingPreview(previewResult.isPlayingPreview());
                result.setPreparingPreview(previewResult.isPreparingPreview());
            } else {
                result.setPlayingPreview(false);
                result.setPreparingPreview(false);
            }
        }
        // Requires onViewCreated to have created the adapter.
        popularSongsAdapter.notifyDataSetChanged();
    }

    /**
     * The event is built from the view model state at the moment canAddSong turned true.
     */
    private void postCreateNewSongEvent() {
        getScopedBus().post(
                new CreateNewSongEvent(searchViewModel.getSearchQuery(),
                        searchViewModel.getSelectedCommunitySong(),
                        searchViewModel.getSelectedRehearsalMix(),
                        searchViewModel.getSongCustomFields(),
                        searchViewModel.getArrangementCustomFields(),
                        searchViewModel.getSearchType())
        );
    }

    private void postFoundExistingArrangementEvent() {
        getScopedBus().post(
                new FoundExistingArrangementEvent(searchViewModel.getSelectedSong(),
                        searchViewModel.getSelectedArrangement())
        );
    }

    /**
     * Callbacks for loader id 0; the query comes from the bundle built in searchRunnable.
     */
    private final LoaderManager.LoaderCallbacks<List<CommunitySong>> communitySongsLoaderCallbacks =
            new LoaderManager.LoaderCallbacks<List<CommunitySong>>() {
                @Override
                public Loader<List<CommunitySong>> onCreateLoader(int id, Bundle args) {
                    String query = args.getString("search_query");
                    return new SearchCommunitySongsLoader(getActivity(), query, songsApi);
                }

                @Override
                public void onLoadFinished(Loader<List<CommunitySong>> loader, List<CommunitySong> data) {
                    // A null result leaves the list empty rather than keeping stale rows.
                    allSongsResults.clear();
                    if (data != null) {
                        allSongsResults.addAll(data);
                    }
                    allSongsAdapter.notifyDataSetChanged();
                }

                @Override
                public void onLoaderReset(Loader<List<CommunitySong>> loader) {

                }
            };

    private final LoaderManager.LoaderCallbacks<List<RehearsalMixSearchResult>> popularRecordingsLoaderCallbacks =
            new LoaderManager.LoaderCallbacks<List<RehearsalMixSearchResult>>() {
                @Override
                public Loader<List<RehearsalMixSearchResult>> onCreateLoader(int id, Bundle args) {
                    String query = args.getString("search_query");
                    return new SearchPopularRecordingsLoader(getActivity(), query, songsApi);
                }

                @Override
                public void onLoadFinished(Loader<List<RehearsalMixSearchResult>> loader,
                              List<RehearsalMixSearchResult> data) {
                    popularResults.clear();
                    if (data != null) {
                        popularResults.addAll(data);
                    }
                    // New result objects arrive without preview flags; updatePreviewState restores
                    // them and also notifies the adapter.
                    updatePreviewState();
                }

                @Override
                public void onLoaderReset(Loader<List<RehearsalMixSearchResult>> loader) {

                }
            };

}
