/*
 * Keeps the list of widget provider components in memory and a widget count in the app's default
 * SharedPreferences. registerWidgetProviders rebuilds the component list from the given provider
 * classes and stores how many of those providers currently have at least one placed widget.
 * getAppWidgetCount reads that stored number and returns 0 until a registration has written it.
 * The component list is static, so every instance shares it.
 */
package com.elrinix.pco.appwidgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

public class SharedPreferencesBasedNextUpRelatedAppWidgetInfo implements NextUpRelatedAppWidgetInfo {

    private SharedPreferences preferences;
    private static final List<ComponentName> componentNames = new ArrayList<>();

    private final Object preferencesLock = new Object();
    private final Object listLock = new Object();

    private SharedPreferences getPreferences(Context context) {
        synchronized (preferencesLock) {
            if (preferences == null) {
                preferences = PreferenceManager.getDefaultSharedPreferences(context);
            }
        }
        return preferences;
    }

    @Override
    public int getAppWidgetCount(Context context) {
        return getPreferences(context).getInt(
                "com.elrinix.pco.appwidgets.APP_WIDGET_COUNT_KEY",
                0);
    }

    @Override
    public List<ComponentName> getWidgetComponents() {
        // Returns the shared list itself, so a later registration clears and refills what callers
        // already hold.
        return componentNames;
    }

    @Override
    public void registerWidgetProviders(Context context, List<Class<? extends AppWidgetProvider>> providers) {
        synchronized (listLock) {
            // Clearing comes before the null check, so a null provider list empties the components
            // but returns before writing, leaving the stored count at its previous value.
            componentNames.clear();
            if (providers == null) {
                return;
            }
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int appWidgetCount = 0;
            for (Class<? extends AppWidgetProvider> providerClazz : providers) {
                ComponentName componentName = new ComponentName(context, providerClazz);
                componentNames.add(componentName);
                int[] widgetIds = appWidgetManager.getAppWidgetIds(componentName);
                // Counts providers, not widgets. For example, provider A with two placed widgets
                // and provider B with none give a count of 1.
                if (widgetIds.length > 0) {
                    ++appWidgetCount;
                }
            }

            getPreferences(context)
                    .edit()
                    .putInt("com.elrinix.pco.appwidgets.APP_WIDGET_COUNT_KEY", appWidgetCount)
                    .apply();
        }
    }
}
