/*
 * Shows a show-archived-media checkbox that mirrors the media filter held in the parent fragment's
 * MediaFilterSummaryViewModel. When the user toggles the box, it posts a ShowArchivedMediaSetEvent
 * on the scoped bus. The filter is observed from onCreate and also read once in onCreateView, so a
 * freshly inflated checkbox starts in step with it. Changes that come from the filter go through
 * setCheckedSilently, so they don't come back as events.
 */
package com.elrinix.planningcenteronline.media.filtering

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import androidx.fragment.app.viewModels
import butterknife.BindView
import butterknife.ButterKnife
import com.elrinix.PlanningCenter.R
import com.elrinix.pco.content.media.MediasDataHelper
import com.elrinix.pco.content.media.MediasDataHelperFactory
import com.elrinix.pco.models.media.MediaFilter
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment
import com.elrinix.planningcenteronline.media.filtering.events.ShowArchivedMediaSetEvent

class MediaFilterHistoryDetailsFragment : PlanningCenterOnlineBaseFragment() {

    @BindView(R.id.show_archived_media_checkbox)
    lateinit var showArchivedMediaCheckbox: CheckBox

    /**
     * Stays -1 when the argument is missing, and is passed on unchecked to getFilterLiveData.
     */
    private var organizationId: Int = -1

    private val mediasDataHelper: MediasDataHelper = MediasDataHelperFactory.getInstance().mediasDataHelper

    /**
     * Owned by the parent fragment, so this fragment uses the same view model instance, and the
     * same filter, as the parent.
     */
    private val summaryViewModel: MediaFilterSummaryViewModel by viewModels(
        ownerProducer = { requireParentFragment() }
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        organizationId = requireArguments().getInt("organization_id", -1)

        // With the fragment as owner, updates arrive only while it is at least started, which
        // comes after onCreateView has bound the checkbox.
        summaryViewModel.getFilterLiveData(organizationId, mediasDataHelper).observe(this) {
            applyFilter(it)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        val rootView = inflater.inflate(R.layout.media_filter_history_details, container, false)
        ButterKnife.bind(this, rootView)

        // Syncs the new checkbox with the current filter at once, and a null filter leaves it
        // unchecked.
        applyFilter(summaryViewModel.getFilterLiveData(organizationId, mediasDataHelper).value)

        showArchivedMediaCheckbox.setOnCheckedChangeListener(archivedCheckedListener)

        return rootView
    }

    private fun applyFilter(filter: MediaFilter?) {
        applyFilterToCheckbox(filter)
    }

    private fun applyFilterToCheckbox(filter: MediaFilter?) {
        if (filter != null) {
            setCheckedSilently(showArchivedMediaCheckbox, archivedCheckedListener, filter.isShowArchivedMedia)
        } else {
            setCheckedSilently(showArchivedMediaCheckbox, archivedCheckedListener, false)
        }
    }

    /**
     * A property initializer, so it runs during construction and already exists when onCreateView
     * uses it.
     */
    private val archivedCheckedListener =
        CompoundButton.OnCheckedChangeListener { _, isChecked -> scopedBus.post(ShowArchivedMediaSetEvent(isChecked)) }

    // Changes the checked state without notifying the listener
    private fun setCheckedSilently(
        checkBox: CheckBox,
        checkedChangeListener: CompoundButton.OnCheckedChangeListener,
        checked: Boolean
    ) {
        // Does nothing when the state already matches. Otherwise, detaching the listener keeps
        // this change from posting an event, and jumpDrawablesToCurrentState skips the check
        // animation.
        if (checkBox.isChecked != checked) {
            checkBox.setOnCheckedChangeListener(null)
            checkBox.isChecked = checked
            checkBox.jumpDrawablesToCurrentState()
            checkBox.setOnCheckedChangeListener(checkedChangeListener)
        }
    }

    companion object {

        private val TAG = MediaFilterHistoryDetailsFragment::class.simpleName
        @JvmStatic
        fun newInstance(organizationId: Int) : MediaFilterHistoryDetailsFragment {
            val fragment = MediaFilterHistoryDetailsFragment()
            val args = Bundle()
            args.putInt("organization_id", organizationId)
            fragment.arguments = args
            return fragment
        }
    }
}
