package com.elrinix.pco.appwidgets;

import android.content.ComponentName;
import android.content.Context;

import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.ArrayList;
import java.util.List;

import androidx.work.WorkManager;
import androidx.work.OneTimeWorkRequest;

/**
 * Sets up and enqueues work to refresh Next Up data related to AppWidgets.
 */
public class RefreshNextUpDataWorker extends Worker {

    /**
     * Must match the key read in readUserInitiated.
     */
    private final static String USER_INITIATED_INPUT_KEY = "USER_INITIATED_INPUT_KEY";

    private final NextUpRelatedAppWidgetInfo nextUpInfo = AppWidgetComponentFactory
            .getInstance().getNextUpRelatedInfo();


    public RefreshNextUpDataWorker(
            Context context,
            WorkerParameters workerParams) {
        super(context, workerParams);
    }

    public static Data createInputData(boolean userInitiated) {
        return new Data.Builder()
                .putBoolean(USER_INITIATED_INPUT_KEY, userInitiated)
                .a();
    }

    private boolean readUserInitiated() {
        return f()
                .getBoolean(USER_INITIATED_INPUT_KEY, false);
    }

    /**
     * For each installed AppWidget of interest,
     * create a Worker to refresh data for that AppWidget type
     */
    private void enqueueWidgetWork(Context context) {
        // Two status requests bracket the per-widget requests: one with refreshing true, one with
        // false. Both carry the same user-initiated value read from this worker's input.
        OneTimeWorkRequest refreshingStatusOn = new OneTimeWorkRequest.a_2(NextUpRefreshingStatusWorker.class)
                .j(NextUpRefreshingStatusWorker.createInputData(readUserInitiated(),true)).a();

        List<OneTimeWorkRequest> widgetWorkRequests = new ArrayList<>();
        // One request per component from getWidgetComponents, identified by package and class
        // name. With no components the list is empty.
        for (ComponentName name : nextUpInfo.getWidgetComponents()) {
            widgetWorkRequests.add(
                    new OneTimeWorkRequest.a_2(RefreshNextUpWidgetTypeDataWorker.class)
                            .j(RefreshNextUpWidgetTypeDataWorker
                                    .createInputData(name.getPackageName(), name.getClassName())
                            )
                            .a()
            );
        }

        OneTimeWorkRequest refreshingStatusOff = new OneTimeWorkRequest.a_2(NextUpRefreshingStatusWorker.class)
                .j(NextUpRefreshingStatusWorker.createInputData(readUserInitiated(),false)).a();

        WorkManager.i(context)
                .b(refreshingStatusOn)
                .b(widgetWorkRequests)
                .c(refreshingStatusOff)
                .a();
    }

    @Override
    public Result p() {
        enqueueWidgetWork(b());
        return Result.c();
    }
}
