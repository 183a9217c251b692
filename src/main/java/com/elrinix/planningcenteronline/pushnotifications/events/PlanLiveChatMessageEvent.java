/*
 * An immutable event that wraps one notification Bundle in a final field. The field is set by the
 * constructor and toString prints it.
 */
package com.elrinix.planningcenteronline.pushnotifications.events;

import android.os.Bundle;

public class PlanLiveChatMessageEvent {


    public final Bundle bundle;

    public PlanLiveChatMessageEvent(Bundle bundle) {
        this.bundle = bundle;
    }

    @Override
    public String toString() {
        return "PlanLiveChatMessageEvent{" +
                "bundle=" + bundle +
                '}';
    }
}
