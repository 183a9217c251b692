/*
 * Callback pair marking when an item order change starts and finishes.
 */
package com.elrinix.planningcenteronline.plans.orderofservice;

public interface OrderOfServiceItemOrderChangeListener {

    void onOrderChangeStarted();

    void onOrderChangeFinished();

}
