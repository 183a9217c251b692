/*
 * An immutable message holding one View reference, stored as given and included in toString.
 */
package com.elrinix.planningcenteronline.plans.events;

import android.view.View;

public class ShowOpenInAppMenuEvent
{
    public final View anchorView;

    public ShowOpenInAppMenuEvent(View anchorView) {
        this.anchorView = anchorView;
    }

    public String toString() {
        return "ShowOpenInAppMenuEvent{" +
                "anchorView=" + anchorView +
                '}';
    }
}
