package com.elrinix.planningcenteronline.plans.orderofservice;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Stores one int per service type id in the app's default shared preferences.
 */
public class DefaultSharedPreferencesTimeFormatDataHelper implements TimeFormatDataHelper {

    /**
     * For example, service type 42 gives "...orderofservice.TimeFormatDataHelper_42". Renaming or moving
     * the interface changes every key and orphans saved values.
     */
    private String key(int serviceTypeId) {
        return TimeFormatDataHelper.class
                .getName() + "_" + Integer.toString(serviceTypeId);
    }

    @Override
    public void updateTimeFormat(int serviceTypeId, int timeFormat, Context context) {
        // apply writes asynchronously, but later reads see the new value.
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putInt(key(serviceTypeId), timeFormat)
                .apply();
    }

    @Override
    public int getTimeFormat(int serviceTypeId, Context context) {
        // Returns -1 when nothing has been stored for the service type.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt(key(serviceTypeId), -1);
    }
}
