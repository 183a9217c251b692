/*
 * An immutable event that carries one notification Bundle in a final field. The constructor sets
 * it, and toString renders the Bundle's own string form.
 */
package com.elrinix.planningcenteronline.pushnotifications.events;

import android.os.Bundle;

public class SchedulingRequestNotificationEvent {

    public final Bundle bundle;

    public SchedulingRequestNotificationEvent(Bundle bundle) {
        this.bundle = bundle;
    }

    @Override
    public String toString() {
        return "SchedulingRequestNotificationEvent{" +
                "bundle=" + bundle +
                '}';
    }
}
