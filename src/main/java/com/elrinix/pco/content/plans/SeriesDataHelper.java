package com.elrinix.pco.content.plans;

import android.content.ContentProviderOperation;
import android.content.Context;

import com.elrinix.pco.models.plans.Series;

import java.util.ArrayList;

public interface SeriesDataHelper {

    Series getSeries(int seriesId, Context context);

    /**
     * Appends to ops rather than writing, so series changes can go in the same batch as plan
     * operations.
     */
    void addSeriesOperations(Series series, ArrayList<ContentProviderOperation> ops, Context context);

}
