/*
 * Looks up each of the fragment's four bound views by id in the inflated root and assigns it to
 * the matching field, after the base binding handles its own fields. findRequiredView fails with
 * the given field description when an id is absent, so the layout must contain all four ids.
 */
package com.elrinix.planningcenteronline.plans.notes;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment_ViewBinding;

public class PlanNotesFragment_ViewBinding extends PlanningCenterOnlineBaseFragment_ViewBinding {
  private PlanNotesFragment target;

  public PlanNotesFragment_ViewBinding(PlanNotesFragment target, View source) {
    super(target, source);

    this.target = target;

    target.planNotesRecyclerView = Utils.findRequiredViewAsType(source, android.R.id.list, "field 'planNotesRecyclerView'", RecyclerView.class);
    target.emptyView = Utils.findRequiredView(source, android.R.id.empty, "field 'emptyView'");
    target.emptyStatAddOneSection = Utils.findRequiredView(source, R.id.empty_state_add_one_section, "field 'emptyStatAddOneSection'");
    target.emptyStateAddNoteButton = Utils.findRequiredView(source, R.id.plan_section_add_button, "field 'emptyStateAddNoteButton'");
  }
}
