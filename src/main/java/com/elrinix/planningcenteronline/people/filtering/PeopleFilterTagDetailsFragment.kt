/*
 * Lets the user pick custom field options for filtering people, as a list of fields with their
 * options. The fields come from the parent fragment's PeopleFilterSummaryViewModel and are copied
 * into a local list that the adapter shares. Clicks change the isSelected flags on those same
 * CustomField and Option objects, then post a PeopleSelectedOptionsUpdatedEvent on scopedBus. The
 * observer is registered in onCreate, but the adapter it notifies is created in onViewCreated.
 * This works because LiveData delivers values only once the fragment has started.
 */
package com.elrinix.planningcenteronline.people.filtering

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
import com.elrinix.pco.content.people.PeopleDataHelper
import com.elrinix.pco.content.people.PeopleDataHelperFactory
import com.elrinix.pco.content.properties.CustomFieldsDataHelper
import com.elrinix.pco.content.properties.PropertiesDataHelperFactory
import com.elrinix.pco.models.properties.CustomField
import com.elrinix.pco.models.properties.Option
import com.elrinix.planningcenteronline.filtering.FilterCustomPropertiesRecyclerAdapter
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment
import com.elrinix.planningcenteronline.people.filtering.events.PeopleSelectedOptionsUpdatedEvent
import com.elrinix.planningcenteronline.views.DefaultRecyclerViewItemDecorator

class PeopleFilterTagDetailsFragment : PlanningCenterOnlineBaseFragment() {

    @BindView(R.id.people_custom_properties_recycler_view)
    lateinit var customPropertiesRecyclerView: RecyclerView

    private lateinit var customPropertiesRecyclerAdapter: FilterCustomPropertiesRecyclerAdapter
    /**
     * -1 means no organization. onCreate replaces it from the arguments and falls back to -1 if
     * the key is missing.
     */
    private var organizationId: Int = -1

    /**
     * The adapter holds this same list instance, so it is cleared and refilled in place and never
     * reassigned.
     */
    private val customFields = java.util.ArrayList<CustomField>()
    private val viewModel: PeopleFilterTagDetailsViewModel by viewModels()

    private val peopleDataHelper: PeopleDataHelper
    private val customFieldsDataHelper: CustomFieldsDataHelper
    private val apiServiceHelper: ApiServiceHelper

    /**
     * Each listener is created once and shared by every row the adapter binds.
     */
    private val fieldClickListener: View.OnClickListener = View.OnClickListener { view -> onFieldClick(view) }
    private val optionClickListener: View.OnClickListener = View.OnClickListener { view -> onOptionClick(view) }

    companion object {
        private val TAG = PeopleFilterTagDetailsFragment::class.simpleName

        @JvmStatic
        fun newInstance(organizationId: Int): PeopleFilterTagDetailsFragment {
            val instance = PeopleFilterTagDetailsFragment()
            val args = Bundle()
            // This key must match the one read in onCreate.
            args.putInt("organization_id", organizationId)
            instance.arguments = args
            return instance
        }
    }

    init {
        this.peopleDataHelper = PeopleDataHelperFactory.getInstance().getPeopleDataHelper()
        this.customFieldsDataHelper = PropertiesDataHelperFactory.getInstance().getCustomFieldsDataHelper()
        this.apiServiceHelper = ApiFactory.getInstance().getServiceHelper()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        organizationId = requireArguments().getInt("organization_id", -1)

        // The owner is the parent fragment, so this fragment shares the summary's instance.
        // requireParentFragment throws if an activity hosts this fragment directly.
        val summaryViewModel: PeopleFilterSummaryViewModel by viewModels(
                ownerProducer = { requireParentFragment() })

        // This observer is bound to the fragment's lifecycle, so values arrive only after onStart.
        // By then onViewCreated has set up the adapter that setCustomFields notifies.
        summaryViewModel.getCustomPropertiesLiveData(
                organizationId,
                customFieldsDataHelper,
                peopleDataHelper)
                .observe(this) { fields ->
                    setCustomFields(fields)
                }
    }

    private fun setCustomFields(fields: List<CustomField>?) {
        // A null list leaves customFields empty, and the adapter still redraws.
        customFields.clear()
        fields?.let {
            customFields.addAll(fields)
        }
        customPropertiesRecyclerAdapter.notifyDataSetChanged()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        val view = inflater.inflate(R.layout.people_filter_tag_details, container, false)
        ButterKnife.bind(this, view)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The adapter gets viewModel.selectedIds, which is held by the ViewModel and so survives
        // recreation.
        customPropertiesRecyclerAdapter = FilterCustomPropertiesRecyclerAdapter(
                customFields, viewModel.selectedIds, fieldClickListener, optionClickListener,
                activity)
        customPropertiesRecyclerView.adapter = customPropertiesRecyclerAdapter
        customPropertiesRecyclerView.addItemDecoration(DefaultRecyclerViewItemDecorator(activity,
                R.drawable.default_detail_list_divider))

        customPropertiesRecyclerView.isNestedScrollingEnabled = false

        // The load is requested only on first creation, so a restored fragment does not ask the
        // API again.
        if (savedInstanceState == null) {
            apiServiceHelper.loadPersonCustomFields(activity, organizationId)
        }
    }

    private fun onFieldClick(view: View) {
        // The clicked field view's parent carries the CustomField as its tag. The cast throws if
        // the tag holds anything else.
        val fieldsParent = view.parent as ViewGroup
        val field = fieldsParent.tag as CustomField
        val options = field.options

        // Clearing every option resets this field's filter before the listeners are told.
        deselectOptions(options)

        scopedBus.post(PeopleSelectedOptionsUpdatedEvent(field))
    }

    private fun onOptionClick(view: View) {
        // Each option view carries its Option as a tag, and its parent carries the owning field.
        val option = view.tag as Option
        val optionsParent = view.parent as ViewGroup
        val field = optionsParent.tag as CustomField

        // The toggle comes first so that the conflict pass sees the new state. Turning an option
        // off never clears the others.
        option.isSelected = !option.isSelected
        deselectConflictingOptions(option, field)
        scopedBus.post(PeopleSelectedOptionsUpdatedEvent(field))
    }

    // Options with ids -1 and -2 exclude every other option of the field.
    private fun deselectConflictingOptions(option: Option, field: CustomField) {
        // Example: with options -1, -2, 5 and 7, selecting -1 clears -2, 5 and 7. Selecting 5
        // clears only -1 and -2, and 7 stays selected.
        if (option.isSelected) {
            if (option.id == -1 || option.id == -2) {
                if (option.id == -1) {
                    for (fieldOption in field.options) {
                        if (fieldOption.id != -1) {
                            fieldOption.isSelected = false
                        }
                    }
                } else if (option.id == -2) {
                    for (fieldOption in field.options) {
                        if (fieldOption.id != -2) {
                            fieldOption.isSelected = false
                        }
                    }
                }
            } else {
                for (fieldOption in field.options) {
                    if (fieldOption.id == -1 || fieldOption.id == -2) {
                        fieldOption.isSelected = false
                    }
                }
            }
        }
    }

    /**
     * This changes the shared Option objects in place, so the adapter shows the change the next
     * time it binds those rows.
     */
    private fun deselectOptions(options: List<Option>) {
        for (option in options) {
            option.isSelected = false
        }
    }
}
