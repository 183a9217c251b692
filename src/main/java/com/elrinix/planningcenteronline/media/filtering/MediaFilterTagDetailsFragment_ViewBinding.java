/*
 * Assigns the tag details fragment's custom properties list from the inflated layout, after the
 * base class binds inherited views. The lookup is required and typed, so a missing id or a view
 * that is not a RecyclerView throws instead of leaving the field null.
 */
package com.elrinix.planningcenteronline.media.filtering;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment_ViewBinding;

import butterknife.internal.Utils;

public final class MediaFilterTagDetailsFragment_ViewBinding extends PlanningCenterOnlineBaseFragment_ViewBinding {
    private MediaFilterTagDetailsFragment fragment;

    public MediaFilterTagDetailsFragment_ViewBinding(MediaFilterTagDetailsFragment fragment, View view) {
        super(fragment, view);
        this.fragment = fragment;
        fragment.customPropertiesRecyclerView = Utils.findRequiredViewAsType(
                view,
                R.id.media_custom_properties_recycler_view,
                "field 'customPropertiesRecyclerView'", RecyclerView.class
        );
    }
}
