/*
 * Full-screen viewer for a profile picture whose URL arrives in the "profile_picture_url" extra;
 * it sets up the toolbar and status bar color and hands the URL to a viewer fragment.
 */
package com.elrinix.planningcenteronline.people.profile;

import android.content.Intent;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.utils.AndroidRuntimeUtils;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineBaseNonMenuActivity;

public class ProfilePictureViewerActivity extends PlanningCenterOnlineBaseNonMenuActivity {

  @Override
  protected void setUpContent(Bundle bundle) {
    Intent intent = getIntent();
    String profilePictureUrl = intent.getStringExtra("profile_picture_url");

    setContentView(R.layout.main_content_viewer_background);
    setUpToolbar();
    setToolbarTitle("Image");

    // setStatusBarColor exists only from Lollipop on, hence the check.
    if (AndroidRuntimeUtils.isLollipopOrLater()) {
      getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.content_viewer_status_bar_color));
    }

    // On recreation the fragment manager restores the viewer, so adding it again would stack a
    // duplicate.
    if (bundle == null) {
      ProfilePictureViewerFragment fragment = ProfilePictureViewerFragment.newInstance(profilePictureUrl);
      getSupportFragmentManager().beginTransaction()
        .add(R.id.main_container, fragment, ProfilePictureViewerFragment.TAG)
        .commit();
    }
  }


}
