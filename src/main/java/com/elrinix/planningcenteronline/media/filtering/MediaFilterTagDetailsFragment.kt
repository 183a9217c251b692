/*
 * Shows the media custom fields and their options as filter choices, and records which options the
 * user ticks. onCreate reads the organization id from the arguments and observes custom properties
 * from a summary view model owned by the parent fragment. Each emission replaces the backing list
 * and refreshes the adapter. onViewCreated builds the adapter over that same list and the view
 * model's selected id list, and asks the API helper to load the media custom fields only on first
 * creation. Clicks on a field or an option change Option.isSelected in place, then post a
 * MediaSelectedOptionsUpdatedEvent carrying the field.
 */
package com.elrinix.planningcenteronline.media.filtering

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView

import butterknife.BindView
import butterknife.ButterKnife

import com.elrinix.PlanningCenter.R
import com.elrinix.pco.api.ApiFactory
import com.elrinix.pco.api.ApiServiceHelper
import com.elrinix.pco.content.media.MediasDataHelper
import com.elrinix.pco.content.media.MediasDataHelperFactory
import com.elrinix.pco.content.properties.CustomFieldsDataHelper
import com.elrinix.pco.content.properties.PropertiesDataHelperFactory
import com.elrinix.pco.models.properties.CustomField
import com.elrinix.pco.models.properties.Option
import com.elrinix.planningcenteronline.filtering.FilterCustomPropertiesRecyclerAdapter
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment
import com.elrinix.planningcenteronline.media.filtering.events.MediaSelectedOptionsUpdatedEvent
import com.elrinix.planningcenteronline.views.DefaultRecyclerViewItemDecorator

class MediaFilterTagDetailsFragment : PlanningCenterOnlineBaseFragment() {
    /**
     * Stays -1 until onCreate reads the argument, and stays -1 if the argument is missing.
     */
    private var organizationId: Int = -1

    @BindView(R.id.media_custom_properties_recycler_view)
    lateinit var customPropertiesRecyclerView: RecyclerView
    private lateinit var customPropertiesRecyclerAdapter: FilterCustomPropertiesRecyclerAdapter
    /**
     * The adapter holds this list by reference, so setCustomProperties changes it in place instead
     * of reassigning it.
     */
    private val customProperties: MutableList<CustomField> = ArrayList()

    /**
     * This view model is scoped to the fragment, so selectedOptionIds outlives view recreation and
     * is passed to each new adapter.
     */
    private val viewModel: MediaFilterTagDetailsViewModel by viewModels()
    private val mediasDataHelper: MediasDataHelper = MediasDataHelperFactory.getInstance().getMediasDataHelper()
    private val customFieldsDataHelper: CustomFieldsDataHelper = PropertiesDataHelperFactory.getInstance().getCustomFieldsDataHelper()
    private val apiServiceHelper: ApiServiceHelper = ApiFactory.getInstance().getServiceHelper()

    companion object {
        private val TAG = MediaFilterTagDetailsFragment::class.simpleName

        @JvmStatic
        fun newInstance(organizationId: Int): MediaFilterTagDetailsFragment {
            val fragment = MediaFilterTagDetailsFragment()
            val args = Bundle()
            // This key must match the one read in onCreate.
            args.putInt("organization_id", organizationId)
            fragment.arguments = args
            return fragment
        }
    }

    private val onFieldClickListener = View.OnClickListener { fieldView ->
        onFieldClicked(fieldView)
    }

    private val onOptionClickListener = View.OnClickListener { optionView ->
        onOptionClicked(optionView)
    }

    private fun deselectOptions(options: List<Option>) {
        options.forEach { it.isSelected = false }
    }

    /**
     * A click on the field header clears every option of the field, then reports the field so
     * listeners see an empty selection. The parent view's tag must hold a CustomField, or the cast
     * throws.
     */
    private fun onFieldClicked(v: View) {
        val fieldView = v.parent as ViewGroup
        val field = fieldView.tag as CustomField

        deselectOptions(field.options)

        val event = MediaSelectedOptionsUpdatedEvent(field)
        scopedBus.post(event)
    }

    private fun onOptionClicked(v: View) {
        // The option view's tag must hold an Option and its parent's tag a CustomField, or these
        // casts throw.
        val option = v.tag as Option

        val fieldView = v.parent as ViewGroup
        val field = fieldView.tag as CustomField

        option.isSelected = !option.isSelected

        // This runs after the toggle, so it only acts when the option has just been turned on.
        updateOptionExclusivity(option, field)

        val event = MediaSelectedOptionsUpdatedEvent(field)
        scopedBus.post(event)
    }

    // Options with id -1 or -2 are exclusive: selecting one deselects all others,
    // and selecting a regular option deselects both of them.
    private fun updateOptionExclusivity(option: Option, field: CustomField) {
        // Turning an option off leaves the others unchanged. For example, with options -1
        // (selected), -2 and 7, clicking 7 selects 7 and clears -1, leaving only 7 selected.
        if (option.isSelected) {
            if (option.id == -1 || option.id == -2) {
                if (option.id == -1) {
                    field.options.forEach {
                        if (it.id != -1) {
                            it.isSelected = false
                        }
                    }
                } else if (option.id == -2) {
                    field.options.forEach {
                        if (it.id != -2) {
                            it.isSelected = false
                        }
                    }
                }
            } else {
                field.options.forEach {
                    if (it.id == -1 || it.id == -2) {
                        it.isSelected = false
                    }
                }
            }
        }
    }

    private fun setCustomProperties(customProperties: List<CustomField>?) {
        // A null input leaves the list empty rather than keeping the old fields.
        this.customProperties.clear()
        if (customProperties != null) {
            this.customProperties.addAll(customProperties)
        }
        // The whole list is refreshed, because any number of fields may have changed.
        customPropertiesRecyclerAdapter.notifyDataSetChanged()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        organizationId = requireArguments().getInt("organization_id", -1)

        // The parent fragment owns this view model, so this fragment observes the same instance as
        // the parent.
        val summaryViewModel: MediaFilterSummaryViewModel by viewModels(
            ownerProducer = { requireParentFragment() }
        )
        // The fragment itself is the lifecycle owner, so updates keep arriving until the fragment
        // is destroyed, not just while its view exists.
        summaryViewModel.getCustomPropertiesLiveData(organizationId, customFieldsDataHelper, mediasDataHelper).observe(this, { properties ->
            setCustomProperties(properties)
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        val rootView = inflater.inflate(R.layout.media_filter_tag_details, container, false)
        // The binding must happen here, before onViewCreated uses customPropertiesRecyclerView.
        ButterKnife.bind(this, rootView)

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        customPropertiesRecyclerAdapter = FilterCustomPropertiesRecyclerAdapter(
                customProperties,
                viewModel.selectedOptionIds,
                onFieldClickListener,
                onOptionClickListener,
                activity
        )
        customPropertiesRecyclerView.adapter = customPropertiesRecyclerAdapter
        customPropertiesRecyclerView.addItemDecoration(DefaultRecyclerViewItemDecorator(activity, R.drawable.default_detail_list_divider))
        // With nested scrolling off, an enclosing scrolling container handles the scrolling for
        // this list.
        customPropertiesRecyclerView.isNestedScrollingEnabled = false

        // After recreation, the reload is skipped and the fragment relies on the observed LiveData
        // for its data.
        if (savedInstanceState == null) {
            apiServiceHelper.loadMediaCustomFields(activity, organizationId)
        }
    }
}
