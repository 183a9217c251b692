/*
 * Event object with no data; its type alone carries the message, and toString returns its class
 * name.
 */
package com.elrinix.planningcenteronline.sidemenu.events;

public class CloseSideMenuEvent {

    public CloseSideMenuEvent() {}

    @Override
    public String toString() {
        return "CloseSideMenuEvent []";
    }
}
