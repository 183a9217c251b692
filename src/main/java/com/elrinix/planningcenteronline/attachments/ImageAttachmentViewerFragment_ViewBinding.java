/*
 * Binds the fragment's image view and loading indicator from the inflated view after the base
 * class binding runs. Both views are required, so a layout missing either id fails at bind time
 * with the field name in the message.
 */
package com.elrinix.planningcenteronline.attachments;

import android.view.View;
import android.widget.ImageView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment_ViewBinding;

import butterknife.internal.Utils;

public class ImageAttachmentViewerFragment_ViewBinding extends PlanningCenterOnlineBaseFragment_ViewBinding {
  private ImageAttachmentViewerFragment target;

  public ImageAttachmentViewerFragment_ViewBinding(ImageAttachmentViewerFragment target, View source) {
    super(target, source);

    this.target = target;

    target.imageView = Utils.findRequiredViewAsType(source, R.id.image_view, "field 'imageView'", ImageView.class);
    target.loadingIndicator = Utils.findRequiredView(source, R.id.loading_indicator, "field 'loadingIndicator'");
  }
}
