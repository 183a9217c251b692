/*
 * Lets a model report and change whether it is the primary entry.
 */
package com.elrinix.pco.models.people;

public interface PrimaryAware {

    boolean isPrimary();

    void setPrimary(boolean primary);

}
