package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.properties.TagGroup;
import com.elrinix.pco.models.properties.TagGroups;

/**
 * Parses TagGroup objects so that the the singular TagGroup
 * goes into TagGroups
 */

public class RelatedTagGroupApiStreamParser extends BaseApiStreamParser<TagGroup, TagGroups> {

    /**
     * Registers no related parsers and overrides no hooks; only the base class handles TagGroup.
     */
    public RelatedTagGroupApiStreamParser() {
        super(TagGroup.class, TagGroups.class);
    }
}
