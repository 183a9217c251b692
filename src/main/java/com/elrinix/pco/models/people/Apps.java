/*
 * Typed container of App models built on BaseModelContainer.
 */
package com.elrinix.pco.models.people;

import com.elrinix.pco.models.BaseModelContainer;

public class Apps extends BaseModelContainer<App> {
}
