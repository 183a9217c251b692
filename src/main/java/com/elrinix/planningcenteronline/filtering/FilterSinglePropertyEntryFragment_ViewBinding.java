/*
 * Wires the two annotated views of FilterSinglePropertyEntryFragment: the constructor finds the
 * property_value EditText and the clear_value view in the given root and assigns them to the
 * fragment, and unbind nulls both references.
 */
package com.elrinix.planningcenteronline.filtering;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;

import com.elrinix.PlanningCenter.R;

import butterknife.internal.Utils;

public class FilterSinglePropertyEntryFragment_ViewBinding implements Unbinder {
  private FilterSinglePropertyEntryFragment target;

  public FilterSinglePropertyEntryFragment_ViewBinding(FilterSinglePropertyEntryFragment target,
      View source) {
    this.target = target;

    target.propertyValue = Utils.findRequiredViewAsType(source, R.id.property_value, "field 'propertyValue'", EditText.class);
    target.clearValue = Utils.findRequiredView(source, R.id.clear_value, "field 'clearValue'");
  }

  @Override
  public void unbind() {
    FilterSinglePropertyEntryFragment target = this.target;
    // A second unbind call fails fast because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.propertyValue = null;
    target.clearValue = null;
  }
}
