/*
 * Binds the parent fragment's flipper: after the base binding, it finds
 * blockout_screen_view_flipper in the inflated layout as a ViewFlipper and stores it in
 * blockoutScreenViewFlipper.
 */
package com.elrinix.planningcenteronline.people.profile.blockoutdates;

import android.view.View;
import android.widget.ViewFlipper;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment_ViewBinding;

import butterknife.internal.Utils;

public class BlockoutDateParentFragment_ViewBinding extends PlanningCenterOnlineBaseFragment_ViewBinding {
  private BlockoutDateParentFragment target;

  public BlockoutDateParentFragment_ViewBinding(BlockoutDateParentFragment target, View source) {
    super(target, source);

    this.target = target;

    // The lookup throws when that view is missing or not a ViewFlipper.
    target.blockoutScreenViewFlipper = Utils.findRequiredViewAsType(source, R.id.blockout_screen_view_flipper, "field 'blockoutScreenViewFlipper'", ViewFlipper.class);
  }
}
