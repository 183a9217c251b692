/*
 * Hosts the media filter screen: it reads the organization id and layout flag from its arguments,
 * places the summary child fragment, and keeps a local copy of the saved MediaFilter that is
 * refreshed each time the view model's filter LiveData emits. Otto bus events posted by the filter
 * UI change that local copy in place, and each change is then saved through the view model. A
 * separate LiveData of filtered media metadata drives the results count label. The reset button
 * does not clear the filter itself; it asks the view model to clear it, and the local copy changes
 * on the next emission.
 */
package com.elrinix.planningcenteronline.media.filtering

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.viewModels

import butterknife.BindView
import butterknife.ButterKnife

import com.elrinix.PlanningCenter.R
import com.elrinix.pco.content.media.MediasDataHelper
import com.elrinix.pco.content.media.MediasDataHelperFactory
import com.elrinix.pco.models.filters.FilterCustomField
import com.elrinix.pco.models.filters.FilterCustomProperty
import com.elrinix.pco.models.media.MediaFilter
import com.elrinix.pco.models.media.MediaMetadata
import com.elrinix.pco.models.properties.CustomField
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment
import com.elrinix.planningcenteronline.media.filtering.events.ClearMediaFilterEvent
import com.elrinix.planningcenteronline.media.filtering.events.ClearMediaTypesEvent
import com.elrinix.planningcenteronline.media.filtering.events.DoneFilteringMediaEvent
import com.elrinix.planningcenteronline.media.filtering.events.MediaFilterSinglePropertySelectedEvent
import com.elrinix.planningcenteronline.media.filtering.events.MediaFilterSinglePropertySetEvent
import com.elrinix.planningcenteronline.media.filtering.events.MediaSelectedOptionsUpdatedEvent
import com.elrinix.planningcenteronline.media.filtering.events.MediaTypesUpdatedEvent
import com.elrinix.planningcenteronline.media.filtering.events.ShowArchivedMediaSetEvent
import com.squareup.otto.Subscribe

class MediaFilterParentFragment : PlanningCenterOnlineBaseFragment() {
    /**
     * Stays -1 if the argument is missing, so the view model then gets -1 as the organization id.
     */
    private var organizationId = -1

    private val viewModel: MediaFilterViewModel by viewModels()
    /**
     * Taken from the factory singleton and handed to the view model each time a LiveData is
     * requested.
     */
    private val mediasDataHelper: MediasDataHelper = MediasDataHelperFactory.getInstance().getMediasDataHelper()
    /**
     * Starts as an empty filter until the LiveData first emits; event handlers change this object
     * and then save it.
     */
    private var filter: MediaFilter = MediaFilter()

    /**
     * When true, the done button stays visible whatever the show_filter_done_button resource says.
     */
    private var forceSmallLayout = false

    @BindView(R.id.filter_results_count_info)
    lateinit var filterResultsCountInfo: TextView

    @BindView(R.id.filter_done_button)
    lateinit var filterDoneButton: View

    @BindView(R.id.reset_filter_button)
    lateinit var resetFilterButton: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws if there is no bundle, so instances must come from create().
        organizationId = requireArguments().getInt(ARG_ORGANIZATION_ID, -1)
        forceSmallLayout = requireArguments().getBoolean(ARG_FORCE_SMALL_LAYOUT, false)
        // The @Subscribe handlers below get bus events only after this registration.
        scopedBus.register(this)

        // Observed with the fragment as lifecycle owner, not its view, so emissions arrive while
        // the view may not exist yet.
        viewModel.getFilterLiveData(organizationId, mediasDataHelper).observe(this) { setFilter(it) }
        viewModel.getFilteredMediaMetadata(organizationId, mediasDataHelper)
            .observe(this) { updateResultsCount(it) }
        // On recreation the child fragment manager restores the summary fragment by itself, so it
        // is added only on first creation.
        if (savedInstanceState == null) {
            val summaryFragment = MediaFilterSummaryFragment.newInstance(organizationId)
            val fragmentTransaction = childFragmentManager.beginTransaction()
            fragmentTransaction.replace(R.id.media_filter_container, summaryFragment)
            fragmentTransaction.commit()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.media_filter_parent, container, false)
        ButterKnife.bind(this, view)
        // The click goes through the bus and reaches onClearMediaFilter below, not the filter
        // directly.
        resetFilterButton.setOnClickListener(View.OnClickListener { scopedBus.post(ClearMediaFilterEvent()) })
        filterDoneButton.setOnClickListener(View.OnClickListener { scopedBus.post(DoneFilteringMediaEvent()) })
        // Hidden only when the small layout is not forced and the resource flag is false.
        if (!forceSmallLayout && !resources.getBoolean(R.bool.show_filter_done_button)) {
            filterDoneButton.visibility = View.GONE
        }
        return view
    }

    @Subscribe
    fun onMediaTypesUpdated(event: MediaTypesUpdatedEvent) {
        // Works as a toggle: a type already in the set is removed, any other is added, and either
        // way the filter is saved.
        if (filter.mediaTypes.contains(event.mediaType)) {
            filter.mediaTypes.remove(event.mediaType)
        } else {
            filter.mediaTypes.add(event.mediaType)
        }
        saveFilter(filter)
    }

    @Subscribe
    fun onClearMediaTypes(event: ClearMediaTypesEvent) {
        filter.mediaTypes.clear()
        saveFilter(filter)
    }

    @Subscribe
    fun onShowArchivedMediaSet(event: ShowArchivedMediaSetEvent) {
        filter.isShowArchivedMedia = event.showArchived
        saveFilter(filter)
    }

    // Property type 0 is the creator, 1 the themes.
    @Subscribe
    fun onMediaFilterSinglePropertySelected(event: MediaFilterSinglePropertySelectedEvent) {
        // Types other than 0 and 1 open the dialog with nothing preselected.
        var optionSelected: String? = null
        if (event.type == 0) {
            optionSelected = filter.creator
        } else if (event.type == 1) {
            optionSelected = filter.themes
        }
        val frag: MediaFilterSinglePropertyEntryFragment =
            MediaFilterSinglePropertyEntryFragment.create(event.type, event.name, optionSelected)
        frag.show(childFragmentManager, MediaFilterSinglePropertyEntryFragment.TAG)
    }

    @Subscribe
    fun onMediaFilterSinglePropertySet(event: MediaFilterSinglePropertySetEvent) {
        // Any other type leaves the filter as it is but still saves it.
        if (event.type == 0) {
            filter.creator = event.propertyValue
        } else if (event.type == 1) {
            filter.themes = event.propertyValue
        }
        saveFilter(filter)
    }

    @Subscribe
    fun onMediaSelectedOptionsUpdated(event: MediaSelectedOptionsUpdatedEvent) {
        // The tag entry for this custom field is reused if present, else created and appended, and
        // then its selection is rebuilt from the event.
        var filterCustomField = filter.findCustomFieldById( event.customField.id)
        if (filterCustomField == null) {
            filterCustomField = FilterCustomField()
            filterCustomField.id = event.customField.id
            filterCustomField.name = event.customField.name
            filter.tags.add(filterCustomField)
        }
        applyCustomField(filterCustomField, event.customField)
        // A field left with no selection is dropped from tags, so the saved filter holds no empty
        // entries.
        if (filterCustomField.isEmpty() == true) {
            filter.tags.remove(filterCustomField)
        }
        saveFilter(filter)
    }

    @Subscribe
    fun onClearMediaFilter(event: ClearMediaFilterEvent) {
        // The local filter is not touched here; it changes only when the filter LiveData emits
        // again.
        viewModel.clearFilter(organizationId)
    }

    // Option id -1 stands for "any", -2 for "none".
    private fun applyCustomField(filterField: FilterCustomField, field: CustomField) {
        // All three kinds of selection are reset first, so the result depends only on the options
        // passed in. The loop stops at the first selected -1 or -2 option. Example: options [-1
        // not selected, 7 selected, 9 not selected] yield one property with id 7.
        filterField.setPropertySelectedAny(false)
        filterField.setPropertySelectedNone(false)
        filterField.selectedCustomProperties.clear()
        for (option in field.options) {
            if (option.id == -1) {
                if (option.isSelected == true) {
                    filterField.selectPropertyAny()
                    return
                }
            } else if (option.id == -2) {
                if (option.isSelected == true) {
                    filterField.selectPropertyNone()
                    return
                }
            } else if (option.isSelected == true) {
                val filterProperty = FilterCustomProperty()
                filterProperty.id = option.id
                filterProperty.name = option.name
                filterField.selectedCustomProperties.add(filterProperty)
            }
        }
    }

    private fun setFilter(filter: MediaFilter?) {
        // A null emission becomes an empty filter, so the handlers never work on null.
        this.filter = filter ?: MediaFilter()
    }

    private fun updateResultsCount(metadata: MediaMetadata?) {
        // Null metadata counts as 0 results and uses the plural text; only a count of exactly 1
        // picks the singular string.
        val totalCount: Int = metadata?.totalCount ?: 0
        val resFormat: Int = if (totalCount == 1) {
            R.string.filter_results_count_info_singular_text
        } else {
            R.string.filter_results_count_info_text
        }
        filterResultsCountInfo.text = String.format(getString(resFormat), totalCount)
    }

    private fun saveFilter(filter: MediaFilter?) {
        // All handlers save through this method, always with the organization id read in onCreate.
        viewModel.updateMediaFilter(organizationId, filter)
    }

    companion object {
        private val TAG = MediaFilterParentFragment::class.simpleName

        private const val ARG_ORGANIZATION_ID = "organization_id"
        private const val ARG_FORCE_SMALL_LAYOUT = "force_small_layout"


        @JvmStatic
        fun create(organizationId: Int, forceSmallLayout: Boolean): MediaFilterParentFragment {
            val fragment = MediaFilterParentFragment()
            val args = Bundle().apply {
                putInt(ARG_ORGANIZATION_ID, organizationId)
                putBoolean(ARG_FORCE_SMALL_LAYOUT, forceSmallLayout)
            }
            fragment.arguments = args
            return fragment
        }
    }
}
