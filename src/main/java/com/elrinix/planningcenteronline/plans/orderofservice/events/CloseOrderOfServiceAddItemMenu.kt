/*
 * Stateless event whose toString returns its class name with empty parentheses.
 */
package com.elrinix.planningcenteronline.plans.orderofservice.events

class CloseOrderOfServiceAddItemMenu {

    override fun toString(): String {
        return "CloseOrderOfServiceAddItemMenu()"
    }
}
