/*
 * Shows the current media filter as a row of chips plus a search box, and turns taps into requests
 * to edit or remove parts of the filter. Filters arrive from the view model's LiveData in
 * applyFilter, which rebuilds the chips through updateFilterViews and copies the search text into
 * the search handler. Typed searches go back through viewModel.applySearch. A tap on a chip posts
 * bus events that open the picker at its category. A long press starts a contextual action mode
 * that collects chips in selectedViews and, on delete, strips their properties from the filter and
 * posts MediaFilterModifiedEvent.
 */
package com.elrinix.planningcenteronline.media.filtering;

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
import com.elrinix.pco.api.media.MediasApiConstants;
import com.elrinix.pco.content.SharedDataHelperFactory;
import com.elrinix.pco.content.media.MediasDataHelper;
import com.elrinix.pco.content.media.MediasDataHelperFactory;
import com.elrinix.pco.content.resources.ResourceStatus;
import com.elrinix.pco.content.resources.ResourcesDataHelper;
import com.elrinix.pco.models.filters.FilterCustomField;
import com.elrinix.pco.models.media.MediaFilter;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment;
import com.elrinix.planningcenteronline.media.filtering.events.MediaFilterModifiedEvent;
import com.elrinix.planningcenteronline.media.filtering.events.ShowMediaFilterCategoryEvent;
import com.elrinix.planningcenteronline.media.filtering.events.ShowMediaFilterEvent;
import com.elrinix.planningcenteronline.views.IndexSearchHandler;
import com.elrinix.planningcenteronline.views.IndexSearchListener;
import com.elrinix.planningcenteronline.views.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class MediaFilterRepresentationFragment extends PlanningCenterOnlineBaseFragment {

    @BindView(R.id.filter_section)
    protected View filterSection;
    @BindView(R.id.filter_padding_bottom)
    protected View filterBottomPadding;
    @BindView(R.id.filter_container)
    protected ViewGroup filterContainer;
    @BindView(R.id.index_search_section)
    protected View indexSearchSection;

    /**
     * Chips picked while the contextual mode is open, in pick order; onDestroyActionMode empties
     * it, so a selection never outlives one mode.
     */
    private final List<View> selectedViews = new ArrayList<>();
    private final MediaFilterRepresentationItemFormatter itemFormatter = new MediaFilterRepresentationItemFormatter();

    /**
     * Inflated once per view and re-added to filterContainer on each rebuild: the large one shows
     * for a null or empty filter, the small one otherwise.
     */
    private View addFilterLargeView;
    private View addFilterSmallView;
    /**
     * Non-null only while the chip deletion mode is open; ModeCallback resets it when that mode is
     * destroyed.
     */
    private ActionMode actionMode;

    /**
     * Latest filter from the view model, or one created locally when a search is typed before any
     * filter exists; null until then.
     */
    private MediaFilter mediaFilter;
    /**
     * When true, the add-filter views go into the chip row whatever the layout resource says.
     */
    private boolean forceSmallLayout;
    protected MediasDataHelper mediasDataHelper = MediasDataHelperFactory.getInstance().getMediasDataHelper();
    protected ResourcesDataHelper resourcesDataHelper = SharedDataHelperFactory.getInstance().getResourcesDataHelper();
    private int organizationId;

    private MediaFilterRepresentationViewModel viewModel;
    private IndexSearchHandler indexSearchHandler;

    public MediaFilterRepresentationFragment() {
    }

    /**
     * A fragment built without these arguments fails in onCreate, because requireArguments throws
     * when no arguments were set.
     */
    public static MediaFilterRepresentationFragment newInstance(int organizationId, boolean forceSmallLayout) {
        MediaFilterRepresentationFragment newFragment = new MediaFilterRepresentationFragment();
        Bundle args = new Bundle();
        args.putInt("organization_id", organizationId);
        args.putBoolean("force_small_layout", forceSmallLayout);
        newFragment.setArguments(args);
        return newFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        organizationId = requireArguments().getInt("organization_id", -1);
        forceSmallLayout = requireArguments().getBoolean("force_small_layout", false);
        // Scoped to this fragment, so the view model and its LiveData survive configuration
        // changes and view recreation.
        viewModel = new ViewModelProvider(this).get(MediaFilterRepresentationViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.filter_representation, container, false);
        ButterKnife.bind(this, v);
        // filterContainer is passed only for layout params and the view is not attached;
        // updateFilterViews adds it. This needs filterContainer bound, so it must follow
        // ButterKnife.bind.
        addFilterLargeView = inflater.inflate(R.layout.add_filter_large, filterContainer, false);
        addFilterLargeView.setOnClickListener(this::onAddLargeClick);
        addFilterSmallView = inflater.inflate(R.layout.add_filter_small, filterContainer, false);
        addFilterSmallView.setOnClickListener(this::onAddSmallClick);
        indexSearchHandler = new IndexSearchHandler(requireActivity(), indexSearchListener, getString(R.string.search_item_type_media), indexSearchSection);
        indexSearchHandler.enableImeSearch();
        // With the view as owner, values arrive only once it is started, after filterContainer
        // is bound, and again for each new view.
        viewModel.getFilterLiveData(organizationId, mediasDataHelper).observe(getViewLifecycleOwner(), this::applyFilter);
        viewModel
                .getResourceStatuses("filtered_media", 0, resourcesDataHelper)
                .observe(getViewLifecycleOwner(), this::updateIndexSearchEmpty);
        return v;
    }

    private void onAddLargeClick(View view) {
        showFilterPicker();
    }

    private void onAddSmallClick(View view) {
        showFilterPicker();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Finishing the mode runs onDestroyActionMode, which deselects every chip, so no selection
        // survives the pause.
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

    /**
     * Each chip keeps its raw title, type, id, parent id and category as view tags, which
     * deleteSelectedFilters and the click listener read back. Example: a creator chip gets type 1,
     * id -1, parent -1, category 0.
     */
    private void addFilterChip(ViewGroup filterContainer, String title, int filterItemType, int filterItemId, int filterCategory) {
        Chip item = (Chip) getLayoutInflater().inflate(R.layout.filter_item, filterContainer, false);
        item.setText(ViewUtils.padForDisplay(title));
        item.setTag(R.id.MEDIA_FILTER_ITEM_NAME_TAG_KEY, title);
        item.setTag(R.id.MEDIA_FILTER_ITEM_TYPE_TAG_KEY, filterItemType);
        item.setTag(R.id.MEDIA_FILTER_ITEM_ID_TAG_KEY, filterItemId);
        item.setTag(R.id.MEDIA_FILTER_ITEM_PARENT_ID_TAG_KEY, -1);
        item.setTag(R.id.MEDIA_FILTER_CATEGORY_TAG_KEY, filterCategory);
        item.setOnLongClickListener(itemLongClickListener);
        item.setOnClickListener(itemClickListener);
        filterContainer.addView(item);
    }

    private void addFilterChipWithoutParent(ViewGroup filterContainer, String title, int filterItemType, int filterCategory) {
        addFilterChip(filterContainer, title, filterItemType, -1, filterCategory);
    }

    /**
     * Tag-field chips use type 4, the field's own id and category 1. A field with no any, none or
     * listed selection gets no chip.
     */
    private void addCustomFieldChip(ViewGroup filterContainer, FilterCustomField filterCustomField) {
        if (filterCustomField.isPropertySelectedAny()) {
            addFilterChip(filterContainer, itemFormatter.formatTags(filterCustomField), 4, filterCustomField.getId(), 1);
        } else if (filterCustomField.isPropertySelectedNone()) {
            addFilterChip(filterContainer, itemFormatter.formatTags(filterCustomField), 4, filterCustomField.getId(), 1);
        } else if (filterCustomField.getSelectedCustomProperties() != null) {
            addFilterChip(filterContainer, itemFormatter.formatTags(filterCustomField), 4, filterCustomField.getId(), 1);
        }
    }

    /**
     * Null and "" count as empty, while whitespace such as " " counts as text.
     */
    private boolean hasText(String stringValue) {
        return stringValue != null && !stringValue.equals("");
    }

    /**
     * Chips are hidden instead of removed, and each removal uses the chip's stored type, id and
     * parent id. Example: a tag-field chip removes type 4 with its field id and parent -1.
     */
    private void deleteSelectedFilters() {
        if (mediaFilter != null) {
            for (View item : selectedViews) {
                item.setVisibility(View.GONE);
                // Only chips made by addFilterChip can enter selectedViews, so all three tags are
                // present for these Integer casts.
                mediaFilter.removeProperty((Integer) item.getTag(R.id.MEDIA_FILTER_ITEM_TYPE_TAG_KEY),
                        (Integer) item.getTag(R.id.MEDIA_FILTER_ITEM_ID_TAG_KEY),
                        (Integer) item.getTag(R.id.MEDIA_FILTER_ITEM_PARENT_ID_TAG_KEY));
            }
        }
        getScopedBus().post(new MediaFilterModifiedEvent(mediaFilter));
    }

    private String getSearchText() {
        return mediaFilter != null ? mediaFilter.getSearchText() : null;
    }

    /**
     * Rebuilds the row from scratch, with chips in this order: types, creator, themes, tag fields,
     * archived. removeAllViews also detaches the add-filter views; a view that still has a parent
     * cannot be added again.
     */
    private void updateFilterViews() {
        filterContainer.removeAllViews();
        if (mediaFilter != null) {
            if (mediaFilter.getMediaTypes() != null && mediaFilter.getMediaTypes().size() > 0) {
                List<String> mediaTypeDisplayNames = new ArrayList<>();
                for (String mediaType : mediaFilter.getMediaTypes()) {
                    // Each stored type key is mapped to its display name, and all of them are then
                    // formatted into one chip.
                    mediaTypeDisplayNames.add(MediasApiConstants.mediaTypeNames.get(mediaType));
                }
                addFilterChipWithoutParent(filterContainer, itemFormatter.formatTypes(mediaTypeDisplayNames), 0, 0);
            }
            if (hasText(mediaFilter.getCreator())) {
                addFilterChipWithoutParent(filterContainer, itemFormatter.formatCreator(mediaFilter.getCreator()), 1, 0);
            }
            if (hasText(mediaFilter.getThemes())) {
                addFilterChipWithoutParent(filterContainer, itemFormatter.formatThemes(mediaFilter.getThemes()), 2, 0);
            }
            if (mediaFilter.getTags() != null) {
                for (FilterCustomField filterCustomField : mediaFilter.getTags()) {
                    addCustomFieldChip(filterContainer, filterCustomField);
                }
            }
            if (mediaFilter.isShowArchivedMedia()) {
                addFilterChipWithoutParent(filterContainer, itemFormatter.archivedMediaLabel(), 6, 2);
            }
        }

        // Small layout: the add filter action goes inside the filter container
        if (forceSmallLayout || getResources().getBoolean(R.bool.show_add_filter_actions_in_header_section)) {
            // A non-empty filter gets the small add view after its chips; a null or empty filter
            // gets the large one.
            if (mediaFilter != null && !mediaFilter.isEmpty()) {
                filterContainer.addView(addFilterSmallView);
            } else {
                filterContainer.addView(addFilterLargeView);
            }
            filterBottomPadding.setVisibility(View.GONE);
        } else {
            // In the wider layout, the chip section shows only for a non-empty filter, and the
            // bottom padding shows in its place otherwise.
            filterSection.setVisibility(mediaFilter != null && !mediaFilter.isEmpty() ? View.VISIBLE : View.GONE);
            filterBottomPadding.setVisibility(mediaFilter != null && !mediaFilter.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    private void showFilterPicker() {
        getScopedBus().post(new ShowMediaFilterEvent());
    }

    private void showFilterCategory(int filterCategory) {
        getScopedBus().post(new ShowMediaFilterCategoryEvent(filterCategory));
    }

    private final View.OnLongClickListener itemLongClickListener = this::onItemLongClick;

    /**
     * Outside the action mode a tap opens the picker and then posts the chip's category, so the
     * picker lands on that section; inside the mode the tap toggles selection.
     */
    private final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (actionMode == null) {
                showFilterPicker();
                showFilterCategory((int) view.getTag(R.id.MEDIA_FILTER_CATEGORY_TAG_KEY));
            } else {
                toggleItemSelection(view);
            }
        }
    };

    /**
     * Membership in selectedViews, not the view's selected state, decides the toggle. The first
     * pick starts the mode through actionBarController, and later picks invalidate it so
     * onPrepareActionMode retitles or ends it. With no actionBarController, actionMode stays null
     * and taps keep opening the picker.
     */
    private void toggleItemSelection(View view) {
        if (!selectedViews.contains(view)) {
            view.setSelected(true);
            selectedViews.add(view);
        } else {
            view.setSelected(false);
            selectedViews.remove(view);
        }
        if (actionMode == null) {
            actionMode = actionBarController != null ? actionBarController.startActionMode(new ModeCallback()) : null;
        } else {
            actionMode.invalidate();
        }
    }

    /**
     * A new chip ends up selected and listed, while a long press on a chip already listed
     * deselects and removes it. Returning true consumes the press, so no click follows.
     */
    private boolean onItemLongClick(View view) {
        view.setSelected(true);
        toggleItemSelection(view);
        return true;
    }

    /**
     * Any open mode ends first, because the rebuild below replaces the chips it had selected. A
     * null filter clears the search box.
     */
    private void applyFilter(MediaFilter mediaFilter) {
        if (actionMode != null) {
            actionMode.finish();
        }
        this.mediaFilter = mediaFilter;
        updateFilterViews();
        if (indexSearchHandler != null) {
            indexSearchHandler.setQuery(mediaFilter != null ? mediaFilter.getSearchText() : null);
        }
    }

    /**
     * Search is enabled only when there are no statuses: null or an empty list enables it, and a
     * list with one entry disables it.
     */
    private void updateIndexSearchEmpty(List<ResourceStatus> resourceStatuses) {
        if (indexSearchHandler != null) {
            indexSearchHandler.setSearchEnabled(resourceStatuses == null || resourceStatuses.size() == 0);
        }
    }

    private final IndexSearchListener indexSearchListener = new IndexSearchListener() {
        @Override
        public void onIndexSearch(String searchText) {
            // TextUtils.isEmpty treats null and "" alike, so a null filter text and an empty query
            // stop here without creating a filter, even though TextUtils.equals would call them
            // different.
            if (TextUtils.isEmpty(getSearchText()) && TextUtils.isEmpty(searchText)) {
                return;
            }
            // Unchanged text sends no new search. Example: filter text "hymn" with query "hymn"
            // stops here, while query "hymns" updates the filter and applies the search.
            if (!TextUtils.equals(getSearchText(), searchText)) {
                if (mediaFilter == null) {
                    mediaFilter = MediaFilter.createNewMediaFilter();
                }
                mediaFilter.setSearchText(searchText);
                viewModel.applySearch(getSearchText(), organizationId, mediaFilter);
            }
        }
    };

    private final class ModeCallback implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.filter_item_contextual_actions, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // The title shows the count, so two chips give "2 Selected". At zero, after the last
            // chip is toggled off, the mode ends itself.
            int selectedCount = selectedViews.size();
            mode.setTitle(selectedCount + " Selected");
            if (selectedCount == 0) {
                mode.finish();
            }
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            int id = item.getItemId();
            // Delete strips the selected properties and posts the change, then closes the mode,
            // which clears the selection; other menu items return false.
            if (id == R.id.delete) {
                deleteSelectedFilters();
                mode.finish();
                return true;
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            if (selectedViews != null) {
                for (View item : selectedViews) {
                    item.setSelected(false);
                }
                selectedViews.clear();
            }
            // Only the mode this fragment holds is cleared, so a finish arriving for an older mode
            // leaves a newer one intact.
            if (mode == actionMode) {
                actionMode = null;
            }
        }
    }
}
