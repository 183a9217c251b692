/*
 * Pairs a notifiable preference with its optional delivery preference, together with the app id
 * and notifiable key it belongs to. The settings list adapter shows each pairing as one row. The
 * object is read-only: its getters return the constructor values, and isDeliveryEnabled derives
 * the state shown on the switch.
 */
package com.elrinix.planningcenteronline.settings

import com.elrinix.pco.models.people.DeliveryPreference
import com.elrinix.pco.models.people.NotifiablePreference

/**
 * Only deliveryPreference may be null; the other three values are required.
 */
class DeliveryPreferenceOption(private val notifiablePreference: NotifiablePreference,
                               private val deliveryPreference: DeliveryPreference?,
                               private val appId: String,
                               private val notifiableKey: String) {

    fun getAppId(): String {
        return appId
    }

    fun getNotifiableKey(): String {
        return notifiableKey
    }

    fun getNotifiablePreference(): NotifiablePreference {
        return notifiablePreference
    }

    // Delivery counts as enabled when no preference is set
    fun isDeliveryEnabled(): Boolean {
        return deliveryPreference?.isEnabled() ?: true
    }

    override fun toString(): String {
        return "DeliveryPreferenceOption(notifiablePreference=$notifiablePreference, deliveryPreference=$deliveryPreference, appId='$appId', notifiableKey='$notifiableKey')"
    }
}
