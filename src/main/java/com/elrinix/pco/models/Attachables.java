/*
 * Named container type for Attachable items that declares no members of its own.
 */
package com.elrinix.pco.models;

public class Attachables extends BaseModelContainer<Attachable> {
}
