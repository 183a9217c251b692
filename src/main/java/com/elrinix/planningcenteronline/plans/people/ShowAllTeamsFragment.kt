/*
 * Shows a single button that turns off show-all-teams mode. The view model is scoped to the
 * hosting activity, so the value posted by disableShowAllTeams reaches that activity and any other
 * fragment observing the same instance.
 */
package com.elrinix.planningcenteronline.plans.people

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.fragment.app.viewModels

import com.elrinix.PlanningCenter.R
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment

class ShowAllTeamsFragment: PlanningCenterOnlineBaseFragment() {

    // Shared with the hosting activity
    private val planPeopleViewModel: PlanPeopleViewModel by viewModels({ requireActivity() })

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)

        val view = inflater.inflate(
            R.layout.plan_people_show_all_teams_fragment,
            container,
            false
        )

        view.findViewById<Button>(R.id.show_all_teams_button).setOnClickListener {
            onShowAllTeamsButtonClick(it)
        }

        return view
    }

    /**
     * The clicked view is not used; a click only clears the stored setting and posts false.
     */
    private fun onShowAllTeamsButtonClick(view: View) {
        planPeopleViewModel.disableShowAllTeams()
    }

    companion object {
        @JvmStatic
        fun newInstance() : ShowAllTeamsFragment {
            // The arguments bundle is left empty; nothing is read from it.
            val args = Bundle()
            val fragment = ShowAllTeamsFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
