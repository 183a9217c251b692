/*
 * Marker event with no data; toString prints only the class name.
 */
package com.elrinix.planningcenteronline.media.events;

public class CloseMediaContainerEvent {

    @Override
    public String toString() {
        return "CloseMediaContainerEvent{" +
                '}';
    }
}
