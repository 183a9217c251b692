/*
 * Shows a fixed actions menu layout for a plan section; the fragment only inflates that layout and
 * adds no behavior. The companion supplies a tag and a no-argument factory.
 */
package com.elrinix.planningcenteronline.plans

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.elrinix.PlanningCenter.R
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment

class DefaultPlanSectionActionsMenuFragment : PlanningCenterOnlineBaseFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.default_plan_section_actions_menu,
            container, false)
    }

    companion object {
        /**
         * JvmField lets Java read TAG as a static field; it is nullable because simpleName can
         * return null.
         */
        @JvmField
        var TAG: String? = DefaultPlanSectionActionsMenuFragment::class.simpleName

        @JvmStatic
        fun newInstance(): DefaultPlanSectionActionsMenuFragment {
            return DefaultPlanSectionActionsMenuFragment()
        }
    }
}
