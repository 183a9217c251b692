/*
 * Stores each widget's per-person display settings in one private SharedPreferences file: whether
 * the next plan comes from the schedule, whether only led teams are shown, and a chosen service
 * type id and name. Every key is built from the widget's provider class name, the widget id, the
 * person id and a setting name, so one widget keeps separate settings for each person. Getters
 * fall back to defaults when nothing is stored: true for both booleans, -1 for the id and null for
 * the name. setComponent deletes every stored setting whose key starts with a given provider class
 * and widget id.
 */
package com.elrinix.pco.appwidgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;

public class SharedPreferencesBasedAppWidgetConfigurationHelper implements AppWidgetConfigurationHelper {

    /**
     * Matches the first two parts of a buildKey key. The trailing underscore keeps widget ids
     * apart: for widget 1 the prefix "com.x.Provider_1_" matches "com.x.Provider_1_5_KEY" but not
     * "com.x.Provider_12_5_KEY".
     */
    private String widgetKeyPrefix(int appWidgetId, ComponentName componentName) {
        return componentName.getClassName() + "_" + appWidgetId + "_";
    }

    /**
     * The provider class comes from AppWidgetManager. getAppWidgetInfo returns null for an id that
     * is not bound to a widget, and dereferencing info then throws NullPointerException. Every
     * getter and setter here therefore needs a live widget id.
     */
    private String buildKey(int personId, int widgetId, String key, Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        AppWidgetProviderInfo info = manager.getAppWidgetInfo(widgetId);
        return info.provider.getClassName() + "_" + widgetId + "_" + personId + "_" + key;
    }

    private SharedPreferences getPreferences(Context context) {
        // Mode 0 is Context.MODE_PRIVATE; the same file name is used by every method, so all
        // settings share one store.
        return context.getSharedPreferences(
                "com.elrinix.pco.appwidgets.app_widget_configuration_preferences",
                0);
    }

    @Override
    public void setNextPlanFromSchedule(int personId, int widgetId, boolean nextPlanFromSchedule, Context context) {
        SharedPreferences preferences = getPreferences(context);
        String key = buildKey(
                personId,
                widgetId,
                "com.elrinix.planningcenteronline.appwidgets.NEXT_PLAN_FROM_SCHEDULE_KEY", context);

        // apply updates the in-memory preferences at once and writes to disk asynchronously, so a
        // getter called right after sees the new value.
        preferences
                .edit()
                .putBoolean(key, nextPlanFromSchedule)
                .apply();
    }

    @Override
    public void setShowOnlyTeamsILead(int personId, int widgetId, boolean showOnlyTeamsILead, Context context) {
        SharedPreferences preferences = getPreferences(context);
        String key = buildKey(
                personId,
                widgetId,
                "com.elrinix.planningcenteronline.appwidgets.SHOW_ONLY_TEAMS_I_LEAD_KEY",
                context);
        preferences
                .edit()
                .putBoolean(key, showOnlyTeamsILead)
                .apply();
    }

    @Override
    public boolean isNextPlanFromSchedule(int personId, int widgetId, Context context) {
        SharedPreferences preferences = getPreferences(context);
        String key = buildKey(
                personId,
                widgetId,
                "com.elrinix.planningcenteronline.appwidgets.NEXT_PLAN_FROM_SCHEDULE_KEY",
                context);
        // An unset value reads as true, so a widget that was never configured takes the next plan
        // from the schedule.
        return preferences.getBoolean(key, true);
    }

    @Override
    public void setComponent(int appWidgetId, ComponentName componentName, Context context) {
        // Stores nothing about the component. It removes this widget's settings for every person,
        // since the prefix stops before the person id.
        SharedPreferences preferences = getPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();

        // getAll returns a snapshot. Removals are queued on the editor and committed once by apply
        // after the loop, so the iteration is not disturbed.
        Map<String,?> entriesMap = preferences.getAll();
        Set<String> keys = entriesMap.keySet();
        for(String key : keys) {
            if(key.startsWith(widgetKeyPrefix( appWidgetId, componentName))) {
                editor.remove(key);
            }
        }
        editor.apply();
    }

    @Override
    public int getServiceTypeId(int personId, int widgetId, Context context) {
        SharedPreferences preferences = getPreferences(context);
        String key = buildKey(
                personId,
                widgetId,
                "com.elrinix.planningcenteronline.appwidgets.NEXT_PLAN_FROM_SERVICE_TYPE_ID_KEY",
                context);
        // Returns -1 when no id was stored for this person and widget.
        return preferences.getInt(key, -1);
    }

    @Override
    public void setServiceTypeName(int personId, int widgetId, String serviceTypeName, Context context) {
        SharedPreferences preferences = getPreferences(context);
        String key = buildKey(
                personId,
                widgetId,
                "com.elrinix.planningcenteronline.appwidgets.NEXT_PLAN_FROM_SERVICE_TYPE_NAME_KEY",
                context);
        preferences
                .edit()
                .putString(key, serviceTypeName)
                .apply();
    }

    @Override
    public boolean isShowOnlyTeamsILead(int personId, int widgetId, Context context) {
        SharedPreferences preferences = getPreferences(context);
        String key = buildKey(
                personId,
                widgetId,
                "com.elrinix.planningcenteronline.appwidgets.SHOW_ONLY_TEAMS_I_LEAD_KEY",
                context);
        // As with the schedule flag, an unset value reads as true.
        return preferences.getBoolean(key, true);
    }

    @Override
    public void setServiceTypeId(int personId, int widgetId, int serviceTypeId, Context context) {
        // Uses the same setting name as getServiceTypeId, so the two read and write one entry.
        SharedPreferences preferences = getPreferences(context);
        String key = buildKey(
                personId,
                widgetId,
                "com.elrinix.planningcenteronline.appwidgets.NEXT_PLAN_FROM_SERVICE_TYPE_ID_KEY",
                context);
        preferences
                .edit()
                .putInt(key, serviceTypeId)
                .apply();
    }

    @Override
    public String getServiceTypeName(int personId, int widgetId, Context context) {
        SharedPreferences preferences = getPreferences(context);
        String key = buildKey(
                personId,
                widgetId,
                "com.elrinix.planningcenteronline.appwidgets.NEXT_PLAN_FROM_SERVICE_TYPE_NAME_KEY",
                context);
        // Returns null until setServiceTypeName has stored a name for this person and widget.
        return preferences.getString(key, null);
    }

}
