package com.elrinix.pco.appwidgets;

import android.content.Context;

import com.elrinix.pco.models.people.NextUp;

/**
 * Provides the ability to make an API 'refresh' call to load Next Up data
 * and inform existing AppWidgets when a refresh starts and completes
 */
public interface AppWidgetRepository {
    boolean isRefreshing(Context context);
    void setRefreshing(boolean refreshing, Context context);
    boolean isUserInitiated(Context context);
    void setUserInitiated(boolean userInitiated, Context context);
    /**
     * A flag separate from the Next Up refreshing flag handled by setRefreshing.
     */
    boolean isScheduleRefreshing(Context context);
    void setScheduleRefreshing(boolean refreshing, Context context);
    void setRefreshingFlagForWidgets(boolean isRefreshing, Context context);
    void refreshNextUpData(Context context);
    NextUp getNextUp(int appWidgetId, Context context);
}
