/*
 * Parses AttachmentType items with the inherited base behaviour only, adding no attribute handlers
 * of its own.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.AttachmentType;
import com.elrinix.pco.models.AttachmentTypes;

public class AttachmentTypeApiStreamParser extends BaseApiStreamParser<AttachmentType, AttachmentTypes> {

    public AttachmentTypeApiStreamParser() {
        super(AttachmentType.class, AttachmentTypes.class);
    }

}
