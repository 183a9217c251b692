/*
 * Shows the history part of a songs filter: a service type row and a show-archived checkbox. The
 * fragment never changes the filter itself; each user action is posted as an event on scopedBus.
 * The current SongsFilter comes from a view model shared with the parent fragment, and every
 * LiveData update is pushed back into both views through updateFromFilter. The checkbox is updated
 * without its listener, so redrawing from the filter never posts an event.
 */
package com.elrinix.planningcenteronline.songs.filtering

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton

import androidx.fragment.app.viewModels

import butterknife.BindView
import butterknife.ButterKnife

import com.elrinix.PlanningCenter.R
import com.elrinix.pco.content.songs.SongsDataHelper
import com.elrinix.pco.content.songs.SongsDataHelperFactory
import com.elrinix.pco.models.songs.SongsFilter
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment
import com.elrinix.planningcenteronline.songs.filtering.events.ClearServiceTypeEvent
import com.elrinix.planningcenteronline.songs.filtering.events.ServiceTypePropertySelectedEvent
import com.elrinix.planningcenteronline.songs.filtering.events.ShowArchivedSongsSetEvent
import com.elrinix.planningcenteronline.views.FilterTitleWithDetailInfoListRow

class SongsFilterHistoryDetailsFragment : PlanningCenterOnlineBaseFragment() {

    @BindView(R.id.service_type_property)
    lateinit var serviceTypeSongFilterProperty: FilterTitleWithDetailInfoListRow

    @BindView(R.id.show_archived_checkbox)
    lateinit var showArchivedSongsCheckbox: CheckBox

    private var organizationId = -1

    private val songsDataHelper: SongsDataHelper = SongsDataHelperFactory.getInstance().getSongsDataHelper()

    /**
     * The owner is the parent fragment, so this instance is shared with the parent and its other
     * children; requireParentFragment throws if this fragment is not nested.
     */
    private val summaryViewModel by viewModels<SongsFilterSummaryViewModel>(
        ownerProducer = { requireParentFragment() }
    )

    /**
     * Kept as a field so setCheckedSilently can detach and reattach this same instance.
     */
    private val showArchivedChangeListener = CompoundButton.OnCheckedChangeListener { buttonView, isChecked -> onShowArchivedChanged(buttonView, isChecked) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        // With no arguments the id is -1; with arguments that lack the key, getInt returns 0.
        organizationId = args?.getInt("organization_id") ?: -1
        // Observing with the fragment as owner keeps this observer across view recreation; it
        // starts delivering only once the fragment is started, after onCreateView has bound the
        // views.
        summaryViewModel.getSongsFilter(organizationId, songsDataHelper).observe(this, {
            updateFromFilter(it)
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.songs_filter_history_details, container, false)
        ButterKnife.bind(this, view)

        serviceTypeSongFilterProperty.setTitle("Scheduled Any Time In")
        serviceTypeSongFilterProperty.setDetailInfoHint("Select Service Type")
        serviceTypeSongFilterProperty.setDetailOnClickListener { view -> onServiceTypeClick(view) }
        serviceTypeSongFilterProperty.setClearDetailButtonOnClickListener { view ->
            onClearServiceTypeClick(
                view
            )
        }
        // Pushes the current value straight away, so a recreated view matches the filter; a null
        // value gives an empty detail and an unchecked box.
        updateFromFilter(summaryViewModel.getSongsFilter(organizationId, songsDataHelper).value)

        // The listener is attached only after the initial update, so setting up the view posts no
        // ShowArchivedSongsSetEvent.
        showArchivedSongsCheckbox.setOnCheckedChangeListener(showArchivedChangeListener)

        return view
    }

    private fun updateFromFilter(filter: SongsFilter?) {
        updateServiceTypeDetail(filter)
        updateShowArchivedCheckbox(filter)
    }

    private fun updateServiceTypeDetail(filter: SongsFilter?) {
        if (filter != null) {
            // A filter without a service type passes null, the same as having no filter.
            serviceTypeSongFilterProperty.setDetailInfo(filter.serviceType?.name)
        } else {
            serviceTypeSongFilterProperty.setDetailInfo(null)
        }
    }

    private fun updateShowArchivedCheckbox(filter: SongsFilter?) {
        if (filter != null) {
            setCheckedSilently(
                showArchivedSongsCheckbox,
                showArchivedChangeListener,
                filter.isShowArchivedSongs
            )
        } else {
            setCheckedSilently(showArchivedSongsCheckbox, showArchivedChangeListener, false)
        }
    }

    // Changes the checked state without notifying the listener, so no event is posted
    private fun setCheckedSilently(
        checkBox: CheckBox,
        listener: CompoundButton.OnCheckedChangeListener,
        checked: Boolean
    ) {
        // Touches the checkbox only when the state really changes; for example, a filter with
        // isShowArchivedSongs true and an already checked box leaves everything as it is.
        if (checkBox.isChecked != checked) {
            checkBox.setOnCheckedChangeListener(null)
            checkBox.isChecked = checked
            // Skips the toggle animation, since the change did not come from the user.
            checkBox.jumpDrawablesToCurrentState()
            checkBox.setOnCheckedChangeListener(listener)
        }
    }

    private fun onServiceTypeClick(view: View?) {
        scopedBus.post(ServiceTypePropertySelectedEvent())
    }

    private fun onClearServiceTypeClick(view: View?) {
        // Clearing an already empty row posts nothing.
        if (!TextUtils.isEmpty(serviceTypeSongFilterProperty.detailInfo)) {
            scopedBus.post(ClearServiceTypeEvent())
        }
    }

    private fun onShowArchivedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        scopedBus.post(ShowArchivedSongsSetEvent(isChecked))
    }

    companion object {
        private val TAG = SongsFilterHistoryDetailsFragment::class.simpleName

        @JvmStatic
        fun createWithOrganizationId(organizationId: Int): SongsFilterHistoryDetailsFragment {
            // The key must match the one read in onCreate.
            return SongsFilterHistoryDetailsFragment().apply {
                arguments = Bundle().apply {
                    putInt("organization_id", organizationId)
                }
            }
        }
    }
}
