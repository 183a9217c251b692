/*
 * Shows the recordings found for the song's CCLI id, lets the user filter them by typing a name,
 * preview one, add one as an arrangement, or create a custom arrangement instead. The loader fills
 * allResults. updateResultsList then copies the rows matching the typed name into filteredResults,
 * the list given to the adapter, and restores the preview flags reported by the fragment-scoped
 * preview view model. Tapping add asks the activity-scoped view model to load that recording. When
 * its add result turns true, the selected song is posted on the scoped bus, or an error dialog is
 * shown. The song argument must be set by newInstance before onCreate runs.
 */
package com.elrinix.planningcenteronline.songs.arrangements;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.lifecycle.ViewModelProvider;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.songs.SongsApi;
import com.elrinix.pco.content.songs.loaders.SearchPopularRecordingsLoader;
import com.elrinix.pco.models.songs.RehearsalMixSearchResult;
import com.elrinix.pco.models.songs.Song;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment;
import com.elrinix.planningcenteronline.songs.AddSongPreviewViewModel;
import com.elrinix.planningcenteronline.songs.PopularRecordingsSearchResultsRecyclerAdapter;
import com.elrinix.planningcenteronline.songs.SongsUtils;
import com.elrinix.planningcenteronline.songs.arrangements.events.AddArrangementFromPopularRecordingEvent;
import com.elrinix.planningcenteronline.songs.arrangements.events.AddCustomArrangementEvent;
import com.elrinix.planningcenteronline.views.DefaultRecyclerViewItemDecorator;

import java.util.ArrayList;
import java.util.List;

public class AddArrangementPopularRecordingsFragment extends PlanningCenterOnlineBaseFragment {

    public static final String TAG = AddArrangementPopularRecordingsFragment.class.getSimpleName();

    /**
     * allResults keeps every row the loader returned. filteredResults is the subset currently
     * shown, and both click listeners index into it.
     */
    private final List<RehearsalMixSearchResult> allResults = new ArrayList<>();
    private final List<RehearsalMixSearchResult> filteredResults = new ArrayList<>();

    /**
     * This is the current filter text. It is set to an empty string when the search box is
     * cleared, restored from saved state in onCreateView, and replaced by the default name when an
     * arrangement is created with no name typed.
     */
    private String arrangementName;
    private Song song;

    private final SongsApi songsApi = ApiFactory.getInstance().getSongsApi();
    private AddSongPreviewViewModel addSongPreviewViewModel;
    private AddArrangementPopularRecordingsViewModel popularRecordingsViewModel;

    /**
     * Holds the last value from the preview LiveData. updateResultsList copies its playing and
     * preparing flags onto the matching row.
     */
    private RehearsalMixSearchResult selectedPreview;

    private PopularRecordingsSearchResultsRecyclerAdapter adapter;

    @BindView(R.id.arrangement_name)
    protected SearchView arrangementNameText;

    @BindView(R.id.popular_songs_header_info)
    protected TextView popularSongsHeaderInfo;

    @BindView(R.id.popular_songs_recycler_view)
    protected RecyclerView popularSongsRecyclerView;

    @BindView(R.id.popular_songs_empty_view)
    protected View popularSongsEmptyView;

    @BindView(R.id.create_new_arrangement_section)
    protected View createNewArrangementSection;

    @BindView(R.id.create_new_arrangement_button)
    protected View createNewArrangementButton;

    @BindView(R.id.create_new_arrangement_text)
    protected TextView createNewArrangementText;

    private final View.OnClickListener addClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The row's tag is cast to int and used as an index into filteredResults.
            int itemPosition = (int) view.getTag();
            RehearsalMixSearchResult recording = filteredResults.get(itemPosition);
            // Only the recording id is sent. The outcome comes back through getAddResult, which
            // onCreate observes.
            popularRecordingsViewModel.addRecording(recording.getId());
        }
    };

    private final View.OnClickListener previewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int itemPosition = (int) view.getTag();
            RehearsalMixSearchResult recording = filteredResults.get(itemPosition);
            // A row that is already playing is paused, and any other row starts its preview. The
            // preview LiveData then calls onPreviewChanged, which refreshes the row flags.
            if (recording.isPlayingPreview()) {
                addSongPreviewViewModel.pausePreview();
            } else {
                addSongPreviewViewModel.playPreview(recording);
            }
        }
    };

    private final SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // Submitting only drops focus. Returning false keeps the SearchView's default submit
            // handling.
            arrangementNameText.clearFocus();
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Null and empty text both become an empty name, so the filter and
            // onCreateNewArrangementClicked treat them alike.
            if (TextUtils.isEmpty(newText)) {
                arrangementName = "";
            } else {
                arrangementName = newText;
            }
            // With text, the label uses the with-name format; for example, typing Live inserts
            // Live into that string. With no text, the label uses the no-name string.
            createNewArrangementText.setText(TextUtils.isEmpty(newText) ? getString(R.string.songs_create_new_arrangement_no_name_text) : String.format(getString(R.string.songs_create_new_arrangement_with_name_text), newText));
            // Any preview is stopped before refiltering, because the playing row may no longer be
            // in filteredResults afterwards.
            addSongPreviewViewModel.stopPreview();
            updateResultsList();
            return false;
        }
    };

    private void onPendingAddChanged(Boolean addFinished) {
        // A null LiveData value counts as not finished.
        addPopularRecording(addFinished == null ? false : addFinished);
    }

    private void focusArrangementName() {
        arrangementNameText.requestFocus();
    }

    private void onCreateNewArrangementClicked(View clickedView) {
        // With no name typed, the default arrangement name is used and also kept in
        // arrangementName, so the search box state and the posted event agree.
        if (TextUtils.isEmpty(arrangementName)) {
            arrangementName = getString(R.string.song_default_arrangement_name);
        }
        getScopedBus().post(new AddCustomArrangementEvent(arrangementName));
    }

    public static AddArrangementPopularRecordingsFragment newInstance(Song song) {
        // Stores the song under the "song" key, which onCreate reads back.
        AddArrangementPopularRecordingsFragment ranFrag = new AddArrangementPopularRecordingsFragment();
        Bundle args = new Bundle();
        args.putParcelable("song", song);
        ranFrag.setArguments(args);
        return ranFrag;
    }


    /**
     * Acts only once the recording for an add has loaded. A valid selected song is posted for
     * adding. Otherwise the finished state is reset through the view model and the popular songs
     * error is shown.
     */
    private void addPopularRecording(boolean addFinished) {
        // Nothing happens while the value is false, and that includes the false posted by
        // resetAddResult.
        if (addFinished) {
            if (popularRecordingsViewModel.getSelectedSong() != null && popularRecordingsViewModel.getSelectedSong().isValid()) {
                getScopedBus().post(new AddArrangementFromPopularRecordingEvent(popularRecordingsViewModel.getSelectedSong()));
            } else {
                // Resetting to false matters because this activity-scoped LiveData keeps its last
                // value, and a newly attached observer would receive a stale true again.
                popularRecordingsViewModel.resetAddResult();
                SongsUtils.showPopularSongsError(getChildFragmentManager());
            }
        }
    }

    private void onPreviewChanged(RehearsalMixSearchResult result) {
        this.selectedPreview = result;
        updateResultsList();
    }

    private final LoaderManager.LoaderCallbacks<List<RehearsalMixSearchResult>> loaderCallbacks = new LoaderManager.LoaderCallbacks<List<RehearsalMixSearchResult>>() {
        @Override
        public Loader<List<RehearsalMixSearchResult>> onCreateLoader(int id, Bundle args) {
            // The search key is the song's CCLI id as a string. initLoader reuses an existing
            // loader with id 0, so this method runs only when none exists yet.
            return new SearchPopularRecordingsLoader(getActivity(), String.valueOf(song.getCcliId()), songsApi);
        }

        @Override
        public void onLoadFinished(Loader<List<RehearsalMixSearchResult>> loader, List<RehearsalMixSearchResult> data) {
            allResults.clear();
            // A null result leaves allResults empty rather than keeping rows from an earlier load.
            if (data != null) {
                allResults.addAll(data);
            }
            updateResultsList();
        }

        @Override
        public void onLoaderReset(Loader<List<RehearsalMixSearchResult>> loader) {

        }
    };

    /**
     * Rebuilds filteredResults from allResults, then refreshes the adapter and the empty view. It
     * is called after a load finishes, when the text changes, and when the preview changes.
     */
    private void updateResultsList() {
        filteredResults.clear();
        for (RehearsalMixSearchResult result : allResults) {
            // Filtering is a case-insensitive substring match on the author. For example, the name
            // "hill" keeps the author "The Hill Band". Rows without an author are dropped whenever
            // a name is typed.
            if (!TextUtils.isEmpty(arrangementName)) {
                if (!TextUtils.isEmpty(result.getAuthor())) {
                    String authorLower = result.getAuthor().toLowerCase();
                    String arrangementNameLower = arrangementName.toLowerCase();
                    if (authorLower.contains(arrangementNameLower)) {
                        filteredResults.add(result);
                    }
                }
            } else {
                filteredResults.add(result);
            }
        }
        // Flags are reset on every shown row, so only the row equal to selectedPreview by
        // isPreviewEqual carries the playing or preparing state.
        for (RehearsalMixSearchResult res : filteredResults) {
            if (selectedPreview != null && selectedPreview.isPreviewEqual(res)) {
                res.setPlayingPreview(selectedPreview.isPlayingPreview());
                res.setPreparingPreview(selectedPreview.isPreparingPreview());
            } else {
                res.setPlayingPreview(false);
                res.setPreparingPreview(false);
            }
        }
        // adapter is null until onViewCreated, for example when a preview change arrives earlier.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Visibility depends on allResults, so the empty view appears only when the load returned
        // nothing, not when the filter hides every row.
        popularSongsEmptyView.setVisibility(allResults.size() > 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // This requires the arguments set by newInstance; without them, getArguments returns null
        // and this line throws.
        this.song = args.getParcelable("song");
        // The preview view model is scoped to this fragment. The popular recordings view model is
        // scoped to the activity, so its add state outlives this fragment instance.
        addSongPreviewViewModel = new ViewModelProvider(this).get(AddSongPreviewViewModel.class);
        addSongPreviewViewModel.getPreviewLiveData().observe(this, result -> onPreviewChanged(result));
        popularRecordingsViewModel = new ViewModelProvider(getActivity()).get(AddArrangementPopularRecordingsViewModel.class);
        popularRecordingsViewModel.getAddResult().observe(this, addFinished -> onPendingAddChanged(addFinished));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.add_arrangement_popular_recordings, container, false);
        ButterKnife.bind(this, v);
        // Restores the typed name after recreation. The listener is registered before setQuery so
        // that the restored text can reach onQueryTextChange, which updates the label and
        // refilters.
        if (savedInstanceState != null) {
            arrangementName = savedInstanceState.getString("saved_arrangement_name");
        }
        arrangementNameText.setOnQueryTextListener(queryTextListener);
        arrangementNameText.setQuery(arrangementName, false);
        // Focus is requested by posting to the view, so the request runs after the view is
        // attached and laid out.
        arrangementNameText.post(() -> focusArrangementName());
        // The header text includes the song's CCLI id.
        popularSongsHeaderInfo.setText(String.format(getString(R.string.songs_new_arrangement_popular_songs_header_info), String.valueOf(song.getCcliId())));
        createNewArrangementButton.setOnClickListener(clickedView -> onCreateNewArrangementClicked(clickedView));
        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops any playing preview whenever the fragment leaves the foreground.
        addSongPreviewViewModel.stopPreview();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (actionBarController != null) {
            actionBarController.setTitleResource(R.string.songs_new_arrangement_name_title);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the name under the key that onCreateView reads back.
        outState.putString("saved_arrangement_name", arrangementName);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter is created after the views are bound and receives filteredResults, so each
        // rebuild by updateResultsList appears through notifyDataSetChanged.
        adapter = new PopularRecordingsSearchResultsRecyclerAdapter(requireActivity(), filteredResults, addClickListener, previewClickListener);
        popularSongsRecyclerView.setAdapter(adapter);
        popularSongsRecyclerView.addItemDecoration(new DefaultRecyclerViewItemDecorator(getActivity(), R.drawable.default_detail_list_divider));
        // If a loader with id 0 already exists, for example after a configuration change,
        // initLoader reuses it rather than creating a new one.
        LoaderManager.getInstance(this).initLoader(0, null, loaderCallbacks);
    }

}
