/*
 * A typed `BaseModelContainer` holding `Tag` items. It declares no members of its own.
 */
package com.elrinix.pco.models.properties;

import com.elrinix.pco.models.BaseModelContainer;

public class Tags extends BaseModelContainer<Tag> {}
