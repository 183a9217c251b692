/*
 * Writes the current arrangement or plan id off the calling thread. Each method wraps the matching
 * data helper setter in a Runnable and hands it to the executor from diskIO(), so the caller
 * returns before the write happens.
 */
package com.elrinix.metronome.repositories;

import android.content.Context;

import com.elrinix.metronome.persistence.currentvalues.MetronomeCurrentValuesDataHelper;
import com.elrinix.pco.ExecutorProvider;

public class MetronomeRepositoryImpl implements MetronomeRepository {

    private final ExecutorProvider executorProvider;

    public MetronomeRepositoryImpl(ExecutorProvider executorProvider) {
        this.executorProvider = executorProvider;
    }

    @Override
    public void updateCurrentArrangement(final int id, final MetronomeCurrentValuesDataHelper dataHelper, final Context context) {
        // Nothing reports completion, so a read made right after this call may still see the old
        // id.
        executorProvider.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                // The parameters are final so that this anonymous Runnable can capture them.
                dataHelper.setCurrentArrangementId(id, context);
            }
        });
    }

    @Override
    public void updateCurrentPlan(final int id, final MetronomeCurrentValuesDataHelper dataHelper, final Context context) {
        executorProvider.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                dataHelper.setCurrentPlanId(id, context);
            }
        });
    }
}
