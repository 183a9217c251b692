/*
 * Turns one Next Up refresh into a WorkManager chain: a step that marks the refresh as started,
 * one RefreshNextUpWidgetTypeDataWorker per widget component, and a final step that marks it
 * finished. The user-initiated flag from this worker's input is copied into both status steps, and
 * the worker itself only builds and enqueues the chain.
 */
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
     * Read from this worker's own input; the status worker has a key with the same text but reads
     * its own separate Data.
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
                .build();
    }

    private boolean readUserInitiated() {
        return getInputData()
                .getBoolean(USER_INITIATED_INPUT_KEY, false);
    }

    /**
     * For each installed AppWidget of interest,
     * create a Worker to refresh data for that AppWidget type
     */
    private void enqueueWidgetWork(Context context) {
        // readUserInitiated is used for both status steps so they carry the same flag; the first
        // passes refreshing true and the last false.
        OneTimeWorkRequest refreshingStatusOn = new OneTimeWorkRequest.Builder(NextUpRefreshingStatusWorker.class)
                .setInputData(NextUpRefreshingStatusWorker.createInputData(readUserInitiated(),true)).build();

        List<OneTimeWorkRequest> widgetWorkRequests = new ArrayList<>();
        // Package and class name travel as strings because WorkManager Data holds only simple
        // values; the type worker rebuilds the ComponentName from them.
        for (ComponentName name : nextUpInfo.getWidgetComponents()) {
            widgetWorkRequests.add(
                    new OneTimeWorkRequest.Builder(RefreshNextUpWidgetTypeDataWorker.class)
                            .setInputData(RefreshNextUpWidgetTypeDataWorker
                                    .createInputData(name.getPackageName(), name.getClassName())
                            )
                            .build()
            );
        }

        OneTimeWorkRequest refreshingStatusOff = new OneTimeWorkRequest.Builder(NextUpRefreshingStatusWorker.class)
                .setInputData(NextUpRefreshingStatusWorker.createInputData(readUserInitiated(),false)).build();

        // The widget requests start only after the on step, and the off step waits for all of
        // them, so the flag spans the whole refresh.
        WorkManager.getInstance(context)
                .beginWith(refreshingStatusOn)
                .then(widgetWorkRequests)
                .then(refreshingStatusOff)
                .enqueue();
    }

    @Override
    public Result doWork() {
        enqueueWidgetWork(getApplicationContext());
        // Success only means the chain was enqueued; the refresh itself runs later.
        return Result.success();
    }
}
