/*
 * Sets the fragment's four bound view fields from the inflated layout after the base binding
 * handles the inherited ones. Each lookup is required, so a layout without one of these ids fails
 * when ButterKnife.bind runs in onCreateView.
 */
package com.elrinix.planningcenteronline.plans.attachments;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment_ViewBinding;

public class PlanAttachmentsFragment_ViewBinding extends PlanningCenterOnlineBaseFragment_ViewBinding {
    /**
     * Kept after construction; the base class's unbind handling is not part of this class.
     */
    private PlanAttachmentsFragment target;

    public PlanAttachmentsFragment_ViewBinding(PlanAttachmentsFragment target, View source) {
        super(target, source);

        this.target = target;

        target.emptyView = Utils.findRequiredView(source, android.R.id.empty, "field 'emptyView'");
        // Also checks that the list view is a RecyclerView, failing at bind time otherwise.
        target.planAttachmentsRecyclerView = Utils.findRequiredViewAsType(source, android.R.id.list, "field 'planAttachmentsRecyclerView'", RecyclerView.class);
        target.playMediaAction = Utils.findRequiredView(source, R.id.plan_play_media, "field 'playMediaAction'");
        target.openInMusicStandAction = Utils.findRequiredView(source, R.id.plan_open_music_stand, "field 'openInMusicStandAction'");
    }
}
