/*
 * Copies an arrangement and compares two arrangements field by field, so a working copy can be
 * checked against the values it started from.
 */
package com.elrinix.planningcenteronline.songs;

import android.text.TextUtils;

import com.elrinix.pco.models.songs.Arrangement;

public class ArrangementEditorHelper {

    /**
     * The new object is filled through Arrangement.copyFrom, so how deep the copy goes depends on
     * that method.
     */
    public static Arrangement copyArrangement(Arrangement arrangement) {
        Arrangement copy = new Arrangement();
        copy.copyFrom(arrangement);
        return copy;
    }


    private static boolean isBpmEqual(Arrangement arrangement1, Arrangement arrangement2) {
        return arrangement1.getBpm() == arrangement2.getBpm();
    }

    private static boolean isLengthEqual(Arrangement arrangement1, Arrangement arrangement2) {
        return arrangement1.getLength() == arrangement2.getLength();
    }

    private static boolean isMeterEqual(Arrangement arrangement1, Arrangement arrangement2) {
        return TextUtils.equals(arrangement1.getMeter(), arrangement2.getMeter());
    }

    private static boolean isNameEqual(Arrangement arrangement1, Arrangement arrangement2) {
        return TextUtils.equals(arrangement1.getName(), arrangement2.getName());
    }

    private static boolean isNotesEqual(Arrangement arrangement1, Arrangement arrangement2) {
        return TextUtils.equals(arrangement1.getNotes(), arrangement2.getNotes());
    }

    /**
     * Only name, length, bpm, meter and notes are compared; any other field is ignored. The text
     * fields use TextUtils.equals, so two nulls match but null never matches an empty string,
     * while bpm and length compare with ==.
     */
    public static boolean areArrangementsEqual(Arrangement arrangement1, Arrangement arrangement2) {
        return isNameEqual(arrangement1,arrangement2) && isLengthEqual(arrangement1,arrangement2) &&
                isBpmEqual(arrangement1,arrangement2) && isMeterEqual(arrangement1,arrangement2) &&
                isNotesEqual(arrangement1,arrangement2);
    }
}
