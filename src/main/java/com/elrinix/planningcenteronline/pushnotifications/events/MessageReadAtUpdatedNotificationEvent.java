/*
 * An immutable event holding a person id and a notification Bundle. Both fields are final and set
 * once by the constructor, and toString prints both of them.
 */
package com.elrinix.planningcenteronline.pushnotifications.events;

import android.os.Bundle;

public class MessageReadAtUpdatedNotificationEvent {


    public final int personId;
    public final Bundle bundle;

    public MessageReadAtUpdatedNotificationEvent(int personId, Bundle bundle) {
        this.personId = personId;
        this.bundle = bundle;
    }

    @Override
    public String toString() {
        return "MessageReadAtUpdatedNotificationEvent{" +
                "personId=" + personId +
                ", bundle=" + bundle +
                '}';
    }
}
