/*
 * Lets an editing fragment report unsaved edits to its hosting activity.
 */
package com.elrinix.planningcenteronline.people;

public interface PersonDataDetailAware {
    boolean hasUnsavedChanges();
}
