/*
 * Dialog fragment base that owns one ScopedBus per instance, pausing it in onPause and resuming it
 * in onResume, so subclasses reach the bus through getBus while it follows the fragment's visible
 * lifetime.
 */
package com.elrinix.metronome.fragments;

import com.elrinix.pco.bus.ScopedBus;

public class BusAwareDialogFragment extends BaseDialogFragment{
    private final ScopedBus scopedBus = new ScopedBus();
    protected ScopedBus getBus() {
        return scopedBus;
    }
    @Override
    public void onPause(){
        super.onPause();
        scopedBus.pause();
    }
    @Override
    public void onResume(){
        super.onResume();
        scopedBus.resume();
    }
}
