/*
 * Reads and writes the Link settings in the default shared preferences, building each key from a
 * string resource. The sync, leader, follower and rhythm keys end with the app's version code, so
 * a new version code starts those flags again at false. The tempo offset and leader-only keys
 * carry no suffix and so keep their values across versions. LinkSettingsFragment compares these
 * same key getters in its preference listener, so a key must be built the same way for reading,
 * writing and matching.
 */
package com.elrinix.metronome.link;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.elrinix.metronome.R;

/**
 * Helper to handle the management of Link Settings.
 */

public class LinkSettingsHelper {

    private static final String TAG = "LinkSettingsHelper";

    private SharedPreferences preferences;

    private Resources resources;

    /**
     * Fallback suffix "1", kept whenever the version code lookup throws.
     */
    private String versionName = Integer.toString(1);

    public LinkSettingsHelper(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        resources = context.getResources();
        try {
            // With a version code of 42 the suffix is "42"; any exception keeps the fallback and
            // is only logged.
            versionName = Integer.toString(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (Exception e) {
            Log.e(TAG, "Error getting application version code! Using internal version code: " + versionName);
        }
    }

    /**
     * The leader-only key has no version suffix, unlike getLeaderKey.
     */
    private String getLeaderKeyBase() { return resources.getString(R.string.q); }

    public static Fragment createFragment() {
        return LinkSettingsFragment.newInstance();
    }

    private String getVersionCode() {
        return versionName;
    }

    public String getTempoKey() {
        return resources.getString(R.string.d);
    }

    /**
     * Returns 0 when no offset has been stored.
     */
    public int getTempoOffset() {
        return preferences.getInt(getTempoKey(), 0);
    }

    public String getSyncKey() {
        return resources.getString(R.string.e) + getVersionCode();
    }

    public boolean isSyncEnabled() {
        return preferences.getBoolean(getSyncKey(), false);
    }

    public String getLeaderKey() {
        return resources.getString(R.string.h) + getVersionCode();
    }

    public boolean isLeaderEnabled() {
        return preferences.getBoolean(getLeaderKey(), false);
    }

    public boolean isLeaderOnlyEnabled() {
        return preferences.getBoolean(getLeaderKeyBase(), false);
    }

    public String getFollowerKey() {
        return resources.getString(R.string.r) + getVersionCode();
    }

    public boolean isFollowerEnabled() {
        return preferences.getBoolean(getFollowerKey(), false);
    }

    public String getRhythmKey() {
        return resources.getString(R.string.u) + getVersionCode();
    }

    public boolean isRhythmEnabled() {
        return preferences.getBoolean(getRhythmKey(), false);
    }

    public void setTempoOffset(int offset) {
        // Out-of-range offsets such as 501 or -501 are dropped without a write, so the stored
        // value stays and no change is notified.
        if(offset >= -500 && offset <= 500) {
            preferences.edit().putInt(getTempoKey(), offset).apply();
        }
    }

    public void setSyncEnabled(boolean enabled) {
        // apply() writes asynchronously, and registered change listeners are notified of the key.
        preferences.edit().putBoolean(getSyncKey(), enabled).apply();
    }

    public void setLeaderEnabled(boolean enabled) {
        preferences.edit().putBoolean(getLeaderKey(), enabled).apply();
    }

    public void setLeaderOnly(boolean enabled) {
        preferences.edit().putBoolean(getLeaderKeyBase(), enabled).apply();
    }

    public void setFollowerEnabled(boolean enabled) {
        preferences.edit().putBoolean(getFollowerKey(), enabled).apply();
    }

    public void setRhythmEnabled(boolean enabled) {
        preferences.edit().putBoolean(getRhythmKey(), enabled).apply();
    }
}
