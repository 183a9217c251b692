/*
 * Keeps the currently chosen plan id and arrangement id in the app's default shared preferences,
 * and announces each change on the matching content URI so observers can reload. Setters write
 * with apply and then notify. Getters read synchronously. With a null context, setters do nothing
 * and getters return -1, which is also the value when no id has been stored.
 */
package com.elrinix.metronome.persistence.currentvalues;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SharedPreferencesMetronomeCurrentValuesDataHelper implements MetronomeCurrentValuesDataHelper {

    @Override
    public void setCurrentPlanId(int planId, Context context) {
        if (context != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("com.elrinix.metronome.persistence.currentvalues.current_plan_id", planId);
            editor.apply();
            // apply updates the in-memory preferences at once and writes to disk later, so a
            // reader woken by this notification already sees the new id.
            context.getContentResolver().notifyChange(CURRENT_PLAN_URI, null);
        }
    }

    @Override
    public int getCurrentArrangementId(Context context) {
        if (context != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getInt("com.elrinix.metronome.persistence.currentvalues.current_arrangement_id", -1);
        } else {
            return -1;
        }
    }

    @Override
    public void setCurrentArrangementId(int arrangementId, Context context) {
        if (context != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("com.elrinix.metronome.persistence.currentvalues.current_arrangement_id", arrangementId);
            editor.apply();
            // Observers registered on CURRENT_ARRANGEMENT_URI, such as the current-arrangement
            // live data, refresh on this call.
            context.getContentResolver().notifyChange(CURRENT_ARRANGEMENT_URI, null);
        }
    }

    @Override
    public int getCurrentPlanId(Context context) {
        if (context != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getInt("com.elrinix.metronome.persistence.currentvalues.current_plan_id", -1);
        } else {
            return -1;
        }
    }
}
