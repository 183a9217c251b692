/*
 * Binds the four views MediasByTypeFragment marks with @BindView, looking each id up in the
 * inflated source view when ButterKnife.bind runs in onCreateView. The superclass constructor
 * binds the base fragment's views first. Each lookup throws if the id is missing, and the typed
 * ones also check the view's class.
 */
package com.elrinix.planningcenteronline.media;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment_ViewBinding;
import com.elrinix.planningcenteronline.views.AutoFitGridLayoutRecyclerView;

public class MediasByTypeFragment_ViewBinding extends PlanningCenterOnlineBaseFragment_ViewBinding {
    private MediasByTypeFragment target;

    public MediasByTypeFragment_ViewBinding(MediasByTypeFragment target, View source) {
        super(target, source);

        this.target = target;

        target.emptyView = Utils.findRequiredView(source, R.id.media_empty_view, "field 'emptyView'");
        target.emptyIcon = Utils.findRequiredViewAsType(source, R.id.media_empty_view_icon, "field 'emptyIcon'", ImageView.class);
        target.emptyText = Utils.findRequiredViewAsType(source, R.id.media_empty_view_media_type_text, "field 'emptyText'", TextView.class);
        // The recycler must be an AutoFitGridLayoutRecyclerView for this cast check to pass.
        target.mediaRecyclerView = Utils.findRequiredViewAsType(source, R.id.media_recycler_view, "field 'mediaRecyclerView'", AutoFitGridLayoutRecyclerView.class);
    }
}
