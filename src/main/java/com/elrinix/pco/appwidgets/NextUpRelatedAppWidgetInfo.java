package com.elrinix.pco.appwidgets;

import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;

import java.util.List;

/**
 * Provides the ability to determine installed widgets that actually need Next Up data
 */
public interface NextUpRelatedAppWidgetInfo {
    void registerWidgetProviders(Context context, List<Class<? extends AppWidgetProvider>> extraProviderClasses);
    int getAppWidgetCount(Context context);
    List<ComponentName> getWidgetComponents();
}
