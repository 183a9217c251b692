/*
 * Returns a single cursor over a plan's times for several plan types by merging one query cursor
 * per type, in planTypes order. The merged cursor is counted before it is returned, so the queries
 * run on the background thread. It is watched by the loader's force-load observer, so a content
 * change reloads it.
 */
package com.elrinix.pco.content.plans.loaders;

import android.content.Context;
import android.database.Cursor;
import android.database.MergeCursor;

import com.elrinix.pco.content.plans.PlanTimesDataHelper;

import java.util.List;

import androidx.loader.content.CursorLoader;

public class PlanTimesCombinedLoader extends CursorLoader {

    private int planId;
    private PlanTimesDataHelper timesDataHelper;
    private List<String> planTypes;
    /**
     * One observer instance is kept for the loader's lifetime and registered on each merged cursor
     * that the loader produces.
     */
    final ForceLoadContentObserver observer = new ForceLoadContentObserver();

    public PlanTimesCombinedLoader(
            Context context, int planId, List<String> planTypes, PlanTimesDataHelper timesDataHelper) {

        super(context);
        this.planId = planId;
        this.timesDataHelper = timesDataHelper;
        this.planTypes = planTypes;
    }

    @Override
    public Cursor loadInBackground() {
        Cursor[] planTimesCursors = new Cursor[planTypes.size()];
        int idx=0;
        for (String planType : planTypes) {
            planTimesCursors[idx] = timesDataHelper.getPlanTimesCursor(
                    planId, planType, getContext());
            idx++;
        }
        MergeCursor mc = new MergeCursor(planTimesCursors);
        // Run query, get count, register content observer
        mc.getCount();
        mc.registerContentObserver(observer);


        return mc;
    }
}
