/*
 * Binds the two views MediaFragment declares with @BindView, finding each by ID in the source view
 * after the base class bindings.
 */
package com.elrinix.planningcenteronline.media;

import android.view.View;
import android.widget.ListView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment_ViewBinding;

import butterknife.internal.Utils;

public class MediaFragment_ViewBinding extends PlanningCenterOnlineBaseFragment_ViewBinding {
  private MediaFragment target;

  public MediaFragment_ViewBinding(MediaFragment target, View source) {
    super(target, source);

    this.target = target;

    // Required lookups throw IllegalStateException when the ID is missing from the layout.
    target.mediaDetailList = Utils.findRequiredViewAsType(source, R.id.media_detail_list, "field 'mediaDetailList'", ListView.class);
    target.addFileSectionContainer = Utils.findRequiredView(source, R.id.add_file_section_container, "field 'addFileSectionContainer'");
  }
}
