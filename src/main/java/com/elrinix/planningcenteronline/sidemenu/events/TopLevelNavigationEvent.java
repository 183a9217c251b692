/*
 * Immutable event that pairs a navigation id with a flag saying whether the navigation should be
 * added to the back stack.
 */
package com.elrinix.planningcenteronline.sidemenu.events;

public class TopLevelNavigationEvent {

    public final int navigationId;

    public final boolean addToBackStack;

    public TopLevelNavigationEvent(int navigationId, boolean addToBackStack) {
        this.navigationId = navigationId;
        this.addToBackStack = addToBackStack;
    }

}
