package com.elrinix.planningcenteronline.people.profile.recentmessages;

import android.view.View;

import butterknife.internal.Utils;

import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseListFragment_ViewBinding;

/**
 * Adds the empty view binding on top of the base list fragment's bindings.
 */
public class SentToPeopleFragment_ViewBinding extends PlanningCenterOnlineBaseListFragment_ViewBinding {
  private SentToPeopleFragment target;

  public SentToPeopleFragment_ViewBinding(SentToPeopleFragment target, View source) {
    super(target, source);

    this.target = target;

    target.emptyView = Utils.findRequiredView(source, android.R.id.empty, "field 'emptyView'");
  }

  @Override
  public void unbind() {
    SentToPeopleFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.emptyView = null;

    // The subclass field is cleared first, then the base class unbinds its own views.
    super.unbind();
  }
}
