/*
 * Holds widget refresh state in memory and starts background refreshes through WorkManager. The
 * flag setters store a boolean and then notify the data-change handler so widgets can redraw. The
 * flags live in fields of this object, so they are lost with the process and are not shared
 * between instances. setRefreshing and refreshNextUpData enqueue unique one-time work with the
 * KEEP policy, and getNextUp reads cached NextUp data for the current person and the widget's
 * provider.
 */
package com.elrinix.pco.appwidgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.elrinix.pco.models.people.NextUp;

public class WorkManagerAppWidgetRepository implements AppWidgetRepository {

    /**
     * Read and written through isUserInitiated and setUserInitiated.
     */
    private boolean dataReady;
    private boolean nextUpRefreshing;
    private boolean scheduleRefreshing;

    private final PeopleDataHelper peopleDataHelper = PeopleDataHelperFactory.getInstance().getPeopleDataHelper();
    private final AppWidgetDataHelper appWidgetDataHelper = AppWidgetComponentFactory.getInstance().getDataHelper();
    private final AppWidgetDataChangeNotificationHandler notificationHandler = AppWidgetComponentFactory.getInstance().getDataChangeNotificationHandler();
    private final NextUpRelatedAppWidgetInfo nextUpRelatedInfo = AppWidgetComponentFactory.getInstance().getNextUpRelatedInfo();

    @Override
    public NextUp getNextUp(int widgetId, Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // getAppWidgetInfo returns null for an id with no bound widget, so the widget id must be
        // live before info.provider is read.
        AppWidgetProviderInfo info = manager.getAppWidgetInfo(widgetId);
        // The person id is whatever the people helper currently reports, so data is looked up
        // under the current user only.
        int personId = peopleDataHelper.getCurrentPersonId(context);
        return appWidgetDataHelper.loadNextUp(personId, widgetId, info.provider, context);
    }

    @Override
    public boolean isScheduleRefreshing(Context context) {
        return scheduleRefreshing;
    }

    @Override
    public boolean isUserInitiated(Context context) {
        return dataReady;
    }


    @Override
    public void setScheduleRefreshing(boolean refreshing, Context context) {
        // RefreshScheduleDataWorker sets this to true before its run and to false after it.
        this.scheduleRefreshing = refreshing;
        notificationHandler.notifyScheduleRefreshingStateChanged(context);
    }


    @Override
    public void setUserInitiated(boolean userInitiated, Context context) {
        this.dataReady = userInitiated;
        notificationHandler.notifyNextUpDataChanged(context);
    }

    @Override
    public boolean isRefreshing(Context context) {
        return nextUpRefreshing;
    }

    @Override
    public void setRefreshing(boolean refreshing, Context context) {

        // The count comes from registerWidgetProviders; when no registered provider has a placed
        // widget, nothing is enqueued. The boolean is passed to the worker as input data rather
        // than stored here.
        int appWidgetCount = nextUpRelatedInfo.getAppWidgetCount(context);
        if (appWidgetCount > 0) {
            OneTimeWorkRequest refreshNextUpAppWidgetWorkRequest =
                    new OneTimeWorkRequest.Builder(RefreshNextUpDataWorker.class)
                            .setInputData(RefreshNextUpDataWorker.createInputData(refreshing))
                            .build();
            // With KEEP, a request made while work of this name is still pending or running is
            // dropped. For example, three quick calls start only one refresh.
            WorkManager.getInstance(context).enqueueUniqueWork(
                    "com.elrinix.pco.appwidgets.APP_WIDGET_NEXT_UP_DATA_REFRESH_WORK_NAME",
                    ExistingWorkPolicy.KEEP,
                    refreshNextUpAppWidgetWorkRequest
            );
        }
    }

    @Override
    public void setRefreshingFlagForWidgets(boolean refreshing, Context context) {
        // Writes the same field as setScheduleRefreshing, but sends the next-up data notification
        // instead of the schedule-state one.
        scheduleRefreshing = refreshing;
        notificationHandler.notifyNextUpDataChanged(context);
    }

    @Override
    public void refreshNextUpData(Context context) {
        // Enqueues RefreshScheduleDataWorker with no input data, under its own unique name, so it
        // does not collide with the next-up refresh work.
        OneTimeWorkRequest refreshScheduleWorkRequest =
                new OneTimeWorkRequest.Builder(RefreshScheduleDataWorker.class).build();
        WorkManager.getInstance(context).enqueueUniqueWork(
                "com.elrinix.pco.appwidgets.APP_WIDGET_SCHEDULE_DATA_REFRESH_WORK_NAME",
                ExistingWorkPolicy.KEEP,
                refreshScheduleWorkRequest
        );
    }
}
