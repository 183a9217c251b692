/*
 * Pairs a notifiable preference with its optional delivery preference, an app id and a notifiable
 * key; the delivery options adapter reads isDeliveryEnabled to set each row's switch.
 */
package com.elrinix.planningcenteronline.settings.notifications.teamandschedule

import com.elrinix.pco.models.people.DeliveryPreference
import com.elrinix.pco.models.people.NotifiablePreference

class DeliveryPreferenceOption(
     val notifiablePreference: NotifiablePreference,
     private val deliveryPreference: DeliveryPreference?,
     val appId: String,
     val notifiableKey: String
) {

    // Assumes enabled if no preference to show
    val isDeliveryEnabled: Boolean
        get() = deliveryPreference?.isEnabled ?: true

    override fun toString(): String {
        return "DeliveryPreferenceOption(notifiablePreference=$notifiablePreference, deliveryPreference=$deliveryPreference, appId='$appId', notifiableKey='$notifiableKey')"
    }
}
