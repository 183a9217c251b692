/*
 * Assigns the base fragment's editingBlocker field from the layout after the parent binding runs.
 */
package com.elrinix.planningcenteronline.people.profile.blockoutdates;

import android.view.View;

import butterknife.internal.Utils;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment_ViewBinding;

public class BlockoutFragmentBase_ViewBinding extends PlanningCenterOnlineBaseFragment_ViewBinding {
  private BlockoutFragmentBase target;

  public BlockoutFragmentBase_ViewBinding(BlockoutFragmentBase target, View source) {
    super(target, source);

    this.target = target;

    // Throws if the layout has no editing_blocker view, so every subclass layout must include one.
    target.editingBlocker = Utils.findRequiredView(source, R.id.editing_blocker, "field 'editingBlocker'");
  }
}
