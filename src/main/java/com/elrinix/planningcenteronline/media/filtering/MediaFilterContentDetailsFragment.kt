/*
 * Shows the content part of a media filter: a collapsible set of media-type chips, plus Creator
 * and Themes property rows, all drawn from a MediaFilter held by the parent fragment's summary
 * view model. Clicks never change the filter here; each one posts an event on scopedBus, and the
 * resulting filter comes back through the observed LiveData into updateFilter, which redraws
 * chips, summary text and row details. The expanded state lives in this fragment's own view model.
 * The organization id must be read from the arguments in onCreate before onCreateView asks for the
 * filter LiveData.
 */
package com.elrinix.planningcenteronline.media.filtering

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import androidx.fragment.app.viewModels
import butterknife.BindView
import butterknife.ButterKnife
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.elrinix.PlanningCenter.R
import com.elrinix.pco.api.media.MediasApiConstants
import com.elrinix.pco.content.media.MediasDataHelper
import com.elrinix.pco.content.media.MediasDataHelperFactory
import com.elrinix.pco.models.media.MediaFilter
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment
import com.elrinix.planningcenteronline.media.filtering.events.ClearMediaTypesEvent
import com.elrinix.planningcenteronline.media.filtering.events.MediaFilterSinglePropertySelectedEvent
import com.elrinix.planningcenteronline.media.filtering.events.MediaFilterSinglePropertySetEvent
import com.elrinix.planningcenteronline.media.filtering.events.MediaTypesUpdatedEvent
import com.elrinix.planningcenteronline.views.FilterTitleWithDetailInfoListRow

class MediaFilterContentDetailsFragment : PlanningCenterOnlineBaseFragment() {

    companion object {

        private val TAG = MediaFilterContentDetailsFragment::class.simpleName

        private const val ORGANIZATION_ID_ARG: String = "organization_id"

        @JvmStatic
        fun newInstance(organizationId: Int): MediaFilterContentDetailsFragment {
            val fragment = MediaFilterContentDetailsFragment()
            val args = Bundle()
            args.putInt(ORGANIZATION_ID_ARG, organizationId)
            fragment.arguments = args
            return fragment
        }
    }

    @BindView(R.id.media_types_info)
    lateinit var mediaTypesInfo: TextView

    // Expand/Collapse section
    @BindView(R.id.media_types_header_section)
    lateinit var mediaTypesHeaderSection: View

    // Title/No Options
    @BindView(R.id.media_types_title_no_options)
    lateinit var mediaTypesTitleNoOptions: TextView

    // Title/Options
    @BindView(R.id.media_types_with_options_section)
    lateinit var mediaTypesWithOptionsSection: View

    @BindView(R.id.media_types_title_with_options)
    lateinit var mediaTypesTitleWithOptions: TextView

    @BindView(R.id.clear_all_selections_button)
    lateinit var clearAllMediaTypesButton: View

    @BindView(R.id.media_type_selection_options_container)
    lateinit var mediaTypeSelectionOptionsContainer: ChipGroup

    // Custom Filter Properties
    @BindView(R.id.creator_media_filter_property)
    lateinit var creatorMediaFilterProperty: FilterTitleWithDetailInfoListRow

    @BindView(R.id.themes_media_filter_property)
    lateinit var themesMediaFilterProperty: FilterTitleWithDetailInfoListRow

    /**
     * Scoped to the parent fragment, so this fragment reads the same filter state as its parent;
     * requireParentFragment throws if this fragment is not nested in another fragment.
     */
    private val summaryViewModel: MediaFilterSummaryViewModel by viewModels(
        ownerProducer = { requireParentFragment() })

    private val detailsViewModel: MediaFilterContentDetailsViewModel by viewModels()

    /**
     * -1 stands for no id, both before onCreate runs and when the argument is missing.
     */
    private var organizationId: Int = -1

    /**
     * Passed with organizationId to the summary view model when the filter LiveData is requested.
     */
    private val mediasDataHelper: MediasDataHelper =
        MediasDataHelperFactory.getInstance().getMediasDataHelper()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before onCreateView, which uses organizationId to fetch the filter LiveData.
        organizationId = requireArguments().getInt(ORGANIZATION_ID_ARG, -1)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val rootView: View =
            inflater.inflate(R.layout.media_filter_content_details, container, false)
        ButterKnife.bind(this, rootView)
        // Chips are added before the observer is registered, because updateMediaTypes sets checked
        // states by walking the container's existing children.
        populateMediaTypeOptions(mediaTypeSelectionOptionsContainer)
        updateSectionVisibility()
        mediaTypesHeaderSection.setOnClickListener { onMediaTypesHeaderClicked(it) }
        // Hidden until a filter with at least one media type arrives; updateMediaTypes shows it
        // again.
        clearAllMediaTypesButton.visibility = View.GONE
        // The hint shows whenever updateMediaTypes sets the text to null.
        mediaTypesInfo.hint = getString(R.string.media_filter_type_info_hint)
        clearAllMediaTypesButton.setOnClickListener { onClearMediaTypesClicked(it) }
        // set-up on click/clear listeners and titles for custom properties
        creatorMediaFilterProperty.setTitle("Creator")
        creatorMediaFilterProperty.setDetailInfoHint("Creator")
        creatorMediaFilterProperty.setDetailOnClickListener { onCreatorClicked(it) }
        creatorMediaFilterProperty.setClearDetailButtonOnClickListener {
            onCreatorClearClicked(
                it
            )
        }
        themesMediaFilterProperty.setTitle("Themes")
        themesMediaFilterProperty.setDetailInfoHint("Themes")
        themesMediaFilterProperty.setDetailOnClickListener { onThemesClicked(it) }
        themesMediaFilterProperty.setClearDetailButtonOnClickListener {
            onThemesClearClicked(
                it
            )
        }
        // listen for filter updates
        summaryViewModel.getFilterLiveData(organizationId, mediasDataHelper)
            .observe(viewLifecycleOwner) { filter: MediaFilter? ->
                onFilterChanged(filter)
            }
        return rootView
    }

    private fun populateMediaTypeOptions(container: ViewGroup) {
        // Empties the container so it holds exactly one chip per entry of mediaTypeNames.
        container.removeAllViews()
        for ((typeValue, typeName) in MediasApiConstants.mediaTypeNames) {
            val chip = layoutInflater.inflate(
                R.layout.filter_custom_property_selection_option,
                container,
                false
            ) as Chip
            chip.setOnClickListener(chipClickListener)
            chip.text = typeName
            // The tag holds the map key, not the display name; the click handler and
            // updateMediaTypes cast it back to String to match it against the filter's media
            // types.
            chip.tag = typeValue
            container.addView(chip)
        }
    }

    private val chipClickListener: View.OnClickListener = View.OnClickListener { view ->
        onMediaTypeChipClicked(view)
    }

    private fun onMediaTypeChipClicked(view: View) {
        val mediaType = view.tag as String
        // Only the type key is posted; the chip's checked state is then set again from the filter
        // when the next value is emitted.
        scopedBus.post(MediaTypesUpdatedEvent(mediaType))
    }

    private fun onMediaTypesHeaderClicked(view: View) {
        // The flag is stored in the view model, so the chosen section layout outlasts a
        // configuration change, and updateSectionVisibility reapplies it at once.
        detailsViewModel.expanded = !detailsViewModel.expanded
        updateSectionVisibility()
    }

    private fun onClearMediaTypesClicked(view: View) {
        scopedBus.post(ClearMediaTypesEvent())
    }

    private fun onCreatorClicked(view: View) {
        // Property index 0 means Creator and 1 means Themes, and the same indices are used in
        // MediaFilterSinglePropertySetEvent for clearing.
        scopedBus.post(MediaFilterSinglePropertySelectedEvent(0, "Creator"))
    }

    private fun onCreatorClearClicked(view: View) {
        // A clear event is posted only when the row shows a value, so tapping clear on an empty
        // row does nothing.
        if (!TextUtils.isEmpty(creatorMediaFilterProperty.detailInfo)) {
            scopedBus.post(MediaFilterSinglePropertySetEvent(0, null))
        }
    }

    private fun onThemesClicked(view: View) {
        scopedBus.post(MediaFilterSinglePropertySelectedEvent(1, "Themes"))
    }

    private fun onThemesClearClicked(view: View) {
        // Same guard as for Creator, using property index 1.
        if (!TextUtils.isEmpty(themesMediaFilterProperty.detailInfo)) {
            scopedBus.post(MediaFilterSinglePropertySetEvent(1, null))
        }
    }

    private fun onFilterChanged(mediaFilter: MediaFilter?) {
        updateFilter(mediaFilter)
    }

    private fun updateSectionVisibility() {
        // Expanded shows the plain title and the chips; collapsed shows the title with the summary
        // and clear button instead. INVISIBLE, not GONE, keeps the hidden title's layout space.
        if (detailsViewModel.expanded) {
            mediaTypesTitleNoOptions.visibility = View.VISIBLE
            mediaTypesWithOptionsSection.visibility = View.INVISIBLE
            mediaTypeSelectionOptionsContainer.visibility = View.VISIBLE
        } else {
            mediaTypesTitleNoOptions.visibility = View.INVISIBLE
            mediaTypesWithOptionsSection.visibility = View.VISIBLE
            mediaTypeSelectionOptionsContainer.visibility = View.GONE
        }
    }

    private fun updateFilter(mediaFilter: MediaFilter?) {
        updateMediaTypes(mediaFilter)
        updateCreator(mediaFilter)
        updateThemes(mediaFilter)
    }

    private fun updateMediaTypes(mediaFilter: MediaFilter?) {
        // True only when the filter and its media type list are non-null and the list has items; a
        // null filter or an empty list takes the else branch.
        if (mediaFilter?.mediaTypes?.isNotEmpty() == true) {
            for (typeChipView in mediaTypeSelectionOptionsContainer.children) {
                val typeChip = typeChipView as Chip
                // Each chip is checked exactly when its tag appears in the filter's list, so chips
                // for types that were removed are unchecked too.
                typeChip.isChecked =
                    mediaFilter.mediaTypes?.contains(typeChip.tag as String) == true
            }
            val mediaTypesSummary = StringBuilder()
            // Names follow the order of the filter's list; for example, two selected types give
            // "NameA, NameB", with a separator added before every name except the first.
            for (mediaType in mediaFilter.mediaTypes) {
                if (mediaTypesSummary.isNotEmpty()) {
                    mediaTypesSummary.append(", ")
                }
                mediaTypesSummary.append(MediasApiConstants.mediaTypeNames[mediaType])
            }
            mediaTypesInfo.text = mediaTypesSummary.toString()
            clearAllMediaTypesButton.visibility = View.VISIBLE
        } else {
            for (typeChipView in mediaTypeSelectionOptionsContainer.children) {
                val typeChip = typeChipView as Chip
                typeChip.isChecked = false
            }
            // A null text lets the hint set in onCreateView show instead.
            mediaTypesInfo.text = null
            clearAllMediaTypesButton.visibility = View.GONE
        }
    }

    private fun updateCreator(mediaFilter: MediaFilter?) {
        // A null filter and a null creator both clear the row.
        if (mediaFilter?.creator != null) {
            creatorMediaFilterProperty.setDetailInfo(mediaFilter.creator)
        } else {
            creatorMediaFilterProperty.setDetailInfo(null)
        }
    }

    private fun updateThemes(mediaFilter: MediaFilter?) {
        // Works like updateCreator: a null filter or null themes clears the row's detail.
        if (mediaFilter != null && mediaFilter.themes != null) {
            themesMediaFilterProperty.setDetailInfo(mediaFilter.themes)
        } else {
            themesMediaFilterProperty.setDetailInfo(null)
        }
    }
}
