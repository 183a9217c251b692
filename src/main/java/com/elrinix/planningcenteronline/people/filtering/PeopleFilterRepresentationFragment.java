/*
 * Shows the current people filter as a row of chips next to an index search box, and lets the user
 * open the filter dialog or delete filter items. onCreate reads the organization id and layout
 * flag from the arguments and observes three sources: the filter, the team options and the
 * resource statuses. A change to the filter or to the team options rebuilds every chip through
 * refreshFilterChips. Each chip stores its label, item type, id and category as view tags, which
 * click, delete and category navigation read back. Long clicks start an action mode that shares
 * the selectedChips list with ModeCallback; its delete action removes those items from the filter
 * and posts PeopleFilterModifiedEvent.
 */
package com.elrinix.planningcenteronline.people.filtering;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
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
import com.elrinix.pco.content.organization.OrganizationDataHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.elrinix.pco.content.resources.ResourceStatus;
import com.elrinix.pco.content.resources.ResourcesDataHelper;
import com.elrinix.pco.models.filters.FilterCustomField;
import com.elrinix.pco.models.organization.TeamOptions;
import com.elrinix.pco.models.people.PeopleFilter;
import com.elrinix.pco.models.people.PeopleFilterSelectedPosition;
import com.elrinix.pco.models.people.PeopleFilterSelectedTeam;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineViewModel;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment;
import com.elrinix.planningcenteronline.people.filtering.events.PeopleFilterModifiedEvent;
import com.elrinix.planningcenteronline.people.filtering.events.ShowPeopleFilterCategoryEvent;
import com.elrinix.planningcenteronline.people.filtering.events.ShowPeopleFilterEvent;
import com.elrinix.planningcenteronline.views.IndexSearchHandler;
import com.elrinix.planningcenteronline.views.IndexSearchListener;
import com.elrinix.planningcenteronline.views.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class PeopleFilterRepresentationFragment extends PlanningCenterOnlineBaseFragment {
    @BindView(R.id.filter_section)
    protected View filterSection;

    @BindView(R.id.filter_container)
    protected ViewGroup filterContainer;

    @BindView(R.id.filter_padding_bottom)
    protected View filterBottomPadding;
    @BindView(R.id.index_search_section)
    protected View indexSearchSection;
    /**
     * Both add buttons are inflated in onCreateView without being attached; refreshFilterChips
     * appends one of them as the last child of filterContainer after the chips.
     */
    private View addFilterLargeButton;
    private View addFilterSmallButton;
    private PeopleFilterRepresentationViewModel viewModel;
    private final PeopleFilterRepresentationItemFormatter itemFormatter = new PeopleFilterRepresentationItemFormatter();
    private final View.OnLongClickListener chipLongClickListener = view -> onFilterItemLongClick(view);
    /**
     * Chips picked while the action mode runs; onDestroyActionMode unselects and clears them.
     */
    private final List<View> selectedChips = new ArrayList<>();
    /**
     * Non-null while the contextual mode runs, and this decides whether a chip click toggles
     * selection or opens the filter dialog.
     */
    private ActionMode actionMode;
    private int organizationId;
    /**
     * Latest filter delivered by the view model; null until the first delivery, unless the search
     * listener creates one first.
     */
    private PeopleFilter filter;
    private IndexSearchHandler indexSearchHandler;
    /**
     * Stays null until the shared model delivers options; until then selected teams are listed by
     * name instead of summarized.
     */
    private TeamOptions teamOptions;
    /**
     * When false, an empty team selection still shows a "my teams" chip and the header mode always
     * uses the small add button.
     */
    private boolean hasFullPeopleAccess;
    private boolean forceSmallLayout;
    private final IndexSearchListener indexSearchListener = new IndexSearchListener() {
        @Override
        public void onIndexSearch(String searchText) {
            // Null and empty count as the same value here, so clearing an already empty box causes
            // no update.
            if (TextUtils.isEmpty(getSearchText()) && TextUtils.isEmpty(searchText)) { // both empty
                return;
            }
            if (!TextUtils.equals(getSearchText(), searchText)) {
                // A search can arrive before any filter is delivered, so a fresh filter is created
                // to hold the text.
                if (filter == null) {
                    filter = PeopleFilter.createNewPeopleFilter();
                }
                filter.setSearchText(searchText);
                // getSearchText now returns the new text, because setSearchText has just run on
                // the same filter.
                viewModel.updateSearchText(getSearchText(), organizationId, filter);
            }
        }
    };

    protected OrganizationDataHelper organizationDataHelper = OrganizationDataHelperFactory.getInstance().getOrganizationDataHelper();

    protected PeopleDataHelper peopleDataHelper = PeopleDataHelperFactory.getInstance().getPeopleDataHelper();

    protected ResourcesDataHelper resourcesDataHelper = SharedDataHelperFactory.getInstance().getResourcesDataHelper();

    /**
     * All team chips use type 0, id -1 and category 0, so clicking one opens the teams category.
     */
    private void addAllTeamsChip(ViewGroup container) {
        addFilterChip(container, itemFormatter.getAllTeamsLabel(), 0, -1, 0);
    }

    private void addTeamsILeadChip(ViewGroup container) {
        addFilterChip(container, itemFormatter.getTeamsILeadLabel(), 0, -1, 0);
    }

    /**
     * The tags are read back later: type and id go to PeopleFilter.removeFilterItem on delete, and
     * category goes to ShowPeopleFilterCategoryEvent on click. The name tag keeps the unpadded
     * label, while the chip text is padded for display.
     */
    private void addFilterChip(ViewGroup container, String label, int type, int id, int category) {
        Chip chip = (Chip)getLayoutInflater().inflate(R.layout.filter_item, container, false);
        chip.setText(ViewUtils.padForDisplay(label));
        chip.setTag(R.id.PEOPLE_FILTER_ITEM_NAME_TAG_KEY, label);
        chip.setTag(R.id.PEOPLE_FILTER_ITEM_TYPE_TAG_KEY, type);
        chip.setTag(R.id.PEOPLE_FILTER_ITEM_ID_TAG_KEY, id);
        chip.setTag(R.id.PEOPLE_FILTER_CATEGORY_TAG_KEY, category);
        chip.setOnLongClickListener(chipLongClickListener);
        chip.setOnClickListener(chipClickListener);
        container.addView(chip);
    }

    private void addMyTeamsChip(ViewGroup container) {
        addFilterChip(container, itemFormatter.getMyTeamsLabel(), 0, -1, 0);
    }

    /**
     * Permission chips (type 3) and archived chips (type 4) share category 2, which the summary
     * fragment maps to its permissions page.
     */
    private void addPermissionsChip(ViewGroup container, String permission) {
        addFilterChip(container,
                itemFormatter.formatAtLeast(permission),
                3,
                -1,
                2);
    }

    private void addPositionsChip(ViewGroup container, List<PeopleFilterSelectedPosition> positions) {
        String combinedPositionsString = itemFormatter.formatPositions(positions);
        // An empty formatted string means nothing worth showing, so no chip is added.
        if (!combinedPositionsString.isEmpty()) {
            addFilterChip(container, combinedPositionsString, 1, -1, 0);
        }
    }

    private void addArchivedPeopleChip(ViewGroup container) {
        addFilterChip(container, itemFormatter.getArchivedPeopleLabel(), 4, -1, 2);
    }

    /**
     * Every matching case adds the same chip, type 2 with the field id and category 1. A field
     * that matches none of the three adds nothing.
     */
    private void addCustomFieldChip(ViewGroup container, FilterCustomField filterCustomField) {
        if (filterCustomField.isPropertySelectedAny()) {
            addFilterChip(container, itemFormatter.formatTags(filterCustomField),
                    2,
                    filterCustomField.getId(),
                    1);
        } else if (filterCustomField.isPropertySelectedNone()) {
            addFilterChip(container, itemFormatter.formatTags(filterCustomField),
                    2,
                    filterCustomField.getId(),
                    1);
        } else if (filterCustomField.getSelectedCustomProperties() != null) {
            addFilterChip(container, itemFormatter.formatTags(filterCustomField),
                    2,
                    filterCustomField.getId(),
                    1);
        }
    }

    private void addSelectedTeamsChip(ViewGroup container, List<PeopleFilterSelectedTeam> teams) {
        String combinedTeamsString = itemFormatter.formatTeams(teams);
        if (!combinedTeamsString.isEmpty()) {
            addFilterChip(container, combinedTeamsString, 0, -1, 0);
        }
    }

    /**
     * Chips are hidden at once instead of waiting for a rebuild. With a null filter nothing is
     * removed and no event is posted.
     */
    private void removeSelectedFilterItems() {
        if (filter != null) {
            for (View chip : selectedChips) {
                chip.setVisibility(View.GONE);
                // The tags were stored from int values, so they unbox back as Integer.
                filter.removeFilterItem((Integer) chip.getTag(R.id.PEOPLE_FILTER_ITEM_TYPE_TAG_KEY), (Integer) chip.getTag(R.id.PEOPLE_FILTER_ITEM_ID_TAG_KEY));
            }
            getScopedBus().post(new PeopleFilterModifiedEvent(filter));
        }
    }

    private String getSearchText() {
        return filter != null ? filter.getSearchText() : null;
    }

    /**
     * Returning true consumes the long press, so the normal click listener does not also fire; the
     * first long press starts the action mode through toggleChipSelection.
     */
    private boolean onFilterItemLongClick(View view) {
        view.setSelected(true);
        toggleChipSelection(view);
        return true;
    }

    private void onAddLargeClick(View view) {
        showFilterDialog();
    }

    private void onAddSmallClick(View v) {
        showFilterDialog();
    }

    /**
     * The argument keys are read back in onCreate through requireArguments, so the fragment must
     * be created here.
     */
    public static PeopleFilterRepresentationFragment newInstance(int organizationId, boolean forceSmall) {
        PeopleFilterRepresentationFragment fragment = new PeopleFilterRepresentationFragment();
        Bundle args = new Bundle();
        args.putInt("organization_id", organizationId);
        args.putBoolean("force_small_layout", forceSmall);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Clears every child, including the add button, which is re-added at the end. Example: a
     * non-archived filter with a highest permission, no teams, and a user without full access
     * yields a permission chip, a "my teams" chip and the small add button.
     */
    private void refreshFilterChips() {
        filterContainer.removeAllViews();

        if (filter != null) {
            // The archived chip and the permission chip never appear together: archived people
            // show only the archived chip, otherwise the permission chip appears if a highest
            // permission is set.
            if (!filter.isShowArchivedPeople()) {
                if (!TextUtils.isEmpty(filter.getPermissionsHighest())) {
                    addPermissionsChip(filterContainer, filter.getPermissionsHighest());
                }
            } else {
                if (filter.isShowArchivedPeople()) {
                    addArchivedPeopleChip(filterContainer);
                }
            }

            if (filter.getSelectedTeams() != null && filter.getSelectedTeams().size() > 0) {
                if (teamOptions != null) {
                    if (filter.onlyMyTeamsAreSelected(teamOptions)) {
                        addMyTeamsChip(filterContainer);
                    } else if (filter.onlyTeamsILeadAreSelected(teamOptions)) {
                        addTeamsILeadChip(filterContainer);
                    } else if (filter.allTeamsAreSelected(teamOptions)) {
                        addAllTeamsChip(filterContainer);
                    } else {
                        addSelectedTeamsChip(filterContainer, new ArrayList<>(filter.getSelectedTeams().values()));
                    }
                } else {
                    addSelectedTeamsChip(filterContainer, new ArrayList<>(filter.getSelectedTeams().values()));
                }
            } else {
                // No team is selected, and a user with limited access still sees their own teams
                // as the scope.
                if (!hasFullPeopleAccess) {
                    addMyTeamsChip(filterContainer);
                }
            }

            if (filter.getSelectedPositions() != null && filter.getSelectedPositions().size() > 0) {
                addPositionsChip(filterContainer, new ArrayList<>(filter.getSelectedPositions().values()));
            }

            if (filter.getTagFilter() != null) {
                for (FilterCustomField field : filter.getTagFilter().getSelectedCustomFields()) {
                    addCustomFieldChip(filterContainer, field);
                }
            }
        } else {
            if (!hasFullPeopleAccess) {
                addMyTeamsChip(filterContainer);
            }
        }

        // In header mode the add button is the last chip: small when the filter has items or
        // access is limited, large otherwise. In the other mode the whole section is hidden for a
        // null or empty filter and the bottom padding takes its place, so exactly one of them is
        // visible.
        if (forceSmallLayout || getResources().getBoolean(R.bool.show_add_filter_actions_in_header_section)) {
            if ((filter != null && !filter.isEmpty()) || !hasFullPeopleAccess) {
                filterContainer.addView(addFilterSmallButton);
            } else {
                filterContainer.addView(addFilterLargeButton);
            }
            filterBottomPadding.setVisibility(View.GONE);
        } else {
            filterSection.setVisibility((filter != null && !filter.isEmpty()) ? View.VISIBLE: View.GONE);
            filterBottomPadding.setVisibility((filter == null || filter.isEmpty()) ? View.VISIBLE: View.GONE);
        }
    }

    private void showFilterDialog() {
        getScopedBus().post(new ShowPeopleFilterEvent());
    }

    private void showFilterCategory(int category) {
        getScopedBus().post(new ShowPeopleFilterCategoryEvent(category));
    }

    /**
     * Adds the view if absent and removes it if present. The first toggle starts the action mode;
     * later toggles invalidate it so onPrepareActionMode refreshes the count. Without an
     * actionBarController, actionMode stays null and the next click opens the dialog instead.
     */
    private void toggleChipSelection(View v) {
        if (!selectedChips.contains(v)) {
            v.setSelected(true);
            selectedChips.add(v);
        } else {
            v.setSelected(false);
            selectedChips.remove(v);
        }
        if (actionMode == null) {
            actionMode = actionBarController != null ? actionBarController.startActionMode(new ModeCallback()) : null;
        } else {
            actionMode.invalidate();
        }
    }

    private final View.OnClickListener chipClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The dialog event is posted before the category event, so the category selection
            // follows the dialog opening.
            if (actionMode == null) {
                showFilterDialog();
                showFilterCategory((Integer)v.getTag(R.id.PEOPLE_FILTER_CATEGORY_TAG_KEY));
            } else {
                toggleChipSelection(v);
            }
        }
    };

    private void onFilterChanged(PeopleFilter newFilter) {
        // Finishing the mode first clears the selection before refreshFilterChips replaces the
        // chips it refers to.
        if (actionMode != null) {
            actionMode.finish();
        }
        this.filter = newFilter;
        refreshFilterChips();
        if (indexSearchHandler != null) {
            // Keeps the search box text in step with the delivered filter, including clearing it
            // for a null filter.
            indexSearchHandler.setQuery(filter != null ? filter.getSearchText() : null);
        }
    }

    private void onResourceStatusChanged(List<ResourceStatus> resourceStatuses) {
        if (indexSearchHandler != null) {
            // Search is enabled only while no status entries are listed; a null list counts as
            // empty.
            indexSearchHandler.setSearchEnabled(resourceStatuses == null || resourceStatuses.size() == 0);
        }
    }

    private void onTeamOptionsChanged(TeamOptions newTeamOptions) {
        teamOptions = newTeamOptions;
        refreshFilterChips();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        organizationId = requireArguments().getInt("organization_id");
        forceSmallLayout = requireArguments().getBoolean("force_small_layout");
        // Computed once per fragment instance, so every rebuild of the chips uses the same access
        // level.
        hasFullPeopleAccess = peopleDataHelper.canViewAllPeople(getActivity());
        viewModel = new ViewModelProvider(this).get(PeopleFilterRepresentationViewModel.class);
        // Scoped to the activity, so team options and resource statuses are shared with other
        // fragments of that activity.
        PlanningCenterOnlineViewModel sharedModel = new ViewModelProvider(requireActivity()).get(PlanningCenterOnlineViewModel.class);
        // Observers use the fragment itself as lifecycle owner, so they outlive any single view of
        // it.
        viewModel.observeFilter(organizationId, peopleDataHelper).observe(this, filter -> {
            onFilterChanged(filter);
        });
        sharedModel.getTeamOptions(organizationDataHelper, peopleDataHelper).observe(this, options -> {
            onTeamOptionsChanged(options);
        });
        // Same key and index the summary fragment observes to drive its loading overlay.
        sharedModel.getResourceStatuses("filtered_people", 0, resourcesDataHelper).observe(this, statuses -> {
            onResourceStatusChanged(statuses);
        });
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View viewToReturn =  inflater.inflate(R.layout.filter_representation, container, false);

        // Binding must come first, because the add buttons below take filterContainer as the
        // parent for their layout params.
        ButterKnife.bind(this, viewToReturn);

        addFilterLargeButton = inflater.inflate(R.layout.add_filter_large, filterContainer, false);
        addFilterLargeButton.setOnClickListener(v -> onAddLargeClick(v));
        addFilterSmallButton = inflater.inflate(R.layout.add_filter_small, filterContainer, false);
        addFilterSmallButton.setOnClickListener(v -> onAddSmallClick(v));

        // A new handler is created for each view, wired to indexSearchListener so typed queries
        // reach the filter.
        indexSearchHandler = new IndexSearchHandler(requireActivity(), indexSearchListener, getString(R.string.search_item_type_people), indexSearchSection);
        indexSearchHandler.enableImeSearch();
        // A recreated view gets the current filter here, since the observer does not redeliver it.
        if (filter != null) {
            onFilterChanged(filter);
        }

        return viewToReturn;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ending the mode on pause drops any chip selection instead of carrying it over.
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
     * Handles the contextual action mode: the title shows the selection count, and delete removes
     * the selected filter items.
     */
    private final class ModeCallback implements ActionMode.Callback {

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Unselects and forgets every chip. actionMode is cleared only if it is this mode, so
            // ending an older mode cannot clear a newer one.
            if (selectedChips != null) {
                for (View c : selectedChips) {
                    c.setSelected(false);
                }
                selectedChips.clear();
            }
            if (mode == actionMode) {
                actionMode = null;
            }
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater menuInflater = mode.getMenuInflater();
            menuInflater.inflate(R.menu.filter_item_contextual_actions, menu);
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            int itemId = item.getItemId();
            // Delete removes the items, and then finish leads to onDestroyActionMode clearing the
            // selection. Other items return false.
            if (itemId == R.id.delete) {
                removeSelectedFilterItems();
                mode.finish();
                return true;
            }
            return false;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            int numInList = selectedChips.size();
            // For two selected chips the title reads "2 Selected". Reaching zero, for example by
            // toggling off the last chip, ends the mode.
            mode.setTitle(numInList + " Selected");
            if (numInList == 0) {
                mode.finish();
            }
            return true;
        }
    }
}
