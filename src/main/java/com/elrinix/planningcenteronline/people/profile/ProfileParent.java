/*
 * Implemented by hosts of profile screens to react when the profile's navigation control is
 * clicked.
 */
package com.elrinix.planningcenteronline.people.profile;

import com.elrinix.planningcenteronline.people.profile.events.ProfileNavigationClickedEvent;

public interface ProfileParent {
  void onProfileNavigationClicked(ProfileNavigationClickedEvent profileNavigationClickedEvent);
}
