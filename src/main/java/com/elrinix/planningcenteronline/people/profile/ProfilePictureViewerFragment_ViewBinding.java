/*
 * Assigns ProfilePictureViewerFragment's two view fields from a given view tree. The base binding
 * fills the inherited fields first, then image_view and loading_indicator are looked up in source
 * and stored on the target.
 */
package com.elrinix.planningcenteronline.people.profile;

import android.view.View;
import android.widget.ImageView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment_ViewBinding;

import butterknife.internal.Utils;

public class ProfilePictureViewerFragment_ViewBinding extends PlanningCenterOnlineBaseFragment_ViewBinding {
  private ProfilePictureViewerFragment target;

  public ProfilePictureViewerFragment_ViewBinding(ProfilePictureViewerFragment target, View source) {
    super(target, source);

    this.target = target;

    // Butterknife's findRequiredViewAsType throws when the id is missing or the view is not an
    // ImageView; the quoted field name appears in that error.
    target.imageView = Utils.findRequiredViewAsType(source, R.id.image_view, "field 'imageView'", ImageView.class);
    target.loadingIndicator = Utils.findRequiredView(source, R.id.loading_indicator, "field 'loadingIndicator'");
  }
}
