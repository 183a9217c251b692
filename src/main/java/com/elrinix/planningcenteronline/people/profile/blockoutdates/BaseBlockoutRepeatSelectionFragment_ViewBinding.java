/*
 * Binds and releases the repeat dialog's list: the constructor looks up android.R.id.list in
 * source as a ListView and stores it on the target, and unbind clears both that field and the
 * target reference.
 */
package com.elrinix.planningcenteronline.people.profile.blockoutdates;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

public class BaseBlockoutRepeatSelectionFragment_ViewBinding implements Unbinder {
  private BaseBlockoutRepeatSelectionFragment target;

  public BaseBlockoutRepeatSelectionFragment_ViewBinding(BaseBlockoutRepeatSelectionFragment target,
      View source) {
    this.target = target;

    target.selectionsListView = Utils.findRequiredViewAsType(source, android.R.id.list, "field 'selectionsListView'", ListView.class);
  }

  @Override
  public void unbind() {
    BaseBlockoutRepeatSelectionFragment target = this.target;
    // The target is nulled on the first unbind, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the field drops the fragment's reference to the old ListView.
    target.selectionsListView = null;
  }
}
