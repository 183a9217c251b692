/*
 * Shows song and arrangement custom-field options as two filter lists, and lets the user toggle
 * single options or clear a whole field. In onCreate, observers on a summary view model owned by
 * the parent fragment refill the two backing lists. In onViewCreated, adapters are built over
 * those same list objects, and on first creation the API helper is asked to load both kinds of
 * field. Each click listener reads the CustomField from its parent view's tag, changes Option
 * selection flags in place, and posts an update event on scopedBus.
 */
package com.elrinix.planningcenteronline.songs.filtering

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import com.elrinix.PlanningCenter.R
import com.elrinix.pco.api.ApiFactory
import com.elrinix.pco.api.ApiServiceHelper
import com.elrinix.pco.content.properties.CustomFieldsDataHelper
import com.elrinix.pco.content.properties.PropertiesDataHelperFactory
import com.elrinix.pco.content.songs.SongsDataHelper
import com.elrinix.pco.content.songs.SongsDataHelperFactory
import com.elrinix.pco.models.properties.CustomField
import com.elrinix.pco.models.properties.Option
import com.elrinix.planningcenteronline.filtering.FilterCustomPropertiesRecyclerAdapter
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment
import com.elrinix.planningcenteronline.songs.filtering.events.ArrangementSelectedOptionsUpdatedEvent
import com.elrinix.planningcenteronline.songs.filtering.events.SongSelectedOptionsUpdatedEvent
import com.elrinix.planningcenteronline.views.DefaultRecyclerViewItemDecorator

class SongsFilterTagDetailsFragment : PlanningCenterOnlineBaseFragment() {

    /**
     * Stays -1 only when the fragment has no arguments bundle; the value is passed to both
     * view-model queries and both API loads.
     */
    private var organizationId = -1

    private lateinit var songCustomPropertiesRecyclerAdapter: FilterCustomPropertiesRecyclerAdapter
    private lateinit var arrangementCustomPropertiesRecyclerAdapter: FilterCustomPropertiesRecyclerAdapter
    /**
     * The adapters keep references to these two lists. They are cleared and refilled in place,
     * never reassigned, so notifyDataSetChanged shows the new contents.
     */
    private val songCustomFields: ArrayList<CustomField> = arrayListOf()
    private val arrangementCustomFields: ArrayList<CustomField> = arrayListOf()

    @BindView(R.id.song_tags_header)
    lateinit var songTagsHeader: View

    @BindView(R.id.arrangement_tags_header)
    lateinit var arrangementTagsHeader: View

    @BindView(R.id.song_custom_properties)
    lateinit var songCustomPropertiesRecyclerView: RecyclerView

    @BindView(R.id.arrangement_custom_properties)
    lateinit var arrangementCustomPropertiesRecyclerView: RecyclerView

    private val tagDetailsViewModel: SongsFilterTagDetailsViewModel by viewModels()

    private val songsDataHelper: SongsDataHelper = SongsDataHelperFactory.getInstance().getSongsDataHelper()

    private val customFieldsDataHelper: CustomFieldsDataHelper = PropertiesDataHelperFactory.getInstance().getCustomFieldsDataHelper()

    private val apiServiceHelper: ApiServiceHelper = ApiFactory.getInstance().getServiceHelper()

    private val songClearClickListener = View.OnClickListener { view ->
        val optionsSelectionView = view.parent as ViewGroup
        val customField = optionsSelectionView.tag as CustomField
        val options: List<Option> = customField.options
        // Changes the shared Option objects directly, so the adapter's next bind sees every option
        // unselected.
        deselectOptions(options)
        // The event carries the same CustomField instance whose option flags were just changed.
        scopedBus.post(SongSelectedOptionsUpdatedEvent(customField))
    }

    private val arrangementClearClickListener = View.OnClickListener { view ->
        val optionsSelectionView = view.parent as ViewGroup
        val customField = optionsSelectionView.tag as CustomField
        val options: List<Option> = customField.options
        deselectOptions(options)
        scopedBus.post(ArrangementSelectedOptionsUpdatedEvent(customField))
    }

    private val songOptionClickListener = View.OnClickListener { view ->
        val option = view.tag as Option
        val optionsSelectionView = view.parent as ViewGroup
        val customField = optionsSelectionView.tag as CustomField
        // The toggle happens before the exclusivity pass, so that pass sees the new state; a
        // deselect does nothing more.
        option.isSelected = !option.isSelected
        applyExclusiveSelection(option, customField)
        scopedBus.post(SongSelectedOptionsUpdatedEvent(customField))
    }

    private val arrangementOptionClickListener = View.OnClickListener { view ->
        val option = view.tag as Option
        val optionsSelectionView = view.parent as ViewGroup
        val customField = optionsSelectionView.tag as CustomField
        option.isSelected = !option.isSelected
        applyExclusiveSelection(option, customField)
        scopedBus.post(ArrangementSelectedOptionsUpdatedEvent(customField))
    }

    // The special options (ids -1 and -2) exclude each other and all regular options
    private fun applyExclusiveSelection(option: Option, customField: CustomField) {
        // With options whose ids are -1, -2, 5 and 7: selecting 5 clears -1 and -2 but leaves 7 as
        // it was. Selecting -1 clears -2, 5 and 7. Selecting -2 clears -1, 5 and 7.
        if (option.isSelected) {
            if (option.id != -1 && option.id != -2) {
                for (opt in customField.options) {
                    if (opt.id == -1 || opt.id == -2) {
                        opt.isSelected = false
                    }
                }
            } else if (option.id == -1) {
                for (opt in customField.options) {
                    if (opt.id != -1) {
                        opt.isSelected = false
                    }
                }
            } else if (option.id == -2) {
                for (opt in customField.options) {
                    if (opt.id != -2) {
                        opt.isSelected = false
                    }
                }
            }
        }
    }

    private fun updateArrangementCustomProperties(result: List<CustomField>?) {
        // A null result leaves the list empty, and the adapter is still refreshed.
        arrangementCustomFields.clear()
        result?.let {
            arrangementCustomFields.addAll(result)
        }
        arrangementCustomPropertiesRecyclerAdapter.notifyDataSetChanged()
    }

    private fun updateSongCustomProperties(result: List<CustomField>?) {
        songCustomFields.clear()
        result?.let {
            songCustomFields.addAll(result)
        }
        songCustomPropertiesRecyclerAdapter.notifyDataSetChanged()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If a bundle exists but has no key, getInt returns 0, not -1.
        organizationId = arguments?.getInt("organization_id") ?: -1

        // The view model is owned by the parent fragment, so its data outlives this fragment;
        // requireParentFragment throws when this fragment is not nested in another fragment.
        val summaryViewModel: SongsFilterSummaryViewModel by viewModels(ownerProducer = { requireParentFragment() })

        // Observing with the fragment as lifecycle owner means values arrive only once it is at
        // least STARTED. That comes after onViewCreated has assigned the lateinit adapters used by
        // the update methods.
        summaryViewModel.getSongCustomProperties(organizationId, customFieldsDataHelper, songsDataHelper).observe(this) {
            updateSongCustomProperties(it)
        }
        summaryViewModel.getArrangementCustomProperties(organizationId, customFieldsDataHelper, songsDataHelper).observe(this) {
            updateArrangementCustomProperties(it)
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view: View = inflater.inflate(
            R.layout.songs_filter_tag_details,
            container, false
        )
        // Binding must happen before the header lookups below, because they read the @BindView
        // fields.
        ButterKnife.bind(this, view)

        // findViewById can return null, so the nullable cast lets a header without a title view be
        // skipped.
        val songFilterSectionHeader = songTagsHeader.findViewById(R.id.title) as TextView?
        songFilterSectionHeader?.let {
            it.text = getString(R.string.songs_filter_song_tags_section_title)
        }

        val arrangementFilterSectionHeader = arrangementTagsHeader.findViewById(R.id.title) as TextView?
        arrangementFilterSectionHeader?.let {
            it.text = getString(R.string.songs_filter_arrangement_tags_section_title)
        }

        return view
    }

    private fun deselectOptions(options: List<Option>) {
        // Sets every flag to false, including those of the -1 and -2 options.
        for (option in options) {
            option.isSelected = false
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The adapter is given the songCustomFields list object itself, which is why the update
        // methods change that list rather than replace it.
        songCustomPropertiesRecyclerAdapter = FilterCustomPropertiesRecyclerAdapter(
            songCustomFields,
            tagDetailsViewModel.tagIds,
            songClearClickListener,
            songOptionClickListener,
            activity
        )
        songCustomPropertiesRecyclerView.adapter = songCustomPropertiesRecyclerAdapter
        songCustomPropertiesRecyclerView.addItemDecoration(
            DefaultRecyclerViewItemDecorator(
                activity,
                R.drawable.default_detail_list_divider
            )
        )
        // With nested scrolling off, the list does not take part in nested scrolling with its
        // scrolling parent.
        songCustomPropertiesRecyclerView.isNestedScrollingEnabled = false

        arrangementCustomPropertiesRecyclerAdapter = FilterCustomPropertiesRecyclerAdapter(
            arrangementCustomFields,
            tagDetailsViewModel.selectedTagIds,
            arrangementClearClickListener,
            arrangementOptionClickListener,
            activity
        )
        arrangementCustomPropertiesRecyclerView.adapter = arrangementCustomPropertiesRecyclerAdapter
        arrangementCustomPropertiesRecyclerView.addItemDecoration(
            DefaultRecyclerViewItemDecorator(
                activity,
                R.drawable.default_detail_list_divider
            )
        )
        arrangementCustomPropertiesRecyclerView.isNestedScrollingEnabled = false

        // A recreated fragment skips the network loads and depends on the view model's existing
        // data instead.
        if (savedInstanceState == null) {
            apiServiceHelper.loadSongCustomFields(activity, organizationId)
            apiServiceHelper.loadArrangementCustomFields(activity, organizationId)
        }
    }

    companion object {

        private val TAG = SongsFilterTagDetailsFragment::class.simpleName

        @JvmStatic
        fun create(organizationId: Int): SongsFilterTagDetailsFragment {
            val result = SongsFilterTagDetailsFragment()

            val args = Bundle()
            args.putInt("organization_id", organizationId)
            result.arguments = args

            return result
        }
    }

}
