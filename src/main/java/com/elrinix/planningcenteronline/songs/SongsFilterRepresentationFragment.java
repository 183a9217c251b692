/*
 * Shows the current songs filter for one organization as a row of chips, with an index search bar
 * under it. The view model delivers the filter through LiveData into setFilter, which ends any
 * contextual action mode, rebuilds every chip in updateFilterChips and copies the search text into
 * the search box. Tapping a chip posts events that open the filter screen at that chip's category.
 * Long-pressing starts an action mode that gathers chips in selectedItemViews, and its delete
 * action removes their properties from the shared filter and posts a modified event. A typed query
 * is written into the filter's search text and passed to the view model.
 */
package com.elrinix.planningcenteronline.songs;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.view.ActionMode;
import androidx.lifecycle.ViewModelProvider;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.chip.Chip;
import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.content.SharedDataHelperFactory;
import com.elrinix.pco.content.resources.ResourceStatus;
import com.elrinix.pco.content.resources.ResourcesDataHelper;
import com.elrinix.pco.content.songs.SongsDataHelper;
import com.elrinix.pco.content.songs.SongsDataHelperFactory;
import com.elrinix.pco.models.filters.FilterCustomField;
import com.elrinix.pco.models.songs.SongsFilter;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment;
import com.elrinix.planningcenteronline.songs.filtering.events.ShowSongsFilterCategoryEvent;
import com.elrinix.planningcenteronline.songs.filtering.events.ShowSongsFilterEvent;
import com.elrinix.planningcenteronline.songs.filtering.events.SongsFilterModifiedEvent;
import com.elrinix.planningcenteronline.views.IndexSearchHandler;
import com.elrinix.planningcenteronline.views.IndexSearchListener;
import com.elrinix.planningcenteronline.views.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class SongsFilterRepresentationFragment extends PlanningCenterOnlineBaseFragment {

    /**
     * Read from the arguments in onCreate and passed to the view model both for loading the filter
     * and for each search.
     */
    private int organizationId;

    private boolean forceSmallLayout;

    private final SongsFilterRepresentationItemFormatter itemFormatter = new SongsFilterRepresentationItemFormatter();
    /**
     * Chips picked while the action mode is active. Its size sets the mode title, zero ends the
     * mode, and onDestroyActionMode empties it.
     */
    private final List<View> selectedItemViews = new ArrayList<>();

    /**
     * Non-null only while the contextual mode is active, and chip clicks check it to choose
     * between opening the filter and toggling selection.
     */
    private ActionMode actionMode;
    private IndexSearchHandler indexSearchHandler;

    @BindView(R.id.filter_section)
    protected View filterSection;
    @BindView(R.id.filter_container)
    protected ViewGroup filterContainer;
    /**
     * Not part of the bound layout: both are inflated in onCreateView and re-added to
     * filterContainer on each rebuild.
     */
    private View addFilterLargeView;
    private View addFilterSmallView;
    @BindView(R.id.filter_padding_bottom)
    protected View filterBottomPadding;
    @BindView(R.id.index_search_section)
    protected View indexSearchSection;

    private SongsFilterRepresentationViewModel viewModel;
    /**
     * Stays null until the LiveData delivers a filter, unless a search query creates one first in
     * indexSearchListener.
     */
    private SongsFilter filter;

    /**
     * Both helpers are taken from factory singletons in the constructor, before any lifecycle call
     * uses them.
     */
    protected SongsDataHelper songsDataHelper;
    protected ResourcesDataHelper resourcesDataHelper;

    /**
     * The argument keys must match the ones read in onCreate, and keeping the values in the
     * arguments lets them survive when the fragment is recreated.
     */
    public static SongsFilterRepresentationFragment newInstance(int orgId, boolean forceSmallLayout) {
        SongsFilterRepresentationFragment fragment = new SongsFilterRepresentationFragment();
        Bundle args = new Bundle();
        args.putInt("organization_id", orgId);
        args.putBoolean("force_small_layout", forceSmallLayout);
        fragment.setArguments(args);
        return fragment;
    }

    public SongsFilterRepresentationFragment() {
        songsDataHelper = SongsDataHelperFactory.getInstance().getSongsDataHelper();
        resourcesDataHelper = SharedDataHelperFactory.getInstance().getResourcesDataHelper();
    }

    // Inflates a chip for one filter property and tags it with its type, id and category
    private void addFilterChip(ViewGroup container,
                               String text,
                               int filterPropertyId,
                               int filterPropertyOptionId,
                               int category) {
        // Inflated with attachToRoot false so the chip can be tagged and given listeners before
        // the explicit addView at the end.
        Chip chip = (Chip) getLayoutInflater().inflate(R.layout.filter_item, container, false);
        chip.setText(ViewUtils.padForDisplay(text));
        // clearSelectedFilterProperties reads the type, option id and parent id tags back and
        // passes them to removeProperty, and the click listener reads the category tag. The parent
        // id is always -1 here.
        chip.setTag(R.id.SONGS_FILTER_ITEM_TYPE_TAG_KEY, filterPropertyId);
        chip.setTag(R.id.SONGS_FILTER_ITEM_ID_TAG_KEY, filterPropertyOptionId);
        chip.setTag(R.id.SONGS_FILTER_ITEM_PARENT_ID_TAG_KEY, -1);
        chip.setTag(R.id.SONGS_FILTER_CATEGORY_TAG_KEY, category);
        chip.setOnLongClickListener(itemLongClickListener);
        chip.setOnClickListener(itemClickListener);
        container.addView(chip);
    }

    // helper for chips without an option id
    private void addTopLevelFilterChip(ViewGroup container,
                               String text,
                               int filterPropertyId, int category) {
        addFilterChip(container, text, filterPropertyId, -1, category);
    }

    // helper for custom field chips (only added when some option is selected)
    private void addCustomFieldChip(ViewGroup container, FilterCustomField filterCustomField, int filterPropertyId) {
        // A chip is added when any-selected or none-selected is flagged, or when a selected list
        // exists. All three branches build the same chip with category 2, and a field matching
        // none of them gets no chip.
        if (filterCustomField.isPropertySelectedAny()) {
            addFilterChip(container,
                    itemFormatter.formatTags(filterCustomField),
                    filterPropertyId, filterCustomField.getId(),
                    2);
        } else if (filterCustomField.isPropertySelectedNone()) {
            addFilterChip(container,
                    itemFormatter.formatTags(filterCustomField),
                    filterPropertyId, filterCustomField.getId(),
                    2);
        } else if (filterCustomField.getSelectedCustomProperties() != null) {
            addFilterChip(container,
                    itemFormatter.formatTags(filterCustomField),
                    filterPropertyId, filterCustomField.getId(),
                    2);
        }
    }

    /**
     * Selected chips are hidden rather than removed, and each one's property is taken out of the
     * filter using its tags. The modified event carries the current filter, which may be null.
     */
    private void clearSelectedFilterProperties() {
        if (filter != null) {
            for (View itemView : selectedItemViews) {
                itemView.setVisibility(View.GONE);
                // These casts unbox Integer tags, and addFilterChip sets all four tags on every
                // chip it makes.
                int filterPropertyType = (int) itemView.getTag(R.id.SONGS_FILTER_ITEM_TYPE_TAG_KEY);
                int filterPropertyId = (int) itemView.getTag(R.id.SONGS_FILTER_ITEM_ID_TAG_KEY);
                int parentId = (int) itemView.getTag(R.id.SONGS_FILTER_ITEM_PARENT_ID_TAG_KEY);
                filter.removeProperty(filterPropertyType, filterPropertyId, parentId);
            }
        }
        getScopedBus().post(new SongsFilterModifiedEvent(filter));
    }

    private String getSearchText() {
        return (filter != null ? filter.getSearchText() : null);
    }

    /**
     * Only null and "" count as empty, so a whitespace-only value such as " " still produces a
     * chip.
     */
    private boolean isNonEmpty(String test) {
        return (test != null && !test.equals(""));
    }

    /**
     * setSelected(true) runs first, then toggleItemSelection either adds the chip or, if it was
     * already selected, deselects and removes it. The listener returns true so no click follows
     * the long press.
     */
    private final View.OnLongClickListener itemLongClickListener = view -> {
        view.setSelected(true);
        toggleItemSelection(view);
        return true;
    };

    private void onAddLargeClicked(View v) {
        postShowFilterEvent();
    }

    private void onAddSmallClicked(View v) {
        postShowFilterEvent();
    }

    /**
     * Clears the container and adds one chip per set property in a fixed order. Each call passes a
     * property type id and a category (0 to 3) that are read back later. Chips are recreated, so
     * any earlier selection is lost, which is why setFilter finishes the action mode first.
     */
    private void updateFilterChips() {
        filterContainer.removeAllViews();

        if (filter != null) {
            if (isNonEmpty(filter.getStartKey())) {
                addTopLevelFilterChip(filterContainer, itemFormatter.formatStartKey(filter.getStartKey()),
                        12,
                        0);
            }

            if (isNonEmpty(filter.getEndKey())) {
                addTopLevelFilterChip(filterContainer, itemFormatter.formatEndKey(filter.getEndKey()),
                        13,
                        0);
            }

            if (isNonEmpty(filter.getKeyName())) {
                addTopLevelFilterChip(filterContainer, itemFormatter.formatKey(filter.getKeyName()),
                        14,
                        0);
            }

            // One chip covers the BPM range when either bound is set. The formatter receives both
            // values, so one of them may be null or empty.
            if (isNonEmpty(filter.getBpmMin()) || isNonEmpty(filter.getBpmMax())) {
                addTopLevelFilterChip(filterContainer, itemFormatter.formatBpm(filter.getBpmMin(), filter.getBpmMax()),
                        15,
                        0);
            }

            if (isNonEmpty(filter.getMeter())) {
                addTopLevelFilterChip(filterContainer, itemFormatter.formatMeter(filter.getMeter()),
                        7,
                        0);
            }

            if (isNonEmpty(filter.getLyrics())) {
                addTopLevelFilterChip(filterContainer, itemFormatter.formatLyrics(filter.getLyrics()),
                        2,
                        1);
            }

            if (isNonEmpty(filter.getThemes())) {
                addTopLevelFilterChip(filterContainer, itemFormatter.formatThemes(filter.getThemes()),
                        3,
                        1);
            }

            if (isNonEmpty(filter.getArrangementName())) {
                addTopLevelFilterChip(filterContainer, itemFormatter.formatArrangement(filter.getArrangementName()),
                        6,
                        1);
            }

            if (isNonEmpty(filter.getAuthor())) {
                addTopLevelFilterChip(filterContainer, itemFormatter.formatAuthor(filter.getAuthor()),
                        0,
                        1);
            }

            // Each custom field gets its own chip: song tags with type 4 and arrangement tags with
            // type 10.
            if (filter.getSongTags() != null) {
                for (FilterCustomField fcf : filter.getSongTags()) {
                    addCustomFieldChip(filterContainer, fcf, 4);
                }
            }

            if (filter.getArrangementTags() != null) {
                for (FilterCustomField fcf : filter.getArrangementTags()) {
                    addCustomFieldChip(filterContainer, fcf, 10);
                }
            }

            if (filter.getServiceType() != null) {
                // The service type's own id is used as the option id, so removeProperty can
                // identify it.
                addFilterChip(filterContainer, itemFormatter.formatServiceType(filter.getServiceType().getName()),
                        1,
                        filter.getServiceType().getId(), 3);
            }

            if (filter.isShowArchivedSongs()) {
                addTopLevelFilterChip(filterContainer, itemFormatter.formatArchivedSongs(),
                        16,
                        3);
            }
        }

        // A bool resource decides whether the add filter view goes into the chip container;
        // forceSmallLayout always puts it there
        if (!forceSmallLayout
                && !getResources().getBoolean(R.bool.show_add_filter_actions_in_header_section)) {
            // Outside the container layout the section and the bottom padding are always opposite:
            // an empty or null filter hides the section and shows the padding.
            filterSection.setVisibility((filter != null && !filter.isEmpty() ? View.VISIBLE : View.GONE));
            filterBottomPadding.setVisibility((filter != null && !filter.isEmpty() ? View.GONE : View.VISIBLE));
        } else {
            // The add-filter view goes after the chips, small when the filter has content and
            // large otherwise. removeAllViews at the top detached it, so adding it again does not
            // fail because it already has a parent.
            if (filter != null && !filter.isEmpty()) {
                filterContainer.addView(addFilterSmallView);
            } else {
                filterContainer.addView(addFilterLargeView);
            }
            filterBottomPadding.setVisibility(View.GONE);
        }
    }

    private void postShowFilterEvent() {
        getScopedBus().post(new ShowSongsFilterEvent());
    }

    private void postShowFilterCategoryEvent(int category) {
        getScopedBus().post(new ShowSongsFilterCategoryEvent(category));
    }

    private final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Outside action mode this posts the show-filter event and then the category event, in
            // that order. Inside action mode the chip's selection is toggled instead.
            if (actionMode == null) {
                postShowFilterEvent();
                int category = (int) view.getTag(R.id.SONGS_FILTER_CATEGORY_TAG_KEY);
                postShowFilterCategoryEvent(category);
            } else {
                toggleItemSelection(view);
            }
        }
    };

    private void toggleItemSelection(View itemView) {
        if (!selectedItemViews.contains(itemView)) {
            itemView.setSelected(true);
            selectedItemViews.add(itemView);
        } else {
            itemView.setSelected(false);
            selectedItemViews.remove(itemView);
        }

        // The first selection starts the mode through actionBarController, and actionMode stays
        // null if that controller is absent. Later toggles call invalidate, which reruns
        // onPrepareActionMode to refresh the title or end the mode at zero.
        if (actionMode == null) {
            actionMode = actionBarController != null ? actionBarController.startActionMode(new ModeCallback()) : null;
        } else {
            actionMode.invalidate();
        }
    }

    // Ends any action mode and rebuilds the chips for the new filter
    private void setFilter(SongsFilter filter) {
        // Finishing first clears selections that point at chips about to be discarded by
        // updateFilterChips.
        if (actionMode != null) actionMode.finish();
        this.filter = filter;
        updateFilterChips();
        if (indexSearchHandler != null) {
            indexSearchHandler.setQuery(filter != null ? filter.getSearchText() : null);
        }
    }

    private void updateIndexSearchState(List<ResourceStatus> statuses) {
        if (indexSearchHandler != null) {
            // Search is enabled only when the status list is null or empty, so any reported status
            // turns it off.
            indexSearchHandler.setSearchEnabled(statuses == null || statuses.size() == 0);
        }
    }

    private final class ModeCallback implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.filter_item_contextual_actions, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            int selectedCount = selectedItemViews.size();
            // With three chips picked the title reads "3 Selected". Deselecting the last chip
            // invalidates the mode, and this branch then finishes it.
            mode.setTitle(selectedCount + " Selected");
            if (selectedCount == 0) {
                mode.finish();
            }
            return true;
        }


        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            if (item.getItemId() == R.id.delete) {
                // The clear must run before finish, because onDestroyActionMode empties
                // selectedItemViews, which the clear reads.
                clearSelectedFilterProperties();
                mode.finish();
                return true;
            }
            return false;
        }


        @Override
        public void onDestroyActionMode(ActionMode mode) {
            if (selectedItemViews != null) {
                for (View view : selectedItemViews) {
                    view.setSelected(false);
                }
                selectedItemViews.clear();
            }
            // The field is cleared only for the mode it tracks, so a different mode ending leaves
            // it untouched.
            if (mode == actionMode) {
                actionMode = null;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requireArguments throws when no arguments were set, so instances should come from
        // newInstance.
        organizationId = requireArguments().getInt("organization_id");
        forceSmallLayout = requireArguments().getBoolean("force_small_layout");

        viewModel = new ViewModelProvider(this)
                .get(SongsFilterRepresentationViewModel.class);
        // Observed with the fragment as lifecycle owner, so each delivered filter runs through
        // setFilter even though the views are rebuilt separately.
        viewModel.getFilterLiveData(organizationId, songsDataHelper)
                .observe(this, this::setFilter);

        viewModel.getResourceStatuses("filtered_songs",
                0, resourcesDataHelper)
                .observe(this, this::updateIndexSearchState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View mainView = inflater.inflate(R.layout.filter_representation, container, false);

        // Binding must come before inflating the add-filter views, because they use
        // filterContainer as the parent for their layout params.
        ButterKnife.bind(this, mainView);

        addFilterLargeView = inflater.inflate(R.layout.add_filter_large, filterContainer, false);
        addFilterLargeView.setOnClickListener(this::onAddLargeClicked);

        addFilterSmallView = inflater.inflate(R.layout.add_filter_small, filterContainer, false);
        addFilterSmallView.setOnClickListener(this::onAddSmallClicked);

        // Built after binding because it needs the bound indexSearchSection.
        indexSearchHandler = new IndexSearchHandler(requireActivity(), indexSearchListener,
                getString(R.string.search_item_type_songs), indexSearchSection);
        indexSearchHandler.enableImeSearch();
        // A recreated view gets the current filter here, since the observer does not redeliver it.
        if (filter != null) {
            setFilter(filter);
        }
        return mainView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ending the mode here deselects and clears all picked chips when the fragment leaves the
        // foreground.
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private final IndexSearchListener indexSearchListener = new IndexSearchListener() {
        @Override
        public void onIndexSearch(String query) {
            // Returns early when both the current and new text are empty, and does nothing when
            // they are equal. Otherwise it creates a filter if needed, stores the query and
            // searches. For example, current "grace" and query "" differ, so the text is set to ""
            // and a search runs.
            if (TextUtils.isEmpty(getSearchText())
                    && TextUtils.isEmpty(query)) {
                return;
            } else if (!TextUtils.equals(getSearchText(), query)) {
                if (filter == null) {
                    filter = SongsFilter.createNewSongsFilter();
                }
                filter.setSearchText(query);
                viewModel.search(getSearchText(), organizationId, filter);
            }
        }
    };
}
