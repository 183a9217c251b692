/*
 * A typed `BaseModelContainer` holding `TagAssignment` items. It declares no members of its own.
 */
package com.elrinix.pco.models.properties;

import com.elrinix.pco.models.BaseModelContainer;

public class TagAssignments extends BaseModelContainer<TagAssignment> {}
