/*
 * Contract giving items an id, a comparison id and a content-equality check.
 */
package com.elrinix.pco.models;

public interface ComparableModel<T> {

   int getItemId();

   int getCompareId();

   boolean isContentEqual(T otherItem);
}
