/*
 * Lets a container handle a close event and return an int result.
 */
package com.elrinix.planningcenteronline.songs;

import com.elrinix.planningcenteronline.songs.events.CloseSongDetailContainerEvent;

public interface SongDetailContainerController {

    int handleCloseEvent(CloseSongDetailContainerEvent event);
}
