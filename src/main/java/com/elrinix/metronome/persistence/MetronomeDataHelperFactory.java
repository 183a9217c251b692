/*
 * Hands out one shared instance of each persistence helper: current values backed by shared
 * preferences, and metronome settings backed by SQLite. The factory is a singleton built when
 * getInstance first touches the holder class. Each helper is created on first request under its
 * own lock, so requests for the two kinds never wait on each other.
 */
package com.elrinix.metronome.persistence;

import com.elrinix.metronome.persistence.currentvalues.MetronomeCurrentValuesDataHelper;
import com.elrinix.metronome.persistence.currentvalues.SharedPreferencesMetronomeCurrentValuesDataHelper;
import com.elrinix.metronome.persistence.metronome.MetronomeSettingsDataHelper;
import com.elrinix.metronome.persistence.metronome.SQLiteMetronomeSettingsDataHelper;

public class MetronomeDataHelperFactory {

    // Holder idiom for the lazily created singleton
    private static class MetronomeDataHelperFactoryHolder {
        /**
         * The JVM initializes this nested class only on first access, which makes creation lazy
         * and thread-safe without explicit locking.
         */
        private static MetronomeDataHelperFactory instance = new MetronomeDataHelperFactory();
    }

    public static final MetronomeDataHelperFactory getInstance() {
        return MetronomeDataHelperFactoryHolder.instance;
    }

    private final Object currentValuesLock = new Object();
    private final Object settingsLock = new Object();

    private MetronomeCurrentValuesDataHelper currentValuesDataHelper;

    private MetronomeSettingsDataHelper settingsDataHelper;

    public MetronomeCurrentValuesDataHelper getCurrentValuesDataHelper() {
        synchronized(currentValuesLock) {
            if (currentValuesDataHelper == null) {
                currentValuesDataHelper = new SharedPreferencesMetronomeCurrentValuesDataHelper();
            }
        }
        // The field is read after the lock is released; once set it is never reassigned, so every
        // later call returns the same helper.
        return currentValuesDataHelper;
    }

    public MetronomeSettingsDataHelper getSettingsDataHelper() {
        synchronized(settingsLock) {
            if (settingsDataHelper == null) {
                settingsDataHelper = new SQLiteMetronomeSettingsDataHelper();
            }
        }
        return settingsDataHelper;
    }

    /**
     * Private so the holder's field is the only instance.
     */
    private MetronomeDataHelperFactory() {}

}
