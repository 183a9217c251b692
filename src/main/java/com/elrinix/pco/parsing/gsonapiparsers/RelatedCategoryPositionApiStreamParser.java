/*
 * Binds the CategoryPosition model and its CategoryPositions container to the shared API stream
 * parser without any attribute handling of its own.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.organization.CategoryPosition;
import com.elrinix.pco.models.organization.CategoryPositions;

public class RelatedCategoryPositionApiStreamParser extends BaseApiStreamParser<CategoryPosition, CategoryPositions> {

    public RelatedCategoryPositionApiStreamParser() {
        super(
                CategoryPosition.class,
                CategoryPositions.class);
    }
}
