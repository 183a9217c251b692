/*
 * Connects the header dialog's view fields to views in its inflated layout and later releases
 * them. The constructor looks up each id in the source view and assigns the target's fields
 * directly, so those fields must not be private. unbind nulls the same fields so the fragment
 * stops holding the views.
 */
package com.elrinix.planningcenteronline.people.profile;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elrinix.PlanningCenter.R;

public class ProfileHeaderDialogFragment_ViewBinding implements Unbinder {
  private ProfileHeaderDialogFragment target;

  public ProfileHeaderDialogFragment_ViewBinding(ProfileHeaderDialogFragment target, View source) {
    this.target = target;

    // findRequiredView throws an exception naming the given field when the id is absent, so a
    // layout missing any of these ids fails at binding time rather than later.
    target.updatingPersonPhotoProgress = Utils.findRequiredView(source, R.id.updating_person_photo_progress, "field 'updatingPersonPhotoProgress'");
    // The AsType variants also check the view's class, here TextView or ImageView.
    target.name = Utils.findRequiredViewAsType(source, R.id.person_name, "field 'name'", TextView.class);
    target.headerMaxPermissions = Utils.findRequiredViewAsType(source, R.id.person_max_permissions, "field 'headerMaxPermissions'", TextView.class);
    target.teamsAndTagsSection = Utils.findRequiredView(source, R.id.teams_and_tags_section, "field 'teamsAndTagsSection'");
    target.personThumbnailSection = Utils.findRequiredView(source, R.id.person_photo_thumbnail_section, "field 'personThumbnailSection'");
    target.personThumbnail = Utils.findRequiredViewAsType(source, R.id.person_photo_thumbnail, "field 'personThumbnail'", ImageView.class);
    target.contactButtonsSection = Utils.findRequiredView(source, R.id.contact_buttons_section, "field 'contactButtonsSection'");
    target.emailButton = Utils.findRequiredViewAsType(source, R.id.profile_email_button, "field 'emailButton'", ImageView.class);
    target.smsButton = Utils.findRequiredViewAsType(source, R.id.profile_sms_button, "field 'smsButton'", ImageView.class);
    target.phoneButton = Utils.findRequiredViewAsType(source, R.id.profile_phone_button, "field 'phoneButton'", ImageView.class);
    target.primaryContactInfoSection = Utils.findRequiredView(source, R.id.primary_contact_info_section, "field 'primaryContactInfoSection'");
  }

  @Override
  public void unbind() {
    ProfileHeaderDialogFragment target = this.target;
    // Unbinding works only once: target is cleared first, so a second call throws instead of
    // silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.updatingPersonPhotoProgress = null;
    target.name = null;
    target.headerMaxPermissions = null;
    target.teamsAndTagsSection = null;
    target.personThumbnailSection = null;
    target.personThumbnail = null;
    target.contactButtonsSection = null;
    target.emailButton = null;
    target.smsButton = null;
    target.phoneButton = null;
    target.primaryContactInfoSection = null;
  }
}
