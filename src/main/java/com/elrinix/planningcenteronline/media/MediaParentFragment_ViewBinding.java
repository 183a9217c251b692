/*
 * Assigns MediaParentFragment's two @BindView fields from the inflated root after the base binding
 * runs. Both lookups are optional, so a layout without the drawer or toolbar leaves that field
 * null instead of throwing, which is why the fragment null-checks mediaDrawerLayout.
 */
package com.elrinix.planningcenteronline.media;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.internal.Utils;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment_ViewBinding;

public class MediaParentFragment_ViewBinding extends PlanningCenterOnlineBaseFragment_ViewBinding {
    private MediaParentFragment target;

    public MediaParentFragment_ViewBinding(MediaParentFragment target, View source) {
        super(target, source);

        this.target = target;

        target.mediaDrawerLayout = Utils.findOptionalViewAsType(source, R.id.media_drawer_layout, "field 'mediaDrawerLayout'", DrawerLayout.class);
        target.toolbar = Utils.findOptionalViewAsType(source, R.id.media_item_sub_container_toolbar, "field 'toolbar'", Toolbar.class);
    }
}
