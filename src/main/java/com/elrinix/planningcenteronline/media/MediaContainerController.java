/*
 * Contract for closing a media container in response to a CloseMediaContainerEvent, returning an
 * int.
 */
package com.elrinix.planningcenteronline.media;

import com.elrinix.planningcenteronline.media.events.CloseMediaContainerEvent;

public interface MediaContainerController {
    int onCloseMediaContainer(CloseMediaContainerEvent event);
}
