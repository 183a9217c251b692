/*
 * Declares per-widget settings storage: a service type id and name, whether the next plan follows
 * the schedule, and whether to show only teams the user leads, each keyed by person id and app
 * widget id. Setters and getters come in pairs over the same two keys.
 */
package com.elrinix.pco.appwidgets;

import android.content.ComponentName;
import android.content.Context;

/**
 * Stores App Widget configuration data across calls
 */
public interface AppWidgetConfigurationHelper {
    void setServiceTypeId(int personId, int appWidgetId, int serviceTypeId, Context context);

    int getServiceTypeId(int personId, int appWidgetId, Context context);

    void setNextPlanFromSchedule(int personId, int appWidgetId, boolean nextPlanFromSchedule, Context context);

    boolean isNextPlanFromSchedule(int personId, int appWidgetId, Context context);

    void setShowOnlyTeamsILead(int personId, int appWidgetId, boolean showOnlyTeamsILead, Context context);

    boolean isShowOnlyTeamsILead(int personId, int appWidgetId, Context context);

    void setServiceTypeName(int personId, int appWidgetId, String serviceTypeName, Context context);

    String getServiceTypeName(int personId, int appWidgetId, Context context);

    /**
     * Keyed by app widget id alone, with no person id.
     */
    void setComponent(int appWidgetId, ComponentName componentName, Context context);
}
