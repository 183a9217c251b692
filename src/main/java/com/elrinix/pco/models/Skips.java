/*
 * Container of Skip items; it adds nothing to BaseModelContainer.
 */
package com.elrinix.pco.models;

public class Skips extends BaseModelContainer<Skip> {

}
