package com.elrinix.pco.appwidgets;

import android.content.ComponentName;
import android.content.Context;

/**
 * Stores App Widget configuration data across calls
 */
public interface AppWidgetConfigurationHelper {
    /**
     * Values are keyed by both person and widget id, so one person's settings are never read for
     * another.
     */
    void setNextUpId(int personId, int appWidgetId, int nextUpId, Context context);

    int getNextUpId(int personId, int appWidgetId, Context context);

    void setRefreshing(int personId, int appWidgetId, boolean refreshing, Context context);

    boolean isRefreshing(int personId, int appWidgetId, Context context);

    void setUserInitiated(int personId, int appWidgetId, boolean userInitiated, Context context);

    boolean isUserInitiated(int personId, int appWidgetId, Context context);

    void setServiceTypeName(int personId, int appWidgetId, String serviceTypeName, Context context);

    String getServiceTypeName(int personId, int appWidgetId, Context context);

    /**
     * Keyed by widget id alone, unlike the per-person settings above.
     */
    void setComponent(int appWidgetId, ComponentName componentName, Context context);
}
