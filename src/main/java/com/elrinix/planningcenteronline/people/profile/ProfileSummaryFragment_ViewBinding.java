/*
 * Fills every view field of ProfileSummaryFragment from one inflated layout, covering the header,
 * the teams and tags buttons, the tabs and pager, the photo thumbnail with its upload progress,
 * the contact buttons and texts, and the footer buttons. The super call binds the base fragment's
 * fields first, then each field here is looked up by id in source. Every lookup is required, so a
 * layout missing any of these ids makes the constructor throw before the fragment can touch a
 * field. Typed lookups also check the view class, while plain lookups accept any View.
 */
package com.elrinix.planningcenteronline.people.profile;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment_ViewBinding;
import com.elrinix.planningcenteronline.views.LockableViewPager;

import butterknife.internal.Utils;

public class ProfileSummaryFragment_ViewBinding extends PlanningCenterOnlineBaseFragment_ViewBinding {
  private ProfileSummaryFragment target;

  public ProfileSummaryFragment_ViewBinding(ProfileSummaryFragment target, View source) {
    // Runs first so the inherited fields of the base fragment are bound before this class's own
    // fields.
    super(target, source);

    this.target = target;

    // Typed lookup: the view under app_bar must be an AppBarLayout, or Butterknife throws with the
    // quoted field name in the message.
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.app_bar, "field 'appBarLayout'", AppBarLayout.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.person_name, "field 'name'", TextView.class);
    target.headerMaxPermissions = Utils.findRequiredViewAsType(source, R.id.person_max_permissions, "field 'headerMaxPermissions'", TextView.class);
    // Untyped lookup: the field is a plain View, so only the id's presence is checked.
    target.teamsAndTagsSection = Utils.findRequiredView(source, R.id.teams_and_tags_section, "field 'teamsAndTagsSection'");
    target.teamsButton = Utils.findRequiredViewAsType(source, R.id.teams_button, "field 'teamsButton'", Button.class);
    target.tagsButton = Utils.findRequiredViewAsType(source, R.id.tags_button, "field 'tagsButton'", Button.class);
    target.extraPaddingLeft = Utils.findRequiredView(source, R.id.extra_padding_left, "field 'extraPaddingLeft'");
    target.extraPaddingRight = Utils.findRequiredView(source, R.id.extra_padding_right, "field 'extraPaddingRight'");
    target.profileTabLayout = Utils.findRequiredViewAsType(source, R.id.profile_tabs, "field 'profileTabLayout'", TabLayout.class);
    // The view under profile_viewpager must be a LockableViewPager itself; a plain ViewPager there
    // fails the type check.
    target.profileViewPager = Utils.findRequiredViewAsType(source, R.id.profile_viewpager, "field 'profileViewPager'", LockableViewPager.class);
    target.personThumbnailSection = Utils.findRequiredView(source, R.id.person_photo_thumbnail_section, "field 'personThumbnailSection'");
    target.personThumbnail = Utils.findRequiredViewAsType(source, R.id.person_photo_thumbnail, "field 'personThumbnail'", ImageView.class);
    // Only presence is checked here, so any view type in the layout under this id satisfies the
    // binding.
    target.updatingPersonPhotoProgress = Utils.findRequiredView(source, R.id.updating_person_photo_progress, "field 'updatingPersonPhotoProgress'");
    target.contactButtonsSection = Utils.findRequiredView(source, R.id.contact_buttons_section, "field 'contactButtonsSection'");
    target.emailButton = Utils.findRequiredViewAsType(source, R.id.profile_email_button, "field 'emailButton'", ImageView.class);
    target.smsButton = Utils.findRequiredViewAsType(source, R.id.profile_sms_button, "field 'smsButton'", ImageView.class);
    target.phoneButton = Utils.findRequiredViewAsType(source, R.id.profile_phone_button, "field 'phoneButton'", ImageView.class);
    target.primaryContactInfoSection = Utils.findRequiredView(source, R.id.primary_contact_info_section, "field 'primaryContactInfoSection'");
    target.primaryEmailAddressText = Utils.findRequiredViewAsType(source, R.id.primary_email_address, "field 'primaryEmailAddressText'", TextView.class);
    target.primaryPhoneNumberText = Utils.findRequiredViewAsType(source, R.id.primary_phone_number, "field 'primaryPhoneNumberText'", TextView.class);
    target.profileSummaryFooterSection = Utils.findRequiredView(source, R.id.profile_summary_footer_section, "field 'profileSummaryFooterSection'");
    // The help and settings fields are plain Views, so either can be any clickable view type in
    // the layout.
    target.helpButton = Utils.findRequiredView(source, R.id.help_button, "field 'helpButton'");
    target.settingsButton = Utils.findRequiredView(source, R.id.settings_button, "field 'settingsButton'");
  }
}
