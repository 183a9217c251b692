/*
 * Binds the fragment's two BPM EditText fields by view id and clears them again on unbind.
 * findRequiredViewAsType fails if a view is missing or is not an EditText.
 */
package com.elrinix.planningcenteronline.songs.filtering;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elrinix.PlanningCenter.R;

public class SongsFilterBpmPropertyFragment_ViewBinding implements Unbinder {
  private SongsFilterBpmPropertyFragment target;

  public SongsFilterBpmPropertyFragment_ViewBinding(SongsFilterBpmPropertyFragment target,
      View source) {
    this.target = target;

    target.bpmMinEditText = Utils.findRequiredViewAsType(source, R.id.bpm_min, "field 'bpmMinEditText'", EditText.class);
    target.bpmMaxEditText = Utils.findRequiredViewAsType(source, R.id.bpm_max, "field 'bpmMaxEditText'", EditText.class);
  }

  @Override
  public void unbind() {
    SongsFilterBpmPropertyFragment target = this.target;
    // A second unbind throws, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bpmMinEditText = null;
    target.bpmMaxEditText = null;
  }
}
