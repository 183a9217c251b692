/*
 * A typed `BaseModelContainer` holding `TagGroup` items. It declares no members of its own.
 */
package com.elrinix.pco.models.properties;

import com.elrinix.pco.models.BaseModelContainer;

public class TagGroups extends BaseModelContainer<TagGroup> {}
