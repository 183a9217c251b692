/*
 * Stateless event class; an instance carries nothing but its type.
 */
package com.elrinix.planningcenteronline.plans.events

class InitiatePlanPrintingEvent
