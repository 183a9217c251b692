/*
 * Field-less event type whose toString returns a fixed label.
 */
package com.elrinix.planningcenteronline.events;

public class ShowMediaPlayerEvent {
    @Override
    public String toString() {
        return "ShowMediaPlayerEvent{}";
    }
}
