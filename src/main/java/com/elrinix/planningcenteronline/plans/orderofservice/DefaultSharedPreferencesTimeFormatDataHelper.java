package com.elrinix.planningcenteronline.plans.orderofservice;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Stores one int per item id in the app's default shared preferences.
 */
public class DefaultSharedPreferencesTimeFormatDataHelper implements TimeFormatDataHelper {

    /**
     * For example, item 42 gives "...orderofservice.TimeFormatDataHelper_42". Renaming or moving
     * the interface changes every key and orphans saved values.
     */
    private String key(int itemId) {
        return TimeFormatDataHelper.class
                .getName() + "_" + Integer.toString(itemId);
    }

    @Override
    public void updateTimeFormat(int itemId, int timeFormat, Context context) {
        // apply writes asynchronously, but later reads see the new value.
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putInt(key(itemId), timeFormat)
                .apply();
    }

    @Override
    public int getTimeFormat(int itemId, Context context) {
        // Returns -1 when nothing has been stored for the item.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt(key(itemId), -1);
    }
}
