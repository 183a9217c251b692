/*
 * Looks up the video fragment's required views in an inflated layout and assigns them to its bound
 * fields, after the base binding has done its own work.
 */
package com.elrinix.planningcenteronline.attachments;

import android.view.View;
import android.widget.VideoView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment_ViewBinding;

import butterknife.internal.Utils;

public class VideoAttachmentViewerFragment_ViewBinding extends PlanningCenterOnlineBaseFragment_ViewBinding {
  private VideoAttachmentViewerFragment target;

  public VideoAttachmentViewerFragment_ViewBinding(VideoAttachmentViewerFragment target, View source) {
    super(target, source);

    this.target = target;

    // A required lookup fails with an exception that names the field when the layout lacks the id,
    // so a layout change surfaces immediately.
    target.videoView = Utils.findRequiredViewAsType(source, R.id.video_view, "field 'videoView'", VideoView.class);
    target.loadingIndicator = Utils.findRequiredView(source, R.id.loading_indicator, "field 'loadingIndicator'");
  }
}
