/*
 * Declares storage of NextUp data keyed by person, app widget id and widget component, with save,
 * load and delete for one widget and clear for a whole component.
 */
package com.elrinix.pco.appwidgets;

import android.content.ComponentName;
import android.content.Context;

import com.elrinix.pco.models.people.NextUp;

/**
 * Stores app widget data
 */
public interface AppWidgetDataHelper {
    void saveNextUp(int personId, int appWidgetId, ComponentName componentName, NextUp nextUp, Context context);
    /**
     * Takes no person id, unlike save and load.
     */
    void deleteNextUp(int appWidgetId, ComponentName componentName, Context context);
    NextUp loadNextUp(int personId, int appWidgetId, ComponentName componentName, Context context);
    /**
     * Takes only the component, with neither a widget id nor a person id.
     */
    void clearNextUpForComponent(ComponentName componentName, Context context);
}
