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

import v3.a_2;

/**
 * Writes every bound view field of ProfileSummaryFragment directly, so each field name here must
 * match a field declared on that fragment.
 */
public class ProfileSummaryFragment_ViewBinding extends PlanningCenterOnlineBaseFragment_ViewBinding {
  private ProfileSummaryFragment target;

  public ProfileSummaryFragment_ViewBinding(ProfileSummaryFragment target, View source) {
    super(target, source);

    this.target = target;

    // Fields declared with a widget type are passed a class argument. Plain View fields, such as
    // teamsAndTagsSection, are assigned without one.
    target.appBarLayout = a_2.d(source, R.id.app_bar, "field 'appBarLayout'", AppBarLayout.class);
    target.name = a_2.d(source, R.id.person_name, "field 'name'", TextView.class);
    target.headerMaxPermissions = a_2.d(source, R.id.person_max_permissions, "field 'headerMaxPermissions'", TextView.class);
    target.teamsAndTagsSection = a_2.c(source, R.id.teams_and_tags_section, "field 'teamsAndTagsSection'");
    target.teamsButton = a_2.d(source, R.id.teams_button, "field 'teamsButton'", Button.class);
    target.tagsButton = a_2.d(source, R.id.tags_button, "field 'tagsButton'", Button.class);
    target.extraPaddingLeft = a_2.c(source, R.id.extra_padding_left, "field 'extraPaddingLeft'");
    target.extraPaddingRight = a_2.c(source, R.id.extra_padding_right, "field 'extraPaddingRight'");
    target.profileTabLayout = a_2.d(source, R.id.profile_tabs, "field 'profileTabLayout'", TabLayout.class);
    target.profileViewPager = a_2.d(source, R.id.profile_viewpager, "field 'profileViewPager'", LockableViewPager.class);
    // The thumbnail section and the thumbnail image are bound separately so each can be shown or
    // hidden on its own.
    target.personThumbnailSection = a_2.c(source, R.id.person_photo_thumbnail_section, "field 'personThumbnailSection'");
    target.personThumbnail = a_2.d(source, R.id.person_photo_thumbnail, "field 'personThumbnail'", ImageView.class);
    target.updatingPersonPhotoProgress = a_2.c(source, R.id.updating_person_photo_progress, "field 'updatingPersonPhotoProgress'");
    target.contactButtonsSection = a_2.c(source, R.id.contact_buttons_section, "field 'contactButtonsSection'");
    target.emailButton = a_2.d(source, R.id.profile_email_button, "field 'emailButton'", ImageView.class);
    target.smsButton = a_2.d(source, R.id.profile_sms_button, "field 'smsButton'", ImageView.class);
    target.phoneButton = a_2.d(source, R.id.profile_phone_button, "field 'phoneButton'", ImageView.class);
    target.primaryContactInfoSection = a_2.c(source, R.id.primary_contact_info_section, "field 'primaryContactInfoSection'");
    target.primaryEmailAddressText = a_2.d(source, R.id.primary_email_address, "field 'primaryEmailAddressText'", TextView.class);
    target.primaryPhoneNumberText = a_2.d(source, R.id.primary_phone_number, "field 'primaryPhoneNumberText'", TextView.class);
    target.profileSummaryFooterSection = a_2.c(source, R.id.profile_summary_footer_section, "field 'profileSummaryFooterSection'");
    // helpButton and settingsButton get no class argument, unlike teamsButton and tagsButton, so
    // they are held as plain Views.
    target.helpButton = a_2.c(source, R.id.help_button, "field 'helpButton'");
    target.settingsButton = a_2.c(source, R.id.settings_button, "field 'settingsButton'");
  }
}
