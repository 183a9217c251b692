package com.elrinix.metronome.persistence.currentvalues;

import android.content.Context;
import android.net.Uri;

import com.elrinix.pco.content.PCOContentProvider;

/**
 * The metronome's current plan and arrangement ids; -1 means unset. Every change is announced on
 * its uri, so live data built on these values reloads.
 */
public interface MetronomeCurrentValuesDataHelper {

    /**
     * Parent of the two uris below; observed with descendants, it hears both.
     */
    Uri CONTENT_URI = Uri.parse("content://"
            + PCOContentProvider.AUTHORITY + "/" + "com.elrinix.metronome" + ".persistence" + "/current_values");

    Uri CURRENT_PLAN_URI = Uri.withAppendedPath(CONTENT_URI, "current_plan");

    Uri CURRENT_ARRANGEMENT_URI = Uri.withAppendedPath(CONTENT_URI, "current_arrangement");

    void setCurrentPlanId(int planId, Context context);

    int getCurrentPlanId(Context context);

    void setCurrentArrangementId(int arrangementId, Context context);

    int getCurrentArrangementId(Context context);
}
