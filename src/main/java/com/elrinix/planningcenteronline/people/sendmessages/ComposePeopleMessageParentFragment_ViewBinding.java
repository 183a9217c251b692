/*
 * Binds and releases the pager view of ComposePeopleMessageParentFragment. The constructor looks
 * up the required ViewPager in the inflated layout and assigns it to the fragment's field. unbind
 * clears that field and the stored target before the base class releases its own bindings.
 */
package com.elrinix.planningcenteronline.people.sendmessages;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment_ViewBinding;

import butterknife.internal.Utils;

public class ComposePeopleMessageParentFragment_ViewBinding extends PlanningCenterOnlineBaseFragment_ViewBinding {
  private ComposePeopleMessageParentFragment target;

  public ComposePeopleMessageParentFragment_ViewBinding(ComposePeopleMessageParentFragment target, View source) {
    super(target, source);

    this.target = target;

    target.composeMessageViewPager = Utils.findRequiredViewAsType(source, R.id.compose_message_view_pager, "field 'composeMessageViewPager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    ComposePeopleMessageParentFragment target = this.target;
    // Clearing target first means a second unbind call skips the field reset.
    this.target = null;
    if (target != null) {
      target.composeMessageViewPager = null;
    }

    super.unbind();
  }
}
