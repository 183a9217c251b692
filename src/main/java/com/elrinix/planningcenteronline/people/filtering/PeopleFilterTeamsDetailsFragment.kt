/*
 * Lets the user choose teams and positions for a people filter, shown in two recycler lists that a
 * view flipper switches between under a toggle group. The parent fragment's filter LiveData fills
 * selectedTeams and selectedPositions. The options, the chosen scope, the refresh flag and the
 * current person come from view models. Each of these changes ends in refreshOptionLists, which
 * rebuilds both container lists for the current scope, diffs them into the adapters and relabels
 * the helper buttons. A single tap edits the local maps, then either runs a fly-to-button
 * animation or refreshes at once, while the bulk helpers post TeamOptionsSelectedEvent lists on
 * scopedBus. A scope-picker activity returns a scope type, which is stored in the view model and
 * comes back through its LiveData.
 */
package com.elrinix.planningcenteronline.people.filtering

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.AnimationUtils
import android.view.animation.OvershootInterpolator
import android.widget.Button
import android.widget.TextView
import android.widget.ViewFlipper

import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import butterknife.BindView
import butterknife.ButterKnife

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.button.MaterialButtonToggleGroup
import com.google.android.material.button.MaterialButtonToggleGroup.OnButtonCheckedListener
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.elrinix.PlanningCenter.R
import com.elrinix.pco.content.organization.OrganizationDataHelper
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory
import com.elrinix.pco.content.people.PeopleDataHelper
import com.elrinix.pco.content.people.PeopleDataHelperFactory
import com.elrinix.pco.models.organization.TeamOptions
import com.elrinix.pco.models.organization.TeamOptionsOption
import com.elrinix.pco.models.organization.TeamOptionsOptionPosition
import com.elrinix.pco.models.people.PeopleFilter
import com.elrinix.pco.models.people.PeopleFilterSelectedPosition
import com.elrinix.pco.models.people.PeopleFilterSelectedTeam
import com.elrinix.pco.models.people.Person
import com.elrinix.pco.utils.AndroidRuntimeUtils
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineViewModel
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment
import com.elrinix.planningcenteronline.people.filtering.events.PositionOptionSelectedEvent
import com.elrinix.planningcenteronline.people.filtering.events.TeamOptionSelectedEvent
import com.elrinix.planningcenteronline.people.filtering.events.TeamOptionsSelectedEvent
import com.elrinix.planningcenteronline.views.DefaultRecyclerViewItemDecorator
import com.elrinix.planningcenteronline.views.ViewUtils

/**
 * Create it through newInstance so that organization_id is in the arguments; onCreate calls
 * requireArguments, which throws when no arguments were set.
 */
class PeopleFilterTeamsDetailsFragment : PlanningCenterOnlineBaseFragment() {

    /**
     * Holds -1 until onCreate reads the argument, and -1 is also the default there when the key is
     * missing.
     */
    private var organizationId = -1

    /**
     * Latest options from the activity-scoped view model. While this is null, refreshOptionLists
     * produces empty lists and the bulk selection helpers do nothing.
     */
    private var teamOptions: TeamOptions? = null

    /**
     * The scope type decides which teams reach the lists, and for type 3 serviceTypeId narrows
     * them to one service type. While this is null, no branch in refreshOptionLists matches, so
     * both lists stay empty.
     */
    private var teamFilterScope: TeamFilterScope? = null

    private var currentUserName: String? = null

    /**
     * When false, an empty team selection is shown as everything selected (see isNothingSelected),
     * and a tap cannot remove the last selected team.
     */
    private var canViewAllPeople: Boolean = false

    /**
     * These lists are handed to the adapters in onViewCreated. refreshOptionLists replaces their
     * contents in place, so the adapters keep reading the same objects.
     */
    private val teamOptionContainers: ArrayList<TeamsFilterOptionContainer> = ArrayList()
    private val positionOptionContainers: ArrayList<TeamsFilterOptionContainer> = ArrayList()
    private lateinit var peopleFilterPositionOptionsRecyclerAdapter: PeopleFilterPositionOptionsRecyclerAdapter
    private lateinit var peopleFilterTeamOptionsRecyclerAdapter: PeopleFilterTeamOptionsRecyclerAdapter

    /**
     * Tap handlers set these to false and true just before a refresh, and both click handlers
     * ignore taps while positionListRevealed is true.
     */
    internal var teamListRevealed: Boolean = false
    internal var positionListRevealed: Boolean = false

    /**
     * True shows flipper child 0, the team list; false shows child 1, the position list. It is set
     * from the checked toggle in onFilterByButtonChecked.
     */
    private var showingTeams = true

    /**
     * Keyed by team ID. LinkedHashMap keeps insertion order, so addAllSelectedTeams and
     * selectedTeamsNotVisible copy teams in the order they were added. applyFilter rebuilds it
     * wholesale.
     */
    private val selectedTeams: LinkedHashMap<Int, PeopleFilterSelectedTeam> = LinkedHashMap()
    /**
     * Keyed by position ID; addPositionContainer reads it to mark position rows as selected.
     */
    private val selectedPositions: LinkedHashMap<Int, PeopleFilterSelectedPosition> = LinkedHashMap()
    /**
     * Set to true when the slide animation starts; while it is true, taps on either list are
     * ignored.
     */
    internal var optionAnimationRunning: Boolean = false

    @BindView(R.id.filter_by_toggle_button_group)
    lateinit var filterByToggleButtonGroup: MaterialButtonToggleGroup
    @BindView(R.id.from_selector_right_padding)
    lateinit var fromSelectorRightPadding: View
    @BindView(R.id.team_filter_options_swipe_refresh)
    lateinit var teamFilterSwipeRefresh: SwipeRefreshLayout
    @BindView(R.id.from_selector)
    lateinit var teamFilterScopeSelector: View
    @BindView(R.id.from_selector_text)
    lateinit var teamFilterScopeSelectorText: TextView
    @BindView(R.id.people_filter_teams_header_section_app_bar)
    lateinit var headerSectionAppBar: AppBarLayout
    @BindView(R.id.team_filter_position_options_recycler_view)
    lateinit var teamFilterPositionOptionsRecyclerView: RecyclerView
    @BindView(R.id.team_filter_team_options_recycler_view)
    lateinit var teamFilterTeamOptionsRecyclerView: RecyclerView
    @BindView(R.id.teams_selection_helper_button)
    lateinit var teamsSelectionHelperButton: Button
    @BindView(R.id.team_filter_position_options_section)
    lateinit var teamFilterPositionOptionsSection: View
    @BindView(R.id.team_filter_team_options_section)
    lateinit var teamFilterTeamOptionsSection: View
    /**
     * An overlay row that runOptionSelectionAnimation places over the tapped position row and
     * animates toward the scroll-to-top button; the team row below plays the same role for teams.
     */
    @BindView(R.id.people_filter_position_options_list_row)
    lateinit var peopleFilterPositionOptionsListRow: View
    @BindView(R.id.people_filter_team_options_list_row)
    lateinit var peopleFilterTeamOptionsListRow: View
    @BindView(R.id.teams_i_lead_selection_helper_button)
    lateinit var teamsILeadSelectionHelperButton: Button
    @BindView(R.id.my_teams_selection_helper_button)
    lateinit var myTeamsSelectionHelperButton: Button
    @BindView(R.id.selection_helper_section)
    lateinit var selectionHelperSection: View

    @BindView(R.id.team_options_top_navigation_button)
    lateinit var teamOptionsTopNavigationButton: FloatingActionButton
    @BindView(R.id.position_options_top_navigation_button)
    lateinit var positionOptionsTopNavigationButton: FloatingActionButton

    @BindView(R.id.options_section_view_flipper)
    lateinit var optionsSectionViewFlipper: ViewFlipper

    @BindView(R.id.from_section)
    lateinit var fromSection: View

    private lateinit var peopleTeamsFilterAppBarBehavior: PeopleTeamsFilterAppBarBehavior

    /**
     * Kept in a field so onFilterByButtonChecked can remove and re-add this exact instance.
     */
    private val toggleButtonCheckedListener =
        OnButtonCheckedListener { group: MaterialButtonToggleGroup?, checkedId: Int, isChecked: Boolean ->
            onToggleButtonChecked(
                group,
                checkedId,
                isChecked
            )
        }

    /**
     * Scoped to this fragment, so the checked toggle and the chosen scope outlive recreation of
     * the view.
     */
    private val teamsDetailsViewModel by viewModels<PeopleFilterTeamsDetailsViewModel>()

    /**
     * Scoped to the activity, so the team options, refresh flag and current person come from the
     * activity's view model rather than from one owned by this fragment.
     */
    private val planningCenterViewModel by viewModels<PlanningCenterOnlineViewModel>({ requireActivity() })

    private val organizationDataHelper: OrganizationDataHelper =
        OrganizationDataHelperFactory.getInstance().organizationDataHelper

    private val peopleDataHelper: PeopleDataHelper =
        PeopleDataHelperFactory.getInstance().peopleDataHelper

    /**
     * Recomputed on every refreshOptionLists: it starts as true, and addTeamContainer clears it
     * for any listed team missing from selectedTeams. It decides whether the helper buttons offer
     * select all or deselect all.
     */
    private var allTeamsSelected = false

    private val scopeSelectorClickListener = View.OnClickListener { v: View ->
        onScopeSelectorClicked(
            v
        )
    }

    private val teamOptionClickListener = View.OnClickListener { v: View ->
        onTeamOptionClicked(
            v
        )
    }
    private val positionOptionClickListener = View.OnClickListener { v: View ->
        onPositionOptionClicked(
            v
        )
    }

    private val myTeamsSelectionClickListener = View.OnClickListener { v: View ->
        onMyTeamsSelectionClicked(
            v
        )
    }

    private val teamsILeadSelectionClickListener = View.OnClickListener { v: View ->
        selectTeamsILead(
            v
        )
    }

    private val teamsSelectionClickListener = View.OnClickListener { v: View ->
        selectAllTeams(
            v
        )
    }

    /**
     * Registered at construction, because the activity result API requires registration before the
     * fragment is created.
     */
    private val scopeSelectionLauncher =
        registerForActivityResult(StartActivityForResult()) { result: ActivityResult ->
            onScopeSelectionResult(
                result
            )
        }

    /**
     * These observers use the fragment as owner, so they survive recreation of the view. LiveData
     * delivers only once the owner is started, which is after the views and adapters that
     * refreshOptionLists touches exist.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        organizationId = requireArguments().getInt("organization_id", -1)
        // Resolved against the parent fragment, so the filter LiveData comes from the parent's
        // view model instance.
        val peopleFilterSummaryViewModel by viewModels<PeopleFilterSummaryViewModel>({ requireParentFragment() })
        val filterSelectedLiveData =
            peopleFilterSummaryViewModel
                .getFilterLiveData(organizationId, peopleDataHelper)
        filterSelectedLiveData.observe(
            this
        ) { filter: PeopleFilter? -> applyFilter(filter) }

        // Read once here; onPersonChanged updates it later if the current person's flag differs.
        canViewAllPeople = peopleDataHelper.canViewAllPeople(activity)
        currentUserName = peopleDataHelper.getCurrentPersonName(activity)

        val optionsLiveData =
            planningCenterViewModel.getTeamOptions(
                organizationDataHelper,
                peopleDataHelper
            )

        optionsLiveData.observe(
            this
        ) { teamOptions: TeamOptions? -> updateTeamOptions(teamOptions) }

        val refreshingLiveData = planningCenterViewModel.getRefreshFlag()
        refreshingLiveData.observe(
            this
        ) { refreshing: Boolean? -> updateRefreshing(refreshing) }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(
            R.layout.people_filter_teams_details,
            container, false
        )
        // Binding has to come first, because every line below uses the @BindView fields.
        ButterKnife.bind(this, view)
        peopleTeamsFilterAppBarBehavior =
            PeopleTeamsFilterAppBarBehavior(activity, null)
        peopleTeamsFilterAppBarBehavior.setScrollingEnabled(true)
        val params =
            headerSectionAppBar.layoutParams as CoordinatorLayout.LayoutParams
        // Replaces the header app bar's coordinator behavior with one whose scrolling is enabled.
        params.behavior = peopleTeamsFilterAppBarBehavior

        // listeners
        filterByToggleButtonGroup!!.addOnButtonCheckedListener(toggleButtonCheckedListener)
        teamFilterScopeSelector!!.setOnClickListener(scopeSelectorClickListener)
        myTeamsSelectionHelperButton!!.setOnClickListener(myTeamsSelectionClickListener)
        teamsILeadSelectionHelperButton!!.setOnClickListener(teamsILeadSelectionClickListener)
        teamsSelectionHelperButton!!.setOnClickListener(teamsSelectionClickListener)
        // Crossfades between the team list and the position list when the flipper changes child.
        optionsSectionViewFlipper!!.inAnimation =
            AnimationUtils.loadAnimation(activity, R.anim.fade_in)
        optionsSectionViewFlipper!!.outAnimation =
            AnimationUtils.loadAnimation(activity, R.anim.fade_out)
        teamOptionsTopNavigationButton!!.setOnClickListener { v: View ->
            onTeamsScrollTopClicked(
                v
            )
        }
        // Kept hidden until the scroll listener sees a first visible item past index 0.
        teamOptionsTopNavigationButton!!.visibility = View.INVISIBLE
        teamFilterTeamOptionsRecyclerView.addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Shows the button once the first visible item index is above 0 and hides it when
                // item 0 is visible again. The isShown checks stop show and hide from being called
                // again on every scroll event.
                if (recyclerView.layoutManager != null && recyclerView.layoutManager is LinearLayoutManager) {
                    val llm =
                        recyclerView.layoutManager as LinearLayoutManager?
                    if (llm!!.findFirstVisibleItemPosition() > 0) {
                        if (!teamOptionsTopNavigationButton!!.isShown) {
                            teamOptionsTopNavigationButton!!.show()
                        }
                    } else {
                        if (teamOptionsTopNavigationButton!!.isShown) {
                            teamOptionsTopNavigationButton!!.hide()
                        }
                    }
                }
            }
        })
        positionOptionsTopNavigationButton!!.setOnClickListener { v: View ->
            onPositionsScrollTopClicked(
                v
            )
        }
        positionOptionsTopNavigationButton!!.visibility = View.INVISIBLE
        teamFilterPositionOptionsRecyclerView!!.addOnScrollListener(
            object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    if (recyclerView.layoutManager != null && recyclerView.layoutManager is LinearLayoutManager) {
                        val llm =
                            recyclerView.layoutManager as LinearLayoutManager?
                        if (llm!!.findFirstVisibleItemPosition() > 0) {
                            if (!positionOptionsTopNavigationButton!!.isShown) {
                                positionOptionsTopNavigationButton!!.show()
                            }
                        } else {
                            if (positionOptionsTopNavigationButton!!.isShown) {
                                positionOptionsTopNavigationButton!!.hide()
                            }
                        }
                    }
                }
            })
        ViewUtils.styleSwipeRefresh(teamFilterSwipeRefresh, activity)
        // Pull to refresh reloads the organization data. The spinner then follows the view model's
        // refresh flag through updateRefreshing.
        teamFilterSwipeRefresh!!.setOnRefreshListener { reloadData() }

        /**
         * Live Data
         */

        val checkedIdLiveData =
            teamsDetailsViewModel.getSelectedToggle()
        // Replays the stored toggle so the same button is checked again after the view is
        // recreated.
        checkedIdLiveData.observe(
            viewLifecycleOwner
        ) { checkedId: Int? -> onFilterByButtonChecked(checkedId) }

        // Every scope delivered here goes through updateTeamFilterScope, which also rebuilds the
        // lists.
        val scopeLiveData =
            teamsDetailsViewModel.getFilterScope(currentUserName)
        scopeLiveData.observe(
            viewLifecycleOwner
        ) { scope: TeamFilterScope? -> updateTeamFilterScope(scope) }

        val personLiveData =
            planningCenterViewModel.getCurrentPerson(peopleDataHelper)
        // Observed on the view lifecycle; onPersonChanged refreshes only when the view-all flag
        // actually flips.
        personLiveData.observe(
            viewLifecycleOwner
        ) { person: Person? -> onPersonChanged(person) }
        return view
    }

    /**
     * Both adapters are built over the shared container lists. They must exist before any LiveData
     * delivery reaches refreshOptionLists, which uses them directly.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        peopleFilterTeamOptionsRecyclerAdapter =
            PeopleFilterTeamOptionsRecyclerAdapter(
                teamOptionContainers,
                teamOptionClickListener, activity
            )

        teamFilterTeamOptionsRecyclerView.setAdapter(
            peopleFilterTeamOptionsRecyclerAdapter
        )
        teamFilterTeamOptionsRecyclerView.addItemDecoration(
            DefaultRecyclerViewItemDecorator(
                activity,
                R.drawable.default_detail_list_divider
            )
        )
        // Only the team list gets a DefaultItemAnimator here; the tap handlers later swap in
        // selection-specific animators on each list.
        teamFilterTeamOptionsRecyclerView.setItemAnimator(DefaultItemAnimator())
        peopleFilterPositionOptionsRecyclerAdapter =
            PeopleFilterPositionOptionsRecyclerAdapter(
                positionOptionContainers,
                positionOptionClickListener, activity
            )
        teamFilterPositionOptionsRecyclerView.setAdapter(
            peopleFilterPositionOptionsRecyclerAdapter
        )
        teamFilterPositionOptionsRecyclerView.addItemDecoration(
            DefaultRecyclerViewItemDecorator(
                activity,
                R.drawable.default_detail_list_divider
            )
        )
    }

    /**
     * Filters every option through the current scope to build fresh team and position containers,
     * sorts selected ones first, updates the helper buttons, then diffs both lists into their
     * adapters. For example, with scope 0 and options A (led by the user) and B (not led), only A
     * and A's positions are listed.
     */
    internal fun refreshOptionLists() {

        val newTeamOptionContainers = ArrayList<TeamsFilterOptionContainer>()
        val newPositionContainers = ArrayList<TeamsFilterOptionContainer>()

        // With no options yet, both new lists stay empty, which also disables the three helper
        // buttons below.
        if (teamOptions != null) {
            allTeamsSelected = true
            for (teamOption in teamOptions!!.options!!) {
                val scope = if (teamFilterScope != null) teamFilterScope!!.type else null
                // Scope types: 0 = teams I lead, 1 = my teams, 2 = all teams, 3 = one service type
                if (scope == 2) {
                    addTeamContainer(teamOption, newTeamOptionContainers)
                } else if (scope == 0) {
                    if (teamOption.isTeamIdLead()) {
                        addTeamContainer(teamOption, newTeamOptionContainers)
                    }
                } else if (scope == 1) {
                    if (teamOption.isMyTeam()) {
                        addTeamContainer(teamOption, newTeamOptionContainers)
                    }
                } else if (scope == 3) {
                    val locTeamFilterScope = teamFilterScope
                    val matches =
                        locTeamFilterScope != null && teamOption.serviceType!!
                            .id == locTeamFilterScope.serviceTypeId
                    if (matches) {
                        addTeamContainer(teamOption, newTeamOptionContainers)
                    }
                }
                // Each position goes through the same scope test as its team, so a position is
                // listed only when its team qualifies.
                for (optionPosition in teamOption.positions!!) {
                    val posScope =
                        if (teamFilterScope != null) teamFilterScope!!.type else null
                    if (posScope == 2) {
                        addPositionContainer(
                            teamOption, optionPosition,
                            newPositionContainers
                        )
                    } else if (posScope == 0) {
                        if (teamOption.isTeamIdLead()) {
                            addPositionContainer(
                                teamOption, optionPosition,
                                newPositionContainers
                            )
                        }
                    } else if (posScope == 1) {
                        if (teamOption.isMyTeam()) {
                            addPositionContainer(
                                teamOption, optionPosition,
                                newPositionContainers
                            )
                        }
                    } else if (posScope == 3) {
                        val locTeamFilterScope = teamFilterScope
                        val matches =
                            locTeamFilterScope != null && teamOption.serviceType!!
                                .id == locTeamFilterScope.serviceTypeId
                        if (matches) {
                            addPositionContainer(
                                teamOption, optionPosition,
                                newPositionContainers
                            )
                        }
                    }
                }
            }
        }

        // Moves selected containers to the front of each list.
        TeamsFilterOptionContainer.sortSelectedFirst(newTeamOptionContainers)
        TeamsFilterOptionContainer.sortSelectedFirst(newPositionContainers)

        // When there is no view-all permission and no team is selected, every listed team is drawn
        // as selected, so the helpers should offer deselect all.
        if (isNothingSelected) {
            allTeamsSelected = true
        }
        // For example, with 3 teams listed and all of them in selectedTeams, the buttons read
        // deselect all; if one is missing they read select all. With 0 teams listed they read
        // select all and are disabled.
        if (allTeamsSelected && newTeamOptionContainers.size > 0) {
            myTeamsSelectionHelperButton!!.text =
                getString(R.string.people_filter_my_teams_deselect_all_text)
            teamsSelectionHelperButton!!.text =
                getString(R.string.people_filter_deselect_all_text)
        } else {
            myTeamsSelectionHelperButton!!.text =
                getString(R.string.people_filter_my_teams_select_all_text)
            teamsSelectionHelperButton!!.text =
                getString(R.string.people_filter_select_all_text)
        }
        teamsILeadSelectionHelperButton!!.isEnabled = newTeamOptionContainers.size > 0
        myTeamsSelectionHelperButton!!.isEnabled = newTeamOptionContainers.size > 0
        teamsSelectionHelperButton!!.isEnabled = newTeamOptionContainers.size > 0

        // The diff is calculated while teamOptionContainers still holds the old items, before they
        // are replaced below.
        val teamOptionsDiffResult =
            peopleFilterTeamOptionsRecyclerAdapter.calculateDiff(newTeamOptionContainers)
        teamOptionContainers.clear()
        teamOptionContainers.addAll(newTeamOptionContainers)
        // The layout manager state is saved before the diff is dispatched and restored after it,
        // so the list keeps its scroll position when the update inserts or moves rows.
        var teamsListState =
            teamFilterTeamOptionsRecyclerView.layoutManager?.onSaveInstanceState()
        teamOptionsDiffResult.dispatchUpdatesTo(
            peopleFilterTeamOptionsRecyclerAdapter
        )
        teamFilterTeamOptionsRecyclerView.layoutManager?.onRestoreInstanceState(teamsListState)
        // The position list follows the same order: diff against the old contents, replace them,
        // then dispatch while keeping the scroll state.
        val positionOptionsDiffResult =
            peopleFilterPositionOptionsRecyclerAdapter.calculateDiff(newPositionContainers)
        positionOptionContainers.clear()
        positionOptionContainers.addAll(newPositionContainers)
        var positionsListState =
            teamFilterPositionOptionsRecyclerView.layoutManager?.onSaveInstanceState()
        positionOptionsDiffResult.dispatchUpdatesTo(
            peopleFilterPositionOptionsRecyclerAdapter
        )
        teamFilterPositionOptionsRecyclerView.layoutManager?.onRestoreInstanceState(
            positionsListState
        )
    }

    private fun updateOptionsSectionVisibility() {
        // Index 0 is the team section and index 1 the position section of the flipper.
        optionsSectionViewFlipper!!.displayedChild = if (showingTeams) 0 else 1
    }

    /**
     * Replaces both selection maps with those of the filter; a null filter just empties them,
     * which leaves nothing selected.
     */
    private fun applyFilter(filter: PeopleFilter?) {
        selectedTeams.clear()
        selectedPositions.clear()
        if (filter != null) {
            selectedTeams.putAll(filter.getSelectedTeams())
            selectedPositions.putAll(filter.getSelectedPositions())
        }
        refreshOptionLists()
    }

    private fun updateSelectionHelperVisibility() {
        if (teamFilterScope != null) {
            if (!showingTeams) {
                fromSelectorRightPadding!!.visibility = View.VISIBLE
                selectionHelperSection!!.visibility = View.GONE
            } else {
                fromSelectorRightPadding!!.visibility = View.GONE
                selectionHelperSection!!.visibility = View.VISIBLE
                if (teamFilterScope!!.type == 1) {
                    teamsILeadSelectionHelperButton!!.visibility = View.GONE
                    myTeamsSelectionHelperButton!!.visibility = View.VISIBLE
                    teamsSelectionHelperButton!!.visibility = View.GONE
                } else if (teamFilterScope!!.type == 0) {
                    teamsILeadSelectionHelperButton!!.visibility = View.VISIBLE
                    myTeamsSelectionHelperButton!!.visibility = View.GONE
                    teamsSelectionHelperButton!!.visibility = View.GONE
                } else {
                    teamsILeadSelectionHelperButton!!.visibility = View.GONE
                    myTeamsSelectionHelperButton!!.visibility = View.GONE
                    teamsSelectionHelperButton!!.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * A null flag counts as not refreshing.
     */
    private fun updateRefreshing(refreshing: Boolean?) {
        if (refreshing != null) {
            teamFilterSwipeRefresh!!.isRefreshing = refreshing
        } else {
            teamFilterSwipeRefresh!!.isRefreshing = false
        }
    }

    /**
     * Stores the scope, relabels the selector with the scope name, and rebuilds the lists.
     */
    private fun updateTeamFilterScope(scope: TeamFilterScope?) {
        val prevScope = teamFilterScope
        teamFilterScope = scope
        if (scope != null) {
            teamFilterScopeSelectorText!!.text = String.format(
                getString(R.string.people_filter_teams_from_selection_text),
                scope.name
            )
        }
        val prevType = if (prevScope != null) prevScope.type else null
        val curType = if (teamFilterScope != null) teamFilterScope!!.type else null
        // When the type changes, both lists are emptied first so the following diff is made only
        // of inserts rather than moves between scopes. Switching between two service types keeps
        // type 3, so those lists are diffed instead of cleared.
        if (prevType != curType) {
            teamOptionContainers.clear()
            peopleFilterTeamOptionsRecyclerAdapter.notifyDataSetChanged()
            positionOptionContainers.clear()
            peopleFilterPositionOptionsRecyclerAdapter.notifyDataSetChanged()
        }
        updateSelectionHelperVisibility()
        refreshOptionLists()
    }

    private fun updateTeamOptions(teamOptions: TeamOptions?) {
        this.teamOptions = teamOptions
        refreshOptionLists()
    }

    /**
     * Appends fresh copies of every selected team, so a posted list carries the existing selection
     * as well as the new additions.
     */
    private fun addAllSelectedTeams(newSelectedTeams: ArrayList<PeopleFilterSelectedTeam>) {
        for (existing in selectedTeams.values) {
            val selTeam =
                PeopleFilterSelectedTeam.create(
                    existing.teamId, existing.teamName,
                    existing.serviceTypeId, existing.serviceTypeName
                )
            newSelectedTeams.add(selTeam)
        }
    }

    /**
     * A position row is selected only when its position ID is in selectedPositions. It carries the
     * team and service type, so a tap can rebuild a full PeopleFilterSelectedPosition.
     */
    private fun addPositionContainer(
        teamOption: TeamOptionsOption,
        optionPosition: TeamOptionsOptionPosition,
        newPositionContainers: ArrayList<TeamsFilterOptionContainer>
    ) {
        newPositionContainers.add(
            TeamsFilterOptionContainer(
                teamOption.getId(),
                teamOption.getName(),
                teamOption.serviceType!!.getId(),
                teamOption.serviceType!!.getName(),
                optionPosition.getId(),
                optionPosition.getName(),
                optionPosition.isTeamLeader(),
                selectedPositions.containsKey(optionPosition.getId())
            )
        )
    }

    /**
     * Builds a team-only container, with position ID -1, an empty name and not a leader. It counts
     * as selected when the team is in selectedTeams or when isNothingSelected holds. As a side
     * effect it clears allTeamsSelected when the team is not selected.
     */
    private fun addTeamContainer(
        teamOption: TeamOptionsOption,
        newTeamOptionContainers: ArrayList<TeamsFilterOptionContainer>
    ) {
        if (!selectedTeams.containsKey(teamOption.getId())) {
            allTeamsSelected = false
        }
        newTeamOptionContainers.add(
            TeamsFilterOptionContainer(
                teamOption.getId(),
                teamOption.getName(),
                teamOption.serviceType!!.getId(),
                teamOption.serviceType!!.getName(),
                -1,
                "",
                false,
                selectedTeams.containsKey(teamOption.getId()) || isNothingSelected
            )
        )
    }

    /**
     * Copies the selected teams whose IDs are not among the selected visible containers. For
     * example, with selected {5, 8, 12} and visible selected rows {5, 8}, it returns [12].
     */
    private val selectedTeamsNotVisible: ArrayList<PeopleFilterSelectedTeam>
        get() {
            val selTeams = ArrayList<PeopleFilterSelectedTeam>()
            val visibleIds = teamOptionContainers
            val visibleSelectedTeamIds = ArrayList<Int>()
            for (container in visibleIds) {
                if (container.isSelected) {
                    visibleSelectedTeamIds.add(container.teamId)
                }
            }
            for (existing in selectedTeams.values) {
                if (!visibleSelectedTeamIds.contains(
                        existing.teamId
                    )
                ) {
                    val selTeam =
                        PeopleFilterSelectedTeam.create(
                            existing.teamId, existing.teamName,
                            existing.serviceTypeId,
                            existing.serviceTypeName
                        )
                    selTeams.add(selTeam)
                }
            }
            return selTeams
        }

    /**
     * Only checks are stored; the uncheck the group reports for the previous button is ignored.
     */
    private fun onToggleButtonChecked(
        group: MaterialButtonToggleGroup?,
        checkedId: Int,
        isChecked: Boolean
    ) {
        if (isChecked) {
            teamsDetailsViewModel.setSelectedToggle(checkedId)
        }
    }

    /**
     * The picker's title names teams or positions to match the list on screen; the answer comes
     * back in onScopeSelectionResult.
     */
    private fun onScopeSelectorClicked(v: View) {
        val title =
            if (showingTeams) getString(R.string.people_filter_scope_title_teams) else getString(
                R.string.people_filter_scope_title_positions
            )
        val intent =
            SelectTeamFilterScopeActivity.newIntent(requireActivity(), title)
        scopeSelectionLauncher.launch(intent)
    }

    /**
     * Reads the container from the tapped view's tag. The tap is ignored while
     * positionListRevealed is set or an option animation is running.
     */
    private fun onTeamOptionClicked(view: View) {
        val container =
            view.getTag(R.id.TEAMS_FILTER_OPTION_CONTAINER) as TeamsFilterOptionContainer

        if (!positionListRevealed && !optionAnimationRunning) {
            // In this state every row looks selected, so the tap means deselect. Instead of
            // editing selectedTeams, the other in-scope teams are posted. For example, in scope 0
            // with led teams 1, 2 and 3, tapping 2 posts [1, 3]. Scopes 2 and 3 post nothing here.
            if (isNothingSelected && container.isSelected) {
                // Nothing selected yet: post the other teams in scope except the clicked one

                if (this.teamOptions != null) {
                    val scope = if (teamFilterScope != null) teamFilterScope!!.type else null
                    if (scope == 1) {
                        val myNotLeadTeams = ArrayList<PeopleFilterSelectedTeam>()
                        for (teamOption in this.teamOptions!!.options!!) {
                            if (teamOption.isMyTeam && !selectedTeams.containsKey(teamOption.id)
                                && !(teamOption.id == container.teamId)) {
                                val selTeam = PeopleFilterSelectedTeam.create(

                                    teamOption.id, teamOption.name, teamOption.serviceType.id,
                                    teamOption.serviceType.name
                                )
                                myNotLeadTeams.add(selTeam)
                            }
                        }
                        if (myNotLeadTeams.size > 0) {
                            scopedBus.post(
                                TeamOptionsSelectedEvent(myNotLeadTeams)
                            )
                        }
                    } else if (scope == 0) {
                        val otherTeamsILead = ArrayList<PeopleFilterSelectedTeam>()
                        for (teamOption in this.teamOptions!!.options!!) {
                            if (teamOption.isTeamIdLead && !selectedTeams.containsKey(teamOption.id)
                                && !(teamOption.id == container.teamId)) {
                                val selTeam =
                                    PeopleFilterSelectedTeam.create(
                                        teamOption.id, teamOption.name, teamOption.serviceType.id,
                                        teamOption.serviceType.name
                                    )
                                otherTeamsILead.add(selTeam)
                            }
                        }
                        if (otherTeamsILead.size > 0) {
                            scopedBus.post(
                                TeamOptionsSelectedEvent(otherTeamsILead)
                            )
                        }
                    }
                }

            } else {

                val teamOption =
                    PeopleFilterSelectedTeam.create(
                        container.teamId, container.teamName,
                        container.serviceTypeId, container.serviceTypeName
                    )
                // Only an actual change to selectedTeams leads to an animation or a refresh.
                var filterStateUpdated = false
                if (!container.isSelected) {
                    if (!selectedTeams.containsKey(teamOption.getTeamId())) {
                        selectedTeams[teamOption.getTeamId()] = teamOption
                        filterStateUpdated = true
                    }
                } else {
                    if (selectedTeams.containsKey(teamOption.getTeamId())) {
                        // Without view-all, a team is removed only while another stays selected.
                        // For example, with {4} selected, tapping 4 changes nothing.
                        if (canViewAllPeople || selectedTeams.size > 1) {
                            selectedTeams.remove(teamOption.getTeamId())
                            filterStateUpdated = true
                        }
                    }
                }
                if (filterStateUpdated) {
                    // The list's item animator is swapped for one given the tapped team and
                    // container before the change is shown.
                    teamFilterTeamOptionsRecyclerView.setItemAnimator(
                        TeamOptionSelectedItemAnimator(
                            this,
                            teamOption, container
                        )
                    )

                    // The fly-to-button animation runs only for a newly selected row while the
                    // scroll-to-top button is visible; otherwise the lists are refreshed here
                    // right away.
                    if (!container.isSelected && teamOptionsTopNavigationButton.isShown) {
                        runOptionSelectionAnimation(
                            teamOptionsTopNavigationButton,
                            view, peopleFilterTeamOptionsListRow
                        )

                    } else {
                        teamListRevealed = false
                        positionListRevealed = true
                        refreshOptionLists()
                    }

                }
            }
        }
    }

    /**
     * Same flow as a team tap, but with no minimum-selection rule and no special case for an empty
     * selection.
     */
    private fun onPositionOptionClicked(view: View) {
        val container =
            view.getTag(R.id.TEAMS_FILTER_OPTION_CONTAINER) as TeamsFilterOptionContainer

        if (!positionListRevealed && !optionAnimationRunning) {
            val position =
                PeopleFilterSelectedPosition.create(
                    container.positionId, container.positionName,
                    container.teamId, container.teamName, container.serviceTypeId,
                    container.serviceTypeName, container.isTeamLeaderPosition
                )

            var filterStateUpdated = false
            if (!container.isSelected) {
                if (!selectedPositions.containsKey(position.getPositionId())) {
                    selectedPositions[position.getPositionId()] = position
                    filterStateUpdated = true
                }
            } else {
                if (selectedPositions.containsKey(position.getPositionId())) {
                    selectedPositions.remove(position.getPositionId())
                    filterStateUpdated = true
                }
            }
            if (filterStateUpdated) {
                teamFilterPositionOptionsRecyclerView.setItemAnimator(
                    PositionOptionSelectedItemAnimator(
                        this,
                        position, container
                    )
                )

                if (!container.isSelected && positionOptionsTopNavigationButton.isShown) {
                    runOptionSelectionAnimation(
                        positionOptionsTopNavigationButton,
                        view, peopleFilterPositionOptionsListRow
                    )

                } else {
                    teamListRevealed = false
                    positionListRevealed = true
                    refreshOptionLists()
                }

            }
        }
    }

    /**
     * True only when the user lacks view-all and no team is selected; containers and the helper
     * labels then treat every team as selected.
     */
    private val isNothingSelected: Boolean
        get() = !canViewAllPeople && selectedTeams.isEmpty()

    /**
     * While not everything is selected, it posts the user's unselected teams together with the
     * current selection. Otherwise it posts only the selected teams outside the visible selected
     * rows.
     */
    private fun onMyTeamsSelectionClicked(v: View) {
        if (teamOptions != null) {
            if (!allTeamsSelected) {
                val myNotSelectedTeams = ArrayList<PeopleFilterSelectedTeam>()
                for (teamOption in teamOptions!!.options!!) {
                    if (teamOption.isMyTeam && !selectedTeams.containsKey(teamOption.id)) {
                        val selTeam = PeopleFilterSelectedTeam.create(

                            teamOption.id, teamOption.name, teamOption.serviceType.id,
                            teamOption.serviceType.name
                        )
                        myNotSelectedTeams.add(selTeam)
                    }
                }
                addAllSelectedTeams(myNotSelectedTeams)
                scopedBus.post(
                    TeamOptionsSelectedEvent(myNotSelectedTeams)
                )
            } else {

                val selectedTeamsNotVisible = selectedTeamsNotVisible

                // When the list to post is empty and the user lacks view-all, the first option
                // among all options, with no scope check, is added so the posted list is never
                // empty.
                if (!canViewAllPeople && selectedTeamsNotVisible.isEmpty()) {
                    if (teamOptions!!.options!!.isNotEmpty()) {
                        selectedTeamsNotVisible.add(
                            PeopleFilterSelectedTeam.create(
                                teamOptions!!.options!![0].id, teamOptions!!.options!![0].name,
                                teamOptions!!.options!![0].serviceType.id,
                                teamOptions!!.options!![0].serviceType.name
                            )
                        )
                    }
                }

                scopedBus.post(
                    TeamOptionsSelectedEvent(selectedTeamsNotVisible)
                )
            }
        }

    }

    /**
     * Uses a smooth or an instant scroll to the top, as AndroidRuntimeUtils.useSmoothScrolling
     * decides.
     */
    private fun onTeamsScrollTopClicked(v: View) {
        if (AndroidRuntimeUtils.useSmoothScrolling()) {
            teamFilterTeamOptionsRecyclerView.smoothScrollToPosition(0)
        } else {
            teamFilterTeamOptionsRecyclerView.scrollToPosition(0)
        }
    }

    private fun onPositionsScrollTopClicked(v: View) {
        if (AndroidRuntimeUtils.useSmoothScrolling()) {
            teamFilterPositionOptionsRecyclerView.smoothScrollToPosition(0)
        } else {
            teamFilterPositionOptionsRecyclerView.scrollToPosition(0)
        }
    }

    /**
     * Internal, so classes in the same module that hold this fragment can post one position change
     * with its flag on the fragment's bus.
     */
    internal fun postPositionOptionSelected(position: PeopleFilterSelectedPosition, b: Boolean) {
        scopedBus.post(PositionOptionSelectedEvent(position, b))
    }

    internal fun postTeamOptionSelected(team: PeopleFilterSelectedTeam, b: Boolean) {
        scopedBus.post(TeamOptionSelectedEvent(team, b))
    }

    /**
     * Asks the shared view model to reload. New options and the refresh flag come back through the
     * observers set up in onCreate.
     */
    private fun reloadData() {
        planningCenterViewModel
            .loadOrganizationData(
                organizationDataHelper,
                peopleDataHelper
            )
    }

    /**
     * Animates an overlay copy of the tapped row toward the scroll-to-top button, then pulses the
     * button.
     */
    private fun runOptionSelectionAnimation(
        button: FloatingActionButton,
        container: View,
        listRow: View
    ) {

        // The overlay is placed exactly over the tapped row at full width and given the same text,
        // and the tapped row is hidden, so only the overlay seems to move.
        listRow.x = container.x
        listRow.y = container.y
        listRow.scaleX = 1f
        val optionText = listRow.findViewById<TextView>(R.id.option_text)!!
        val containerText = container.findViewById<TextView>(R.id.option_text)!!
        optionText.text = containerText.text

        listRow.visibility = View.VISIBLE
        container.visibility = View.INVISIBLE

        // Moves the overlay's y to the button's y and shrinks its width to 10% over 200 ms,
        // speeding up as it goes.
        val slideUpAndShrink = ObjectAnimator.ofPropertyValuesHolder(
            listRow, PropertyValuesHolder.ofFloat("y", button.y),
            PropertyValuesHolder.ofFloat("scaleX", .1f)
        )
        slideUpAndShrink.interpolator = AccelerateInterpolator()
        slideUpAndShrink.duration = 200
        slideUpAndShrink.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // After the slide, the button grows to 1.3 times its size over 150 ms with an
                // overshoot; OptionSelectionHideListener receives the row, the button and this
                // fragment.
                val animationScaleUp = ValueAnimator.ofFloat(1f, 1.3f)
                animationScaleUp.interpolator = OvershootInterpolator()
                animationScaleUp.duration = 150
                animationScaleUp.addUpdateListener { animation: ValueAnimator ->
                    scaleButton(
                        button,
                        animation
                    )
                }
                animationScaleUp.addListener(
                    OptionSelectionHideListener(
                        listRow, button, this@PeopleFilterTeamsDetailsFragment
                    )
                )
                animationScaleUp.start()
            }

            override fun onAnimationStart(animation: Animator) {
                // Set at start, so taps arriving during the slide are already ignored.
                optionAnimationRunning = true
            }
        })
        slideUpAndShrink.start()
    }

    /**
     * One animated value drives both axes, so the button scales evenly.
     */
    private fun scaleButton(button: FloatingActionButton, animation: ValueAnimator) {
        button.scaleX = animation.animatedValue as Float
        button.scaleY = animation.animatedValue as Float
    }

    /**
     * Only RESULT_OK is handled. A missing selection_type defaults to 1 (My Teams), and null data
     * makes the subject null, which matches no branch.
     */
    private fun onScopeSelectionResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            when (result.data?.getIntExtra(
                "selection_type",
                1
            )) {
                0 -> teamsDetailsViewModel.setFilterScope(
                    TeamFilterScope(
                        0,
                        null,
                        "Teams I Lead"
                    )
                )
                1 -> teamsDetailsViewModel.setFilterScope(
                    TeamFilterScope(
                        1,
                        null,
                        "My Teams"
                    )
                )

                2 -> teamsDetailsViewModel.setFilterScope(
                    TeamFilterScope(
                        2,
                        null,
                        "All Teams"
                    )
                )
                // Type 3 needs a service type. For example, id 42 with a name becomes
                // TeamFilterScope(3, 42, name), while a missing id read as -1 leaves the scope
                // unchanged.
                3 -> {
                    val serviceTypeId = result.data?.getIntExtra(
                        "service_type_id", -1
                    )
                    val serviceTypeName = result.data?.getStringExtra(
                        "service_type_name"
                    )
                    if (serviceTypeId != -1) {
                        teamsDetailsViewModel.setFilterScope(
                            TeamFilterScope(
                                3,
                                serviceTypeId,
                                serviceTypeName
                            )
                        )
                    }

                }
            }
        }
    }

    /**
     * Posts every team the user leads, whatever the scope or current selection.
     */
    private fun selectTeamsILead(v: View) {
        if (teamOptions != null) {
            val teamsILead = ArrayList<PeopleFilterSelectedTeam>()
            for (teamOption in teamOptions!!.options!!) {
                if (teamOption.isTeamIdLead) {
                    val selTeam = PeopleFilterSelectedTeam.create(

                        teamOption.id, teamOption.name, teamOption.serviceType.id,
                        teamOption.serviceType.name
                    )
                    teamsILead.add(selTeam)
                }
            }
            scopedBus.post(
                TeamOptionsSelectedEvent(teamsILead)
            )
        }
    }

    /**
     * For select all, scope 2 collects every option, and scope 3 collects the unselected options
     * of that service type and then appends the current selection. Other scopes post an empty
     * list. For deselect all it posts the selected teams that are not visible.
     */
    private fun selectAllTeams(v: View) {
        if (teamOptions != null) {
            if (!allTeamsSelected) {
                val myNotSelectedTeams = ArrayList<PeopleFilterSelectedTeam>()
                for (teamOption in teamOptions!!.options!!) {
                    val scope = if (teamFilterScope != null) teamFilterScope!!.type else null
                    if (scope == 2) {
                        val selTeam = PeopleFilterSelectedTeam.create(

                            teamOption.id, teamOption.name, teamOption.serviceType.id,
                            teamOption.serviceType.name
                        )
                        myNotSelectedTeams.add(selTeam)
                    } else if (scope == 3) {
                        val locTeamFilterScope = teamFilterScope
                        val matches =
                            locTeamFilterScope != null &&
                                locTeamFilterScope.serviceTypeId == teamOption.serviceType.id
                        if (matches && !selectedTeams.containsKey(teamOption.id)) {
                            val selTeam = PeopleFilterSelectedTeam.create(

                                teamOption.id, teamOption.name, teamOption.serviceType.id,
                                teamOption.serviceType.name
                            )
                            myNotSelectedTeams.add(selTeam)
                        }
                    }
                }
                if (teamFilterScope != null && teamFilterScope!!.type == 3) {
                    addAllSelectedTeams(myNotSelectedTeams)
                }
                scopedBus.post(
                    TeamOptionsSelectedEvent(myNotSelectedTeams)
                )
            } else {
                val selectedTeamsNotVisible = selectedTeamsNotVisible
                scopedBus.post(
                    TeamOptionsSelectedEvent(selectedTeamsNotVisible)
                )

            }
        }
    }

    private fun onFilterByButtonChecked(checkedId: Int?) {
        // A null id, or any button other than the team toggle, selects the position list.
        val newShowingTeams = checkedId != null && (checkedId == R.id.team_toggle_button)
        if (showingTeams != newShowingTeams) {
            showingTeams = newShowingTeams
            updateSelectionHelperVisibility()
        }
        updateOptionsSectionVisibility()
        if (checkedId != null) {
            // The listener is removed around the programmatic check so the check does not call
            // setSelectedToggle again and loop back through this observer.
            filterByToggleButtonGroup.removeOnButtonCheckedListener(toggleButtonCheckedListener)
            filterByToggleButtonGroup.check(checkedId)
            filterByToggleButtonGroup.addOnButtonCheckedListener(toggleButtonCheckedListener)

        }
    }

    /**
     * Refreshes only when the view-all flag flips, because that flag changes isNothingSelected and
     * the rule for removing teams.
     */
    private fun onPersonChanged(person: Person?) {
        if (person != null && canViewAllPeople != person.isCanViewAllPeople()) {
            canViewAllPeople = person.isCanViewAllPeople()
            refreshOptionLists()
        }
    }

    companion object {

        private val TAG = PeopleFilterTeamsDetailsFragment::class.simpleName

        /**
         * Stores the organization ID under the key that onCreate reads.
         */
        @JvmStatic
        fun newInstance(organizationId: Int): PeopleFilterTeamsDetailsFragment {
            val fragment =
                PeopleFilterTeamsDetailsFragment()
            val args = Bundle()
            args.putInt("organization_id", organizationId)
            fragment.arguments = args
            return fragment
        }

    }


}
