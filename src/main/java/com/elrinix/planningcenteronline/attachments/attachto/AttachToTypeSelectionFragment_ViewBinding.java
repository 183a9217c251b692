/*
 * Binds the three views of the fragment layout into its fields when built with the fragment and
 * its root view, after the base fragment's binding has run. A missing id or wrong view type ends
 * in an exception rather than a null field.
 */
package com.elrinix.planningcenteronline.attachments.attachto;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment_ViewBinding;

import butterknife.internal.Utils;

public class AttachToTypeSelectionFragment_ViewBinding extends PlanningCenterOnlineBaseFragment_ViewBinding {
    /**
     * Holds the fragment whose fields were filled.
     */
    private AttachToTypeSelectionFragment target;

    public AttachToTypeSelectionFragment_ViewBinding(AttachToTypeSelectionFragment target, View source) {
        super(target, source);

        this.target = target;

        target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh,
                "field 'refreshLayout'", SwipeRefreshLayout.class);
        target.typesRecyclerView = Utils.findRequiredViewAsType(source, R.id.types_recycler_view,
                "field 'typesRecyclerView'", RecyclerView.class);
        // Plain View, so no cast is needed for the empty view.
        target.emptyView = Utils.findRequiredView(source, R.id.empty, "field 'emptyView'");
    }
}
