/*
 * Immutable holder for two custom-field lists, one for the song and one for the arrangement. They
 * are kept as separate public final fields so a receiver can process each level on its own.
 */
package com.elrinix.planningcenteronline.songs.events;

import com.elrinix.pco.models.properties.CustomField;

import java.util.ArrayList;

public class SaveAssignedCustomProperties {

    public final ArrayList<CustomField> songCustomFields;
    /**
     * Both lists are stored exactly as passed, by reference, with no copy or null check.
     */
    public final ArrayList<CustomField> arrangementCustomFields;

    public SaveAssignedCustomProperties(ArrayList<CustomField> songCustomFields, ArrayList<CustomField> arrangementCustomFields) {
        this.songCustomFields = songCustomFields;
        this.arrangementCustomFields = arrangementCustomFields;
    }

    @Override
    public String toString() {
        return "SaveAssignedCustomProperties{" +
                "songCustomFields=" + songCustomFields +
                ", arrangementCustomFields=" + arrangementCustomFields +
                '}';
    }
}
