/*
 * Empty event type that carries no data; its toString prints only the class name and empty braces.
 */
package com.elrinix.planningcenteronline.plans.templates.events;

public class InitiatePlanTemplateImportEvent {

    @Override
    public String toString() {
        return "InitiatePlanTemplateImportEvent{"  +
                '}';
    }
}
