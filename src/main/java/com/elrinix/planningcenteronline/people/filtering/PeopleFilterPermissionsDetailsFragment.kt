/*
 * Shows and edits the permission-level and archived-people parts of one organization's people
 * filter. The filter arrives through a PeopleFilterSummaryViewModel owned by the parent fragment,
 * is cached in currentFilter and painted onto the views by updatePermissionsViews. User choices
 * never change the views or the filter directly; they are posted as events on scopedBus, and the
 * views change only when the LiveData delivers a new filter. onCreate must run first, because it
 * builds the popup and cache that onCreateView uses, and the popup is dismissed on pause.
 */
package com.elrinix.planningcenteronline.people.filtering

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView
import androidx.fragment.app.viewModels
import butterknife.BindView
import butterknife.ButterKnife
import com.elrinix.PlanningCenter.R
import com.elrinix.pco.content.people.PeopleDataHelper
import com.elrinix.pco.content.people.PeopleDataHelperFactory
import com.elrinix.pco.models.people.PeopleFilter
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment
import com.elrinix.planningcenteronline.people.filtering.events.PeopleFilterPermissionsHighestUpdated
import com.elrinix.planningcenteronline.people.filtering.events.ShowArchivedPeopleSetEvent
import com.elrinix.planningcenteronline.views.ViewUtils

class PeopleFilterPermissionsDetailsFragment : PlanningCenterOnlineBaseFragment() {
    @BindView(R.id.permissions_highest_selection)
    lateinit var permissionsHighestSelection: View
    @BindView(R.id.permissions_highest)
    lateinit var permissionsHighest: TextView
    @BindView(R.id.show_archived_people_checkbox)
    lateinit var showArchivedPeopleCheckbox: CheckBox

    /**
     * -1 means no organization was passed; newInstance stores the real id under "organization_id".
     */
    private var organizationId = -1

    private var currentFilter: PeopleFilter? = null
    private val peopleDataHelper: PeopleDataHelper = PeopleDataHelperFactory.getInstance().getPeopleDataHelper()
    private lateinit var permissionsHighestSelectionPopup: PermissionsSelectionPopup

    /**
     * Runs when a level is picked in the popup. It posts the choice instead of applying it, so the
     * label only updates once the filter LiveData reports the changed filter.
     */
    private val permissionSelectedListener: PermissionsSelectionPopup.PermissionSelectedListener = PermissionsSelectionPopup.PermissionSelectedListener { permissionsHighest ->
        // "Any" means no minimum permission level
        val newHighest = if (TextUtils.equals(permissionsHighest, getString(R.string.permissions_any))) null else permissionsHighest
        scopedBus.post(PeopleFilterPermissionsHighestUpdated(newHighest))
        permissionsHighestSelectionPopup.dismiss()
    }

    /**
     * updatePermissionsViews passes this same listener to ViewUtils.setCheckedSilently when it
     * sets the box from the filter.
     */
    private val archivedCheckedListener: CompoundButton.OnCheckedChangeListener = CompoundButton.OnCheckedChangeListener { _, isChecked -> scopedBus.post(ShowArchivedPeopleSetEvent(isChecked)) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        organizationId = arguments?.getInt("organization_id") ?: -1
        permissionsHighestSelectionPopup = PermissionsSelectionPopup(activity)
        // Scoping to the parent fragment means every fragment that asks with the same parent gets
        // one shared view model and filter LiveData; requireParentFragment throws if this fragment
        // has no parent.
        val peopleFilterSummaryViewModel by viewModels<PeopleFilterSummaryViewModel>({requireParentFragment()})
        val peopleFilterLiveData = peopleFilterSummaryViewModel.getFilterLiveData(organizationId, peopleDataHelper)
        // Observing against the fragment's own lifecycle keeps currentFilter alive across view
        // rebuilds, and delivery only happens once the fragment is started, after the views are
        // bound.
        peopleFilterLiveData.observe(this, { peopleFilter ->
            currentFilter = peopleFilter
            updatePermissionsViews(peopleFilter)
        })
        scopedBus.register(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val rootView = inflater.inflate(R.layout.people_filter_permissions_details, container, false)
        // Binds the @BindView lateinit fields; the listener setup and updatePermissionsViews below
        // read them, so they must follow this call.
        ButterKnife.bind(this, rootView)
        permissionsHighestSelection.setOnClickListener {
            permissionsHighestSelectionPopup.show(permissionsHighestSelection, activity, permissionSelectedListener)
        }
        showArchivedPeopleCheckbox.setOnCheckedChangeListener(archivedCheckedListener)
        // A view rebuilt from the back stack gets no new delivery of an unchanged filter.
        currentFilter?.let { updatePermissionsViews(it) }
        return rootView
    }

    override fun onPause() {
        super.onPause()
        // Closes an open permission popup so it does not stay on screen while this fragment is
        // paused.
        permissionsHighestSelectionPopup.dismiss()
    }

    /**
     * An archived filter overrides the permission level: the label shows the archived text and the
     * selector is disabled. For example, a filter with isShowArchivedPeople true yields that text,
     * a disabled selector and a checked box. A null filter clears the label, enables the selector
     * and unchecks the box.
     */
    private fun updatePermissionsViews(filter: PeopleFilter?) {
        if (filter != null) {
            if (filter.isShowArchivedPeople) {
                permissionsHighest.setText(R.string.people_filter_permissions_archived_text)
                permissionsHighestSelection.isEnabled = false
            } else {
                permissionsHighest.setText(filter.permissionsHighest)
                permissionsHighestSelection.isEnabled = true
            }
            ViewUtils.setCheckedSilently(showArchivedPeopleCheckbox, archivedCheckedListener, filter.isShowArchivedPeople)
        } else {
            permissionsHighest.text = null
            permissionsHighestSelection.isEnabled = true
            ViewUtils.setCheckedSilently(showArchivedPeopleCheckbox, archivedCheckedListener, false)
        }
    }

    companion object {
        private val TAG = PeopleFilterPermissionsDetailsFragment::class.simpleName

        @JvmStatic
        fun newInstance(organizationId: Int): PeopleFilterPermissionsDetailsFragment {
            // Arguments are the only place onCreate reads the organization id from, and the
            // framework keeps them when it recreates the fragment.
            val fragment = PeopleFilterPermissionsDetailsFragment()
            val args = Bundle()
            args.putInt("organization_id", organizationId)
            fragment.arguments = args
            return fragment
        }
    }
}
