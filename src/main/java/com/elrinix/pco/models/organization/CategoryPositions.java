/*
 * Typed container of CategoryPosition models, adding nothing to BaseModelContainer.
 */
package com.elrinix.pco.models.organization;

import com.elrinix.pco.models.BaseModelContainer;

public class CategoryPositions extends BaseModelContainer<CategoryPosition> {

}
