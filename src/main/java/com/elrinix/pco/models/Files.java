/*
 * Container type that holds a list of File items.
 */
package com.elrinix.pco.models;

public class Files extends BaseModelContainer<File> {
}
