/*
 * Supplies NativeMetronomeService as the concrete service class to start or bind.
 */
package com.elrinix.metronome;

import com.elrinix.metronome.nativemetronome.NativeMetronomeService;

public class MetronomeServiceClassFactory {

    public static Class<?> getServiceClass() {
        return NativeMetronomeService.class;
    }
}
