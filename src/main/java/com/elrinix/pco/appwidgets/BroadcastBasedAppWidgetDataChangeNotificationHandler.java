/*
 * Signals widget data changes by sending explicit broadcasts to a receiver class resolved by name,
 * with one action string per kind of change.
 */
package com.elrinix.pco.appwidgets;

import android.content.Context;
import android.content.Intent;

import com.elrinix.pco.utils.AndroidRuntimeUtils;

/**
 * Uses broadcasts to notify the shared app widget receiver
 * of changes to AppWidget data
 */
public class BroadcastBasedAppWidgetDataChangeNotificationHandler
        implements AppWidgetDataChangeNotificationHandler {

    /**
     * Resolved once when this class loads; when it is null both notify methods send nothing, so
     * notifications are silently dropped.
     */
    private static final Class receiverClass = AndroidRuntimeUtils.loadClass(
            "com.elrinix.planningcenteronline.appwidgets.SharedAppWidgetReceiver",
            BroadcastBasedAppWidgetDataChangeNotificationHandler.class
    );

    @Override
    public void notifyScheduleRefreshingStateChanged(Context context) {
        if (receiverClass != null) {
            // The Intent names the receiver class directly, so only that receiver gets the
            // broadcast, and the action tells it which change happened.
            Intent intent =
                    new Intent(context, receiverClass);
            intent.setAction("com.elrinix.planningcenteronline.appwidgets.action.SCHEDULE_REFRESHING_STATE_CHANGED");
            context.sendBroadcast(intent);
        }
    }

    @Override
    public void notifyNextUpDataChanged(Context context) {
        if (receiverClass != null) {
            Intent intent =
                    new Intent(context, receiverClass);
            intent.setAction("com.elrinix.planningcenteronline.appwidgets.action.NEXT_UP_DATA_CHANGED");
            context.sendBroadcast(intent);
        }
    }
}
