package com.elrinix.pco.appwidgets;

import android.content.Context;

/**
 * Notifies app widgets that data or state has changed so the app widgets may update
 */
public interface AppWidgetDataChangeNotificationHandler {
    /**
     * Schedule refresh state is signaled separately from Next Up data changes.
     */
    void notifyScheduleRefreshingStateChanged(Context context);
    void notifyNextUpDataChanged(Context context);
}
