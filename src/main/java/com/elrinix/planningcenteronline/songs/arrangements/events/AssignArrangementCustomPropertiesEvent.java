package com.elrinix.planningcenteronline.songs.arrangements.events;

import com.elrinix.pco.models.properties.CustomField;
import com.elrinix.pco.models.songs.Arrangement;

import java.util.ArrayList;

/**
 * Event from tapping one of an arrangement's tag fields: assign tags to the arrangement, starting
 * at the field with index customFieldIndex in customFields.
 */
public class AssignArrangementCustomPropertiesEvent {

    public final Arrangement arrangement;
    public final ArrayList<CustomField> customFields;
    public final int customFieldIndex;

    public AssignArrangementCustomPropertiesEvent(Arrangement arrangement, ArrayList<CustomField> customFields, int customFieldIndex) {
        this.arrangement = arrangement;
        this.customFields = customFields;
        this.customFieldIndex = customFieldIndex;
    }

    @Override
    public String toString() {
        return "AssignArrangementCustomPropertiesEvent [" +
                "arrangement=" + arrangement +
                ", customFields=" + customFields +
                ", customFieldIndex=" + customFieldIndex +
                ']';
    }
}
