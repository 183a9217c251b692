/*
 * Implemented by profile hosts that can close themselves on a CloseProfileContainerEvent.
 */
package com.elrinix.planningcenteronline.people.profile;

import com.elrinix.planningcenteronline.people.profile.events.CloseProfileContainerEvent;

public interface ProfileContainerController {
	public int closeProfileContainer(CloseProfileContainerEvent event);
}
