/*
 * Shows the stored media of the selected type in a list or grid that the user can switch and
 * search, and refreshes them from the API. The chosen type and the grid/list mode are kept in the
 * default SharedPreferences, read in onCreate and written back whenever either changes. onCreate,
 * onCreateView and onViewCreated must run in that order, because the adapter, decorators and
 * loaders built in onViewCreated use the state read earlier. onLoadFinished refills the same list
 * object the adapter holds, so the adapter sees new data once notified. Item taps, and a
 * preselection passed in the arguments, both post a MediaSelectedEvent on the scoped bus.
 */
package com.elrinix.planningcenteronline.media;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiServiceHelper;
import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.content.SharedDataHelperFactory;
import com.elrinix.pco.content.media.MediasDataHelper;
import com.elrinix.pco.content.media.MediasDataHelperFactory;
import com.elrinix.pco.content.resources.ResourcesDataHelper;
import com.elrinix.pco.models.media.Media;
import com.elrinix.planningcenteronline.analytics.AnalyticsManager;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment;
import com.elrinix.planningcenteronline.media.events.MediaSelectedEvent;
import com.elrinix.planningcenteronline.sidemenu.events.TopLevelNavigationEvent;
import com.elrinix.planningcenteronline.views.AutoFitGridLayoutRecyclerView;
import com.elrinix.planningcenteronline.views.SearchHandler;

import java.util.ArrayList;
import java.util.List;

import com.squareup.otto.Subscribe;

/**
 * Lists the media of one stored type as a list or a grid, filtered by the search text. Loader 0,
 * through these callbacks, fills the media list. Loader 1, through loaderCallbacks and
 * createLoader, only sets the has-data state.
 */
public class MediasByTypeFragment extends PlanningCenterOnlineBaseFragment implements
        LoaderManager.LoaderCallbacks<List<Media>>, SearchHandler.SearchHandlerAware {

    /**
     * Both keys are read in onCreate, so the chosen type and layout survive both fragment
     * recreation and app restarts.
     */
    private static final String MEDIA_SHARED_PREF_KEY_MEDIA_TYPE = "com.elrinix.planningcenteronline.media.media_type";
    private static final String MEDIA_SHARED_PREF_KEY_GRID_VIEW_SHOWING = "com.elrinix.planningcenteronline.media.grid_view_showing";

    @BindView(R.id.media_empty_view_icon)
    protected ImageView emptyIcon;
    @BindView(R.id.media_empty_view)
    protected View emptyView;
    @BindView(R.id.media_empty_view_media_type_text)
    protected TextView emptyText;

    @BindView(R.id.media_recycler_view)
    protected AutoFitGridLayoutRecyclerView mediaRecyclerView;

    private MediasByTypeRecyclerAdapter adapter;
    private MediaRecyclerListItemDecorator listDecorator;
    private MediaTypeGridRecyclerViewItemDecorator gridDecorator;

    /**
     * Handed to the adapter by reference and never replaced; onLoadFinished and onLoaderReset
     * change it in place and then notify, and item clicks index into it by position.
     */
    private final List<Media> medias = new ArrayList<>();
    /**
     * Display name such as "Background Audio"; API calls and loaders use its ApiUtils underscore
     * key, while the action-bar title and the empty-view text use it as is.
     */
    private String mediaType;

    /**
     * Null until onCreateOptionsMenu runs, which is why toggleGridView checks it before swapping
     * the toggle icon.
     */
    private Menu optionsMenu2;
    private boolean gridViewShowing;
    /**
     * 4 dp in pixels; used both as the RecyclerView padding and as the grid item spacing when grid
     * mode is on.
     */
    private int mediaPadding;

    private int organizationId;

    private SearchHandler searchHandler;
    /**
     * Null until a search happens; kept across recreation under saved_filter_text and read by
     * onCreateLoader when loader 0 is created.
     */
    private String filterText;

    protected ResourcesDataHelper resourcesDataHelper = SharedDataHelperFactory.getInstance().getResourcesDataHelper();
    protected MediasDataHelper mediasDataHelper = MediasDataHelperFactory.getInstance().getMediasDataHelper();
    protected ApiServiceHelper apiServiceHelper = ApiFactory.getInstance().getServiceHelper();

    /**
     * Falls back to "Audio" when no type has been saved yet.
     */
    private String loadMediaType() {
        return PreferenceManager.getDefaultSharedPreferences(getActivity())
                .getString(MEDIA_SHARED_PREF_KEY_MEDIA_TYPE, "Audio");
    }

    /**
     * Defaults to the list layout when nothing was saved.
     */
    private boolean loadGridViewShowing() {
        return PreferenceManager.getDefaultSharedPreferences(getActivity())
                .getBoolean(MEDIA_SHARED_PREF_KEY_GRID_VIEW_SHOWING, false);
    }

    /**
     * Pull-to-refresh handler set in onViewCreated; asks the API helper to load the current type
     * for this organization.
     */
    private void refreshMedias() {
        apiServiceHelper.loadMedias(
                getActivity(),
                ApiUtils.getInstance().toUnderscoreKey(mediaType),
                organizationId,
                true
        );
    }

    /**
     * Runs after every options item, even when the type is unchanged, so it also re-applies the
     * title and the adapter's type icon; adapter must already exist, which onViewCreated
     * guarantees.
     */
    private void saveMediaType(String mediaType) {
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
        prefs.putString(MEDIA_SHARED_PREF_KEY_MEDIA_TYPE, mediaType);
        prefs.apply();

        if (actionBarController != null) {
            actionBarController.setTitle(mediaType);
        }
        adapter.updateTypeIcon(mediaType, this.getActivity());
    }

    /**
     * An unrecognised type matches no case and leaves the previous icon in place.
     */
    private void updateEmptyIcon() {
        switch (mediaType) {
            case "Audio":
                emptyIcon.setImageResource(R.drawable.media_type_audio_vector);
                break;
            case "Drama":
                emptyIcon.setImageResource(R.drawable.media_type_drama_vector);
                break;
            case "Image":
                emptyIcon.setImageResource(R.drawable.media_type_image_vector);
                break;
            case "Video":
                emptyIcon.setImageResource(R.drawable.media_type_video_vector);
                break;
            case "Background Audio":
                emptyIcon.setImageResource(R.drawable.media_type_background_audio_vector);
                break;
            case "Background Image":
                emptyIcon.setImageResource(R.drawable.media_type_background_image_vector);
                break;
            case "Countdown":
                emptyIcon.setImageResource(R.drawable.media_type_countdown_vector);
                break;
            case "Song Video":
                emptyIcon.setImageResource(R.drawable.media_type_song_video_vector);
                break;
            case "Background Video":
                emptyIcon.setImageResource(R.drawable.media_type_background_video_vector);
                break;
            case "Document":
                emptyIcon.setImageResource(R.drawable.media_type_document_vector);
                break;
            case "Powerpoint":
                emptyIcon.setImageResource(R.drawable.media_type_powerpoint_vector);
                break;
            default:
                break;
        }
    }

    private void saveGridViewShowing(boolean gridViewShowing) {
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
        prefs.putBoolean(MEDIA_SHARED_PREF_KEY_GRID_VIEW_SHOWING, gridViewShowing);
        prefs.apply();
    }

    /**
     * gridViewShowing is flipped only near the end, so the branch tests the old mode: false means
     * the view is switching into the grid. All items are announced as removed before the layout
     * changes and reinserted after, so every holder is rebuilt with the new view type.
     */
    public void toggleGridView() {
        adapter.notifyAllItemsRemoved();
        if (!gridViewShowing) {
            mediaRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1, RecyclerView.VERTICAL, false));
            // The new decorator is added and the old one removed, so exactly one spacing scheme
            // stays active.
            mediaRecyclerView.addItemDecoration(gridDecorator);
            mediaRecyclerView.removeItemDecoration(listDecorator);
            // Padding equal to the item spacing keeps the grid's outer margin even with the gaps
            // between cells.
            mediaRecyclerView.setPadding(mediaPadding, mediaPadding, mediaPadding, mediaPadding);
            if (optionsMenu2 != null) {
                optionsMenu2.findItem(R.id.toggle)
                        .setIcon(ContextCompat.getDrawable(getActivity(), R.drawable.ic_media_type_list));
            }
        } else {
            mediaRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            mediaRecyclerView.addItemDecoration(listDecorator);
            mediaRecyclerView.removeItemDecoration(gridDecorator);
            mediaRecyclerView.setPadding(0, 0, 0, 0);
            if (optionsMenu2 != null) {
                optionsMenu2.findItem(R.id.toggle)
                        .setIcon(ContextCompat.getDrawable(getActivity(), R.drawable.ic_media_type_grid));
            }
        }
        adapter.notifyAllItemsInserted();
        gridViewShowing = !gridViewShowing;
        // setGridMode coming after the insert notifications still works, because RecyclerView
        // builds the new holders on its next layout pass, not during the notify calls.
        adapter.setGridMode(gridViewShowing);
        // Saved at once so the next onCreate restores this mode.
        saveGridViewShowing(gridViewShowing);
    }

    @Override
    public void onSearchFieldFocused(View v) {
        showKeyboard(v);
    }

    @Override
    protected void onInitialize() {
        AnalyticsManager.getInstance().trackItemEvent(
                getActivity(),
                MediasByTypeFragment.class,
                "Media List",
                null
        );
    }

    /**
     * Cursor loader behind loader 1, reached through the base class's loaderCallbacks; its key is
     * "medias" plus the type's underscore key, so restarting loader 1 after a type change watches
     * the new type.
     */
    @Override
    protected Loader<Cursor> createLoader(int id, Bundle args) {
        return resourcesDataHelper.createCursorLoader(
                "medias" + ApiUtils.getInstance().toUnderscoreKey(mediaType),
                0,
                getActivity()
        );
    }

    @Override
    public void onQueryChanged(String newQueryText) {
        // TextUtils.equals treats two nulls as equal, so an unchanged query does not restart
        // loader 0; a change recreates it through onCreateLoader with the new filterText.
        if (!TextUtils.equals(filterText, newQueryText)) {
            filterText = newQueryText;
            LoaderManager.getInstance(this)
                    .restartLoader(0, null, this);
        }
    }

    @Override
    protected void onCursorLoaded(Loader<Cursor> loader, Cursor data) {
        // Pull-to-refresh stays enabled only while loader 1's cursor has rows; a null cursor
        // disables it.
        if (data != null) {
            setSwipeEnabled(data.getCount() > 0);
        } else {
            setSwipeEnabled(false);
        }
    }

    @Override
    public void onLoaderReset(Loader<List<Media>> loader) {
        // Empties the shared list so the adapter shows no rows that belong to a released loader.
        medias.clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must be set; a missing organization_id reads as 0.
        this.organizationId = getArguments().getInt("organization_id");
        mediaType = loadMediaType();
        gridViewShowing = loadGridViewShowing();

        // Converts 4 dp to whole pixels: at density 2.0 this is 8 px, at 1.5 it is 6 px.
        mediaPadding = Math.round(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                4.0f,
                this.getResources().getDisplayMetrics()
            )
        );

        setHasOptionsMenu(true);
        // Registration lets onTopLevelNavigation receive bus events.
        getScopedBus().register(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        this.optionsMenu2 = menu;
        inflater.inflate(R.menu.media_types, menu);

        MenuItem searchItem = menu.findItem(R.id.search);
        // The SearchHandler starts from the current filterText, so a query restored in
        // onCreateView shows up again.
        searchHandler = new SearchHandler(
                getContext(),
                filterText,
                actionBarController.getSupportActionBar(),
                searchItem,
                this,
                getString(R.string.search_item_type_media)
        );
        searchHandler.measureSearchAnchor(getActivity(), getView());

        // The icon shows the mode the user can switch to: grid showing means the list icon.
        if (gridViewShowing) {
            optionsMenu2.findItem(R.id.toggle)
                    .setIcon(ContextCompat.getDrawable(getActivity(), R.drawable.ic_media_type_list));
        } else {
            optionsMenu2.findItem(R.id.toggle)
                    .setIcon(ContextCompat.getDrawable(getActivity(), R.drawable.ic_media_type_grid));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        ready = true;

        View v = inflater.inflate(R.layout.medias_by_type, container, false);
        ButterKnife.bind(this, v);

        // The empty view stays visible until the first load reports items.
        emptyView.setVisibility(View.VISIBLE);

        if (savedInstanceState != null) {
            filterText = savedInstanceState.getString("saved_filter_text");
        }

        // The recycler view and empty view ids are passed on to initSwipeRefresh, and the view it
        // returns becomes the fragment's view.
        return initSwipeRefresh(v, false, R.id.media_recycler_view, R.id.media_empty_view);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Kept so that only a real type change triggers a reload below.
        String lastType = mediaType;

        switch (item.getItemId()) {
            case R.id.audio:
                mediaType = "Audio";
                break;
            case R.id.drama:
                mediaType = "Drama";
                break;
            case R.id.image:
                mediaType = "Image";
                break;
            case R.id.video:
                mediaType = "Video";
                break;
            case R.id.powerpoint:
                mediaType = "Powerpoint";
                break;
            case R.id.background_audio:
                mediaType = "Background Audio";
                break;
            case R.id.background_image:
                mediaType = "Background Image";
                break;
            case R.id.countdown:
                mediaType = "Countdown";
                break;
            case R.id.song_video:
                mediaType = "Song Video";
                break;
            case R.id.background_video:
                mediaType = "Background Video";
                break;
            case R.id.document:
                mediaType = "Document";
                break;
            case R.id.toggle:
                toggleGridView();
                // toggleGridView has already flipped gridViewShowing, so this reads the new mode
                // and names the other one as the next switch target.
                if (!gridViewShowing) {
                    item.setTitle(getResources().getString(R.string.media_type_switch_to_grid_text));
                } else {
                    item.setTitle(getResources().getString(R.string.media_type_switch_to_list_text));
                }
                break;
            default:
                break;
        }

        // Only reload when the media type was switched
        if (!lastType.equals(mediaType)) {
            // Requests the new type from the API, then restarts loader 0 for the list and loader 1
            // for the swipe-enable cursor, since both read mediaType only when created.
            apiServiceHelper.loadMedias(
                    getActivity(),
                    ApiUtils.getInstance().toUnderscoreKey(mediaType),
                    organizationId,
                    true
            );
            LoaderManager.getInstance(this)
                    .restartLoader(0, null, this);
            LoaderManager.getInstance(this)
                    .restartLoader(1, null, loaderCallbacks);
        }

        // Runs for every item, including the toggle, writing the same type back when it did not
        // change.
        saveMediaType(mediaType);

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (searchHandler != null) {
            // Drops search focus so the keyboard does not stay up while the fragment is paused.
            searchHandler.clearFocus();
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem toggleGridItem = menu.findItem(R.id.toggle);
        // The title always names the other mode: list showing offers the switch to grid.
        if (!gridViewShowing) {
            toggleGridItem.setTitle(getResources().getString(R.string.media_type_switch_to_grid_text));
        } else {
            toggleGridItem.setTitle(getResources().getString(R.string.media_type_switch_to_list_text));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (actionBarController != null) {
            actionBarController.setTitle(mediaType);
        }
        // The navigation arguments are removed once read, so a later resume does not post the same
        // selection again.
        if (getArguments() != null) {

            int mediaIdToPreselect = getArguments()
                    .getInt("navigation_media_id", -1);
            getArguments().remove("navigation_media_id");

            String mediaNameToPreselect = getArguments().getString("navigation_media_name");
            getArguments().remove("navigation_media_name");

            // -1 means no preselection; otherwise a Media holding only the id and title stands in
            // for the full record in the event.
            if (mediaIdToPreselect != -1) {
                Media media = new Media();
                media.setId(mediaIdToPreselect);
                media.setTitle(mediaNameToPreselect);
                getScopedBus().post(new MediaSelectedEvent(media, organizationId));
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The filter is restored in onCreateView; the grid mode is also written to preferences
        // here, along with toggleGridView's writes.
        outState.putString("saved_filter_text", filterText);
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
        prefs.putBoolean(MEDIA_SHARED_PREF_KEY_GRID_VIEW_SHOWING, gridViewShowing);
        prefs.apply();
    }

    @Subscribe
    public void onTopLevelNavigation(TopLevelNavigationEvent event) {
        // Any top-level navigation closes the search bar if the menu has created one.
        if (searchHandler != null) {
            searchHandler.hideSearchBar();
        }
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        setOnRefreshListener(this::refreshMedias);
        // The API is asked for the type here only on a fresh start, not when state is being
        // restored.
        if (savedInstanceState == null && !isReady()) {
            apiServiceHelper.loadMedias(
                    getActivity(),
                    ApiUtils.getInstance().toUnderscoreKey(mediaType),
                    organizationId,
                    true
            );
        }
        // initLoader reuses existing loaders after a configuration change instead of reloading,
        // and creates them on first start.
        LoaderManager.getInstance(this).initLoader(0, null, this);
        LoaderManager.getInstance(this).initLoader(1, null, loaderCallbacks);
        if (gridViewShowing) {
            mediaRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1, RecyclerView.VERTICAL, false));
        } else {
            mediaRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        }
        // The adapter gets the same medias list that onLoadFinished refills.
        adapter = new MediasByTypeRecyclerAdapter(medias, itemClickListener, getActivity());
        adapter.setGridMode(gridViewShowing);
        mediaRecyclerView.setAdapter(adapter);
        listDecorator = new MediaRecyclerListItemDecorator(getActivity());
        gridDecorator = new MediaTypeGridRecyclerViewItemDecorator();
        gridDecorator.setSpacing(mediaPadding);
        // The decorator and padding match the restored mode; toggleGridView swaps them later.
        if (gridViewShowing) {
            mediaRecyclerView.addItemDecoration(gridDecorator);
            mediaRecyclerView.setPadding(mediaPadding, mediaPadding, mediaPadding, mediaPadding);
        } else {
            mediaRecyclerView.addItemDecoration(listDecorator);
            mediaRecyclerView.setPadding(0, 0, 0, 0);
        }
    }

    @Override
    public void onSearchClosed() {
        hideKeyboard();
    }

    @Override
    public Loader<List<Media>> onCreateLoader(int id, Bundle args) {
        // The id is not checked; this fragment passes itself only for loader 0. mediaType and
        // filterText are read at creation, which is why changes to them restart the loader.
        return mediasDataHelper.observeMedias(
                organizationId,
                ApiUtils.getInstance().toUnderscoreKey(mediaType),
                filterText,
                mediasDataHelper,
                getActivity()
        );
    }

    @Override
    public void onLoadFinished(Loader<List<Media>> loader, List<Media> medias) {
        // Cleared first and filled only from a non-null result, so a null result leaves the list
        // empty.
        this.medias.clear();
        if (medias != null) {
            this.medias.addAll(medias);
        }

        if (this.medias.size() > 0) {
            emptyView.setVisibility(View.INVISIBLE);
        } else {
            // With no items, the empty view shows the type's icon and its name.
            emptyView.setVisibility(View.VISIBLE);
            updateEmptyIcon();
            emptyText.setText(mediaType);
        }
        // The type icon is refreshed before notifying, so rows without a thumbnail bind with the
        // current type's icon.
        adapter.updateTypeIcon(mediaType, getActivity());
        adapter.notifyDataSetChanged();
    }

    private final View.OnClickListener itemClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // The tag is the adapter position stored during onBindViewHolder and indexes the same
            // medias list.
            int position = (Integer) v.getTag();
            Media media = medias.get(position);

            if (searchHandler != null) {
                // The search is cancelled before the selection is posted, so it does not stay open
                // behind the next screen.
                searchHandler.cancelSearch();
            }
            getScopedBus().post(new MediaSelectedEvent(media, organizationId));
        }
    };
}
