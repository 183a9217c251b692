/*
 * Assigns the tag details fragment's recycler view field from the inflated layout by id. The
 * lookup also requires the found view to be a RecyclerView, so a missing id or a different widget
 * type fails at bind time.
 */
package com.elrinix.planningcenteronline.people.filtering;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment_ViewBinding;

import butterknife.internal.Utils;

public final class PeopleFilterTagDetailsFragment_ViewBinding extends PlanningCenterOnlineBaseFragment_ViewBinding {
    private PeopleFilterTagDetailsFragment target;

    public PeopleFilterTagDetailsFragment_ViewBinding(PeopleFilterTagDetailsFragment target, View source) {
        super(target, source);

        this.target = target;

        target.customPropertiesRecyclerView = Utils.findRequiredViewAsType(source, R.id.people_custom_properties_recycler_view,
                "field 'customPropertiesRecyclerView'", RecyclerView.class);
    }
}
