/*
 * Assigns the blockout list fragment's six view fields from views found by id in its inflated
 * layout, after the parent binding has handled the inherited fields, and sets them back to null on
 * unbind before the parent releases its own fields.
 */
package com.elrinix.planningcenteronline.people.profile.blockoutdates;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment_ViewBinding;

public class BlockoutDatesFragment_ViewBinding extends PlanningCenterOnlineBaseFragment_ViewBinding {
  private BlockoutDatesFragment target;

  public BlockoutDatesFragment_ViewBinding(BlockoutDatesFragment target, View source) {
    super(target, source);

    this.target = target;

    // findRequiredView and findRequiredViewAsType throw with the quoted field name when an id is
    // missing, so each of these ids must exist in the layout passed to ButterKnife.bind.
    target.blockoutListSection = Utils.findRequiredView(source, R.id.blockout_list_section, "field 'blockoutListSection'");
    target.blockoutDatesRecyclerView = Utils.findRequiredViewAsType(source, android.R.id.list, "field 'blockoutDatesRecyclerView'", RecyclerView.class);
    target.addBlockoutButton = Utils.findRequiredView(source, R.id.add_blockout_button, "field 'addBlockoutButton'");
    target.emptyView = Utils.findRequiredView(source, android.R.id.empty, "field 'emptyView'");
    target.emptyText = Utils.findRequiredViewAsType(source, R.id.empty_text, "field 'emptyText'", TextView.class);
    target.blockOutDatesButton = Utils.findRequiredView(source, R.id.block_out_dates_button, "field 'blockOutDatesButton'");
  }

  @Override
  public void unbind() {
    BlockoutDatesFragment target = this.target;
    // Clearing target first makes a second unbind throw; fields are nulled before super.unbind so
    // the parent's fields are released last.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.blockoutListSection = null;
    target.blockoutDatesRecyclerView = null;
    target.addBlockoutButton = null;
    target.emptyView = null;
    target.emptyText = null;
    target.blockOutDatesButton = null;

    super.unbind();
  }
}
