package com.elrinix.planningcenteronline.plans.times;

import android.text.TextUtils;

import com.elrinix.pco.models.plans.PlanTime;

/**
 * Change detection for the plan time editor. Only the fields the editor changes on the plan time
 * itself are compared: name, start, end and time type. Team edits are tracked by the editor.
 */
public class PlanTimeEditorHelper {

    /**
     * The copy gets the plan time's scalar fields, so it can serve as the unchanged baseline.
     */
    public static PlanTime copyPlanTime(PlanTime planTime) {
        PlanTime copy = new PlanTime();
        copy.copyFrom(planTime);
        return copy;
    }

    /**
     * TextUtils.equals treats two nulls as equal. A null plan time equals only another null.
     */
    public static boolean arePlanTimesEqual(PlanTime p1, PlanTime p2) {
        if (p1 == null || p2 == null) {
            return p1 == p2;
        }
        return TextUtils.equals(p1.getName(), p2.getName())
                && TextUtils.equals(p1.getStartsAt(), p2.getStartsAt())
                && TextUtils.equals(p1.getEndsAt(), p2.getEndsAt())
                && TextUtils.equals(p1.getTimeType(), p2.getTimeType());
    }
}
