/*
 * Fragment that inflates a fixed layout, hides the my-teams header and the top padding, shows the
 * other-teams header and wires a hide button. Clicking that button calls enableShowAllTeams on a
 * PlanPeopleViewModel scoped to the hosting activity, so the change reaches every other observer
 * of that activity-wide view model.
 */
package com.elrinix.planningcenteronline.plans.people

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.viewModels

import com.elrinix.PlanningCenter.R
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment

class OtherTeamsEmptyFragment : PlanningCenterOnlineBaseFragment() {

    companion object {
        @JvmStatic
        fun newInstance(): OtherTeamsEmptyFragment {
            val bundle = Bundle()
            val fragment = OtherTeamsEmptyFragment()
            fragment.arguments = bundle
            return fragment
        }

        /**
         * It lives in the companion yet can call the private getter, since a companion may reach
         * its class's private members; the clicked view is not used.
         */
        private fun onHideButtonClick(fragment: OtherTeamsEmptyFragment, view: View?) {
            fragment.getPlanPeopleViewModel().enableShowAllTeams()
        }

    }

    // Scoped to the hosting activity
    private val planPeopleViewModelLazy =
        viewModels<PlanPeopleViewModel>(ownerProducer = { requireActivity() })

    private fun getPlanPeopleViewModel(): PlanPeopleViewModel {
        return planPeopleViewModelLazy.value
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        val rootView =
            inflater.inflate(R.layout.plan_people_other_teams_empty_fragment, container, false)
        val myTeamsSectionHeader = rootView.findViewById<View>(R.id.my_teams_section_header)
        val otherTeamsSectionHeader =
            rootView.findViewById<View>(R.id.other_teams_section_header)
        val headerTopPadding = rootView.findViewById<View>(R.id.header_top_padding)
        // INVISIBLE keeps the my-teams header's space in the layout, while GONE below removes the
        // padding's space entirely.
        myTeamsSectionHeader.visibility = View.INVISIBLE
        otherTeamsSectionHeader.visibility = View.VISIBLE
        headerTopPadding.visibility = View.GONE
        rootView.findViewById<View>(R.id.other_teams_hide_button)
            .setOnClickListener { onHideButtonClick(this@OtherTeamsEmptyFragment, it) }
        return rootView
    }

}
