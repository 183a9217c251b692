/*
 * Binds the fragment's two views, so ButterKnife.bind in onCreateView fills them in.
 */
package com.elrinix.planningcenteronline.people;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.internal.Utils;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment_ViewBinding;

public class PeopleParentFragment_ViewBinding extends PlanningCenterOnlineBaseFragment_ViewBinding {
    private PeopleParentFragment fragment;

    public PeopleParentFragment_ViewBinding(PeopleParentFragment fragment, View view) {
        super(fragment, view);
        this.fragment = fragment;
        // Both lookups are optional and leave the field null when the layout lacks the view; this
        // is why the fragment null-checks the drawer.
        fragment.peopleDrawerLayout = Utils.findOptionalViewAsType(view, R.id.people_drawer_layout, "field 'peopleDrawerLayout'", DrawerLayout.class);
        fragment.toolbar = Utils.findOptionalViewAsType(view, R.id.person_profile_sub_container_toolbar, "field 'toolbar'", Toolbar.class);
    }
}
