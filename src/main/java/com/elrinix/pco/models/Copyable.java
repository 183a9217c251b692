/*
 * Contract for models that overwrite their state from another item.
 */
package com.elrinix.pco.models;

public interface Copyable<T extends JsonApiDotOrgAware> {
    void copyFrom(T item);
}
