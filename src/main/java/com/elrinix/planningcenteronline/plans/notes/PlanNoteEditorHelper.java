/*
 * Copies and compares the editable parts of a plan note, namely its category id, category name and
 * note text, so an editor can tell whether anything was changed.
 */
package com.elrinix.planningcenteronline.plans.notes;

import android.text.TextUtils;

import com.elrinix.pco.models.plans.PlanNote;

public class PlanNoteEditorHelper {

    /**
     * Only these three fields are copied; the note's own id and plan id are not, so the copy is
     * meant for comparison only.
     */
    public static PlanNote copy(PlanNote plan) {
        PlanNote copy = new PlanNote();
        copy.setCategoryName(plan.getCategoryName());
        copy.setCategoryId(plan.getCategoryId());
        copy.setNote(plan.getNote());
        return copy;
    }

    private static boolean categoryIdEquals(PlanNote p1, PlanNote p2) {
        return p1.getCategoryId() == p2.getCategoryId();
    }

    private static boolean categoryNameEquals(PlanNote p1, PlanNote p2) {
        // TextUtils.equals treats two nulls as equal, while null and any non-null text differ.
        return TextUtils.equals(p1.getCategoryName(), p2.getCategoryName());
    }

    private static boolean noteEquals(PlanNote p1, PlanNote p2) {
        return TextUtils.equals(p1.getNote(), p2.getNote());
    }

    public static boolean isSameContent(PlanNote p1, PlanNote p2) {
        return categoryNameEquals(p1, p2) && categoryIdEquals(p1, p2) && noteEquals(p1, p2);
    }

}
