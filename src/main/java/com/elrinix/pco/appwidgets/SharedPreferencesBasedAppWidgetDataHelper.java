/*
 * Caches each widget's NextUp data as Gson JSON in a private SharedPreferences file, with one
 * entry per provider class, widget id, user id and app version code. Saving serializes the object
 * and then notifies the data-change handler so widgets can redraw. Loading parses the entry back
 * and returns null when it is missing or cannot be parsed. Two delete methods scan all keys and
 * drop those under one widget's prefix or a whole provider's prefix. Because the version code is
 * part of the key, loadNextUp does not find entries written under a different version value.
 */
package com.elrinix.pco.appwidgets;

import com.google.gson.Gson;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.elrinix.pco.models.people.NextUp;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.Set;

public class SharedPreferencesBasedAppWidgetDataHelper implements AppWidgetDataHelper {

    private static final String TAG = SharedPreferencesBasedAppWidgetDataHelper.class.getSimpleName();

    /**
     * Created on first use in getPreferences and reused afterwards; preferencesLock guards the
     * creation.
     */
    private SharedPreferences preferences;
    private final Gson serializer = new Gson();
    private final Object preferencesLock = new Object();
    private final AppWidgetDataChangeNotificationHandler notificationHandler = AppWidgetComponentFactory.getInstance().getDataChangeNotificationHandler();

    /**
     * Reads a static APPLICATION_VERSION_CODE field, by reflection, from a class looked up by
     * name; field.get(null) only works for a static field. Any failure, such as the class or field
     * being absent, yields "1.0.0". It runs on every save and load, so both sides always compute
     * the same key.
     */
    private String getAppVersion() {
        String version;
        try {
            Class<?> appInfoClazz =
                    this.getClass().getClassLoader().loadClass("com.elrinix.ApplicationInfoConstants");
            Field field = appInfoClazz.getDeclaredField("APPLICATION_VERSION_CODE");
            version = field.get(null).toString();
        } catch (Exception exception) {
            version = "1.0.0";
        }

        return version;
    }

    /**
     * The trailing underscore keeps widget 3's prefix from also matching widget 31's keys.
     */
    private String getNextUpKeyPrefix(int widgetId, ComponentName component) {
        return "com.elrinix.pco.appwidgets.NEXT_UP_DATA_KEY_" + component.getClassName() + "_" + widgetId + "_";
    }

    private String getNextUpComponentKeyPrefix(ComponentName component) {
        return "com.elrinix.pco.appwidgets.NEXT_UP_DATA_KEY_" + component.getClassName() + "_";
    }

    /**
     * Example: user 42, widget 7, provider com.x.Provider and version "5" give the key prefix plus
     * "com.x.Provider_7_42_5".
     */
    private String getNextUpKey(int userId, int widgetId, ComponentName component) {
        String appVersion = getAppVersion();
        return "com.elrinix.pco.appwidgets.NEXT_UP_DATA_KEY_" + component.getClassName() + "_" + widgetId + "_" + userId + "_"
                + appVersion;
    }

    private SharedPreferences getPreferences(Context context) {
        // The instance is built from the first context passed in; contexts passed on later calls
        // are ignored.
        synchronized (preferencesLock) {
            if (preferences == null) {
                preferences = context.getSharedPreferences("com.elrinix.pco.appwidgets.next_up_data_preferences", 0);
            }
        }
        return preferences;
    }

    @Override
    public void saveNextUp(int userId, int widgetId, ComponentName componentName, NextUp nextUp, Context context) {
        String key = getNextUpKey(userId, widgetId, componentName);
        getPreferences(context)
                .edit()
                .putString(key, serializer.toJson(nextUp))
                .apply();
        // The notification follows apply, which has already updated the in-memory map, so widgets
        // reloading in response read the new data.
        notificationHandler.notifyNextUpDataChanged(context);
    }

    @Override
    public void clearNextUpForComponent(ComponentName componentName, Context context) {
        SharedPreferences preferences = getPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        Map<String, ?> keysToMatch = preferences.getAll();
        Set<String> keys = keysToMatch.keySet();
        for (String key : keys) {
            // Removes the cached data of every widget of this provider, for all users and all
            // versions.
            if (key.startsWith(getNextUpComponentKeyPrefix(componentName))) {
                editor.remove(key);
            }
        }
        editor.apply();
    }

    @Override
    public void deleteNextUp(int widgetId, ComponentName componentName, Context context) {
        SharedPreferences preferences = getPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        Map<String, ?> keysToMatch = preferences.getAll();
        Set<String> keys = keysToMatch.keySet();
        for (String key : keys) {
            // Removes this widget's data for all users and versions, while keeping other widgets
            // of the same provider.
            if (key.startsWith(getNextUpKeyPrefix(widgetId, componentName))) {
                editor.remove(key);
            }
        }
        editor.apply();
    }

    @Override
    public NextUp loadNextUp(int userId, int widgetId, ComponentName componentName, Context context) {
        NextUp nextUp = null;
        try {
            String key = getNextUpKey(userId, widgetId, componentName);
            String value = getPreferences(context).getString(key, null);
            // A missing entry gives a null string, and Gson returns null for null input, so an
            // absent entry yields null without reaching the catch.
            nextUp = serializer.fromJson(value, NextUp.class);
        } catch (Exception exception) {
            Log.e(TAG, "Error parsing next up data: " + exception.getMessage());
        }
        return nextUp;
    }
}
