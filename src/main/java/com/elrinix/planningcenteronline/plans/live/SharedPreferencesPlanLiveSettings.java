/*
 * Persists the live-view options as integers in the app's default shared preferences, so the base
 * class's buildRedirectQuery reads whatever the setters last wrote. Each call fetches the
 * preferences again from the given context. apply() updates the in-memory copy at once and writes
 * to disk in the background.
 */
package com.elrinix.planningcenteronline.plans.live;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SharedPreferencesPlanLiveSettings extends PlanLiveSettings {
    /**
     * Each key carries the full class name as a prefix, which keeps it apart from other entries in
     * the same default file.
     */
    private static final String COUNTDOWN_KEY = "com.elrinix.planningcenteronline.plans.live.SharedPreferencesPlanLiveSettings.COUNTDOWN_KEY";
    private static final String LAYOUT_KEY = "com.elrinix.planningcenteronline.plans.live.SharedPreferencesPlanLiveSettings.LAYOUT_KEY";
    private static final String THEME_KEY = "com.elrinix.planningcenteronline.plans.live.SharedPreferencesPlanLiveSettings.THEME_KEY";
    private static final String USE_NEW_LIVE_KEY = "com.elrinix.planningcenteronline.plans.live.SharedPreferencesPlanLiveSettings.USE_NEW_LIVE_KEY";

    @Override
    public void setCountdown(Context uiContext, int countdown) {
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(uiContext).edit();
        e.putInt(COUNTDOWN_KEY, countdown).apply();
    }

    @Override
    public void setLayout(Context uiContext, int layout) {
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(uiContext).edit();
        e.putInt(LAYOUT_KEY, layout).apply();
    }

    @Override
    public void setTheme(Context uiContext, int theme) {
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(uiContext).edit();
        e.putInt(THEME_KEY, theme).apply();
    }

    @Override
    protected int getCountdown(Context uiContext) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(uiContext);
        // A missing key reads as 0, the same default used for layout and theme. The base class
        // maps these to the item_end countdown, the device-default layout and the light theme.
        return sp.getInt(COUNTDOWN_KEY, 0);
    }

    @Override
    protected int getLayout(Context uiContext) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(uiContext);
        return sp.getInt(LAYOUT_KEY, 0);
    }

    @Override
    protected int getTheme(Context uiContext) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(uiContext);
        return sp.getInt(THEME_KEY, 0);
    }

    @Override
    protected boolean isLiveSupported(Context uiContext) {
        // Always reports support, so the theme and flags depend only on the runtime version check.
        return true;
    }

    @Override
    public void setUseNewLive(Context uiContext, boolean useNewLive) {
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(uiContext).edit();
        e.putBoolean(USE_NEW_LIVE_KEY, useNewLive).apply();
    }
}
