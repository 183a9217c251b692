/*
 * Fragment base that owns one ScopedBus per instance, paused in onPause and resumed in onResume.
 * It calls the onFirstCreate hook from onCreate only when there is no saved state, so subclasses
 * can run one-time setup that is skipped after the fragment is recreated from a saved instance.
 */
package com.elrinix.metronome.fragments;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.elrinix.pco.bus.ScopedBus;

public class BusAwareFragment extends Fragment{
    protected void onFirstCreate(){ }

    private final ScopedBus scopedBus = new ScopedBus();
    protected ScopedBus getBus() {
        return scopedBus;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        if(savedInstanceState == null){
            onFirstCreate();
        }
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
