/*
 * Hosts the people-filter screen: it reads an organization id and a small-layout flag from its
 * arguments, places a summary child fragment, and keeps a local PeopleFilter in step with the view
 * model's filter live data. Child screens post selection events on the scoped bus, and each
 * subscriber edits that local filter in place and hands the whole object to the view model to
 * save. The view model's metadata live data drives the result-count label, and the footer's two
 * buttons post clear and done events back onto the same bus. Handlers that run before the first
 * live-data value edit the PeopleFilter built at construction.
 */
package com.elrinix.planningcenteronline.people.filtering

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.FragmentTransaction
import androidx.fragment.app.viewModels

import butterknife.BindView
import butterknife.ButterKnife

import com.elrinix.PlanningCenter.R
import com.elrinix.pco.content.people.PeopleDataHelper
import com.elrinix.pco.content.people.PeopleDataHelperFactory
import com.elrinix.pco.models.filters.FilterCustomField
import com.elrinix.pco.models.filters.FilterCustomProperty
import com.elrinix.pco.models.people.PeopleFilter
import com.elrinix.pco.models.people.PeopleMetadata
import com.elrinix.pco.models.properties.CustomField
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment
import com.elrinix.planningcenteronline.people.filtering.events.ClearPeopleFilterEvent
import com.elrinix.planningcenteronline.people.filtering.events.DoneFilteringPeopleEvent
import com.elrinix.planningcenteronline.people.filtering.events.PeopleFilterPermissionsHighestUpdated
import com.elrinix.planningcenteronline.people.filtering.events.PeopleSelectedOptionsUpdatedEvent
import com.elrinix.planningcenteronline.people.filtering.events.PositionOptionSelectedEvent
import com.elrinix.planningcenteronline.people.filtering.events.ShowArchivedPeopleSetEvent
import com.elrinix.planningcenteronline.people.filtering.events.TeamOptionSelectedEvent
import com.elrinix.planningcenteronline.people.filtering.events.TeamOptionsSelectedEvent

import com.squareup.otto.Subscribe

class PeopleFilterParentFragment : PlanningCenterOnlineBaseFragment() {

    @BindView(R.id.reset_filter_button)
    lateinit var resetFilterButton: View

    @BindView(R.id.filter_done_button)
    lateinit var filterDoneButton: View

    @BindView(R.id.filter_results_count_info)
    lateinit var filterResultsCountInfo: TextView

    /**
     * -1 is the fallback when the argument is absent, and it is passed unchanged to every
     * view-model call.
     */
    private var organizationId = -1
    /**
     * Working copy that all subscriber handlers mutate directly; each filter live-data emission
     * replaces it wholesale rather than merging into it.
     */
    private var filter = PeopleFilter()
    /**
     * When true, the done button stays visible even where the boolean resource would hide it.
     */
    private var forceSmallLayout = false
    private val peopleDataHelper: PeopleDataHelper = PeopleDataHelperFactory.getInstance().getPeopleDataHelper()

    private val viewModel by viewModels<PeopleFilterViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        organizationId = requireArguments().getInt("organization_id", -1)
        forceSmallLayout =
            requireArguments().getBoolean("force_small_layout", false)

        // Registers the @Subscribe methods below so that events posted by child fragments and by
        // this fragment's own buttons reach them.
        scopedBus.register(this)

        // Observers use the fragment as lifecycle owner and receive values only while it is at
        // least started, which is after onCreateView has bound the count label.
        viewModel.getPeopleFilterLiveData(organizationId, peopleDataHelper)
            .observe(this) { peopleFilter ->
                setFilter(peopleFilter)
            }

        viewModel.getMetadataLiveData(organizationId, peopleDataHelper)
            .observe(this) { metadata ->
                updateResultsCount(metadata)
            }

        // Runs only on first creation, because after recreation the child fragment manager
        // restores the summary fragment itself.
        if (savedInstanceState == null) {
            val peopleFilterSummaryFragment =
                PeopleFilterSummaryFragment.newInstance(organizationId)
            val transaction: FragmentTransaction = childFragmentManager.beginTransaction()
            transaction.replace(
                R.id.people_filter_container,
                peopleFilterSummaryFragment
            )
            transaction.commit()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        val contentView: View =
            inflater.inflate(R.layout.people_filter_parent, container, false)
        // Must run before the listener setup below, since the lateinit view fields stay unset
        // until binding.
        ButterKnife.bind(this, contentView)
        resetFilterButton.setOnClickListener { scopedBus.post(ClearPeopleFilterEvent()) }
        filterDoneButton.setOnClickListener { scopedBus.post(DoneFilteringPeopleEvent()) }
        // Example: with forceSmallLayout false and show_filter_done_button false the button is
        // hidden; if either is true it stays visible.
        if (!forceSmallLayout && !resources.getBoolean(R.bool.show_filter_done_button)) {
            filterDoneButton.visibility = View.GONE
        }
        return contentView
    }

    private fun setFilter(filter: PeopleFilter?) {
        // A null emission falls back to a freshly created filter, so the handlers always have a
        // non-null object to edit.
        this.filter = if (filter != null) filter else PeopleFilter.createNewPeopleFilter()
    }

    private fun updateResultsCount(metadata: PeopleMetadata?) {
        // Null metadata counts as zero. A count of 1 picks the singular string, and any other
        // value, including 0, picks the plural one; for example, 3 is formatted into the plural
        // text.
        val totalCount = metadata?.totalCount ?: 0
        filterResultsCountInfo.text = String.format(
            if (totalCount == 1) getString(
                R.string.filter_results_count_info_singular_text
            ) else getString(R.string.filter_results_count_info_text), totalCount
        )
    }

    @Subscribe
    fun onTeamOptionsSelected(teamOptionsSelectedEvent: TeamOptionsSelectedEvent) {
        // Replaces the whole team selection, so teams missing from the event are dropped; if two
        // entries share a teamId, the later put wins.
        filter.selectedTeams.clear()
        teamOptionsSelectedEvent.peopleFilterSelectedTeams.forEach { team ->
            filter.selectedTeams.put(
                team.teamId, team
            )
        }
        saveFilter(filter)
    }

    @Subscribe
    fun onTeamOptionSelected(teamOptionSelectedEvent: TeamOptionSelectedEvent) {
        // Adds only when the team is absent and removes only when it is present, so a repeated
        // event for the same team leaves the map unchanged, although the filter is still saved.
        if (teamOptionSelectedEvent.isSelected) {
            if (!filter.containsSelectedTeam(teamOptionSelectedEvent.peopleFilterSelectedTeam.teamId)) {
                filter.selectedTeams.put(
                    teamOptionSelectedEvent.peopleFilterSelectedTeam.teamId,
                    teamOptionSelectedEvent.peopleFilterSelectedTeam
                )
            }
        } else {
            if (filter.containsSelectedTeam(teamOptionSelectedEvent.peopleFilterSelectedTeam.teamId)) {
                filter.selectedTeams.remove(teamOptionSelectedEvent.peopleFilterSelectedTeam.teamId)
            }
        }
        saveFilter(filter)
    }

    @Subscribe
    fun onPositionOptionSelected(positionOptionSelectedEvent: PositionOptionSelectedEvent) {
        // Same toggle as for teams but keyed by positionId; the removal branch checks the map
        // directly with containsKey.
        if (positionOptionSelectedEvent.isSelected) {
            if (!filter.containsSelectedPosition(positionOptionSelectedEvent.peopleFilterSelectedPosition.positionId)
            ) {
                filter.selectedPositions.put(
                    positionOptionSelectedEvent.peopleFilterSelectedPosition.positionId,
                    positionOptionSelectedEvent.peopleFilterSelectedPosition
                )
            }
        } else {
            if (filter.selectedPositions.containsKey(positionOptionSelectedEvent.peopleFilterSelectedPosition.positionId)) {
                filter.selectedPositions.remove(positionOptionSelectedEvent.peopleFilterSelectedPosition.positionId)
            }
        }
        saveFilter(filter)
    }

    @Subscribe
    fun onShowArchivedPeopleSet(showArchivedPeopleSetEvent: ShowArchivedPeopleSetEvent) {
        // The flag is overwritten with the event's value and not toggled, so repeating the event
        // has no further effect.
        filter.isShowArchivedPeople = showArchivedPeopleSetEvent.isShow
        saveFilter(filter)
    }

    @Subscribe
    fun onPeopleSelectedOptionsUpdated(peopleSelectedOptionsUpdatedEvent: PeopleSelectedOptionsUpdatedEvent) {
        val customField: CustomField = peopleSelectedOptionsUpdatedEvent.customField
        // Reuses the entry with this custom field id, or creates one holding the id and name. A
        // new entry is added only when tagFilter and its list are both non-null; otherwise it is
        // still filled in below but never attached.
        var filterCustomField: FilterCustomField? = filter.findCustomFieldById(customField.id)
        if (filterCustomField == null) {
            filterCustomField = FilterCustomField()
            filterCustomField.id = customField.id
            filterCustomField.name = customField.name
            filter.tagFilter?.selectedCustomFields?.add(filterCustomField)
        }
        updateCustomFieldSelection(filterCustomField, customField)
        // A field left with no selection is taken back out of the list before saving.
        if (filterCustomField.isEmpty()) {
            filter.tagFilter?.selectedCustomFields?.remove(filterCustomField)
        }
        saveFilter(filter)
    }

    @Subscribe
    fun onPeopleFilterPermissionsHighestUpdated(peopleFilterPermissionsHighestUpdated: PeopleFilterPermissionsHighestUpdated) {
        filter.permissionsHighest = peopleFilterPermissionsHighestUpdated.permissionsHighest
        saveFilter(filter)
    }

    // Option id -1 stands for "any", -2 for "none"
    private fun updateCustomFieldSelection(
        filterCustomField: FilterCustomField,
        customField: CustomField
    ) {
        // All three selection forms are reset first, so each event rebuilds the selection from the
        // current options alone. With options [5 selected, -2 selected, 7 selected], property 5 is
        // added, then -2 calls selectPropertyNone and the loop stops, so 7 is never read.
        filterCustomField.isPropertySelectedAny = false
        filterCustomField.isPropertySelectedNone = false
        filterCustomField.selectedCustomProperties.clear()
        for (customProperty in customField.options) {
            if (customProperty.id == -1 && customProperty.isSelected) {
                filterCustomField.selectPropertyAny()
                break
            } else if (customProperty.id == -2 && customProperty.isSelected) {
                filterCustomField.selectPropertyNone()
                break
            } else {
                if (customProperty.isSelected) {
                    val filterCustomProperty = FilterCustomProperty()
                    filterCustomProperty.id = customProperty.id
                    filterCustomProperty.name = customProperty.name
                    filterCustomField.selectedCustomProperties.add(filterCustomProperty)
                }
            }
        }
    }

    @Subscribe
    fun onClearPeopleFilter(clearPeopleFilterEvent: ClearPeopleFilterEvent) {
        // Only the view model is told to clear; the local filter changes only when the filter live
        // data next emits.
        viewModel.clearFilter(organizationId)
    }

    private fun saveFilter(saveFilter: PeopleFilter) {
        // Passes the same mutable object that the handlers edit, scoped to the organization id
        // read in onCreate.
        viewModel.saveFilter(organizationId, saveFilter)
    }

    companion object {
        private val TAG: String? = PeopleFilterParentFragment::class.simpleName

        @JvmStatic
        fun newInstance(
            organizationId: Int,
            forceSmallLayout: Boolean
        ): PeopleFilterParentFragment {
            val fragment = PeopleFilterParentFragment()
            // These keys must match the ones read in onCreate, or the defaults of -1 and false
            // apply.
            val args = Bundle()
            args.putInt("organization_id", organizationId)
            args.putBoolean("force_small_layout", forceSmallLayout)
            fragment.arguments = args
            return fragment
        }
    }
}
