/*
 * Binds the fragment's no-positions label. After the base binding runs, it finds
 * R.id.no_positions_text in the inflated root and assigns it to the field. It fails with a message
 * naming the field if the view is missing or is not a TextView.
 */
package com.elrinix.planningcenteronline.people.filtering;

import android.view.View;
import android.widget.TextView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseListFragment_ViewBinding;

import butterknife.internal.Utils;

public class PeopleFilterCategoryPositionsFragment_ViewBinding extends PlanningCenterOnlineBaseListFragment_ViewBinding {
  private PeopleFilterCategoryPositionsFragment target;

  public PeopleFilterCategoryPositionsFragment_ViewBinding(PeopleFilterCategoryPositionsFragment target,
      View source) {
    super(target, source);

    this.target = target;

    target.noPositionsText = Utils.findRequiredViewAsType(source, R.id.no_positions_text, "field 'noPositionsText'", TextView.class);
  }
}
