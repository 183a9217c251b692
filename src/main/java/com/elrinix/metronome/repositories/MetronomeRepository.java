/*
 * Declares the two writes a repository offers: storing the current arrangement id and storing the
 * current plan id.
 */
package com.elrinix.metronome.repositories;

import android.content.Context;

import com.elrinix.metronome.persistence.currentvalues.MetronomeCurrentValuesDataHelper;

public interface MetronomeRepository {
    void updateCurrentArrangement(int id, MetronomeCurrentValuesDataHelper dataHelper, Context context);
    void updateCurrentPlan(int id, MetronomeCurrentValuesDataHelper dataHelper, Context context);
}
