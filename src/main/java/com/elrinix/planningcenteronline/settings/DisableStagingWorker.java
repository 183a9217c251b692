/*
 * Turns staging off one hour after it is scheduled, using WorkManager. scheduleStagingDisable
 * enqueues a unique one-time request with REPLACE, and cancelStagingDisable cancels work under the
 * same unique name. doWork calls SettingsUtils.disableStaging on the worker's background thread
 * and then posts a toast to the main looper.
 */
package com.elrinix.planningcenteronline.settings;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.elrinix.PlanningCenter.R;

import java.util.concurrent.TimeUnit;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

public class DisableStagingWorker extends Worker {

    public DisableStagingWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    public static void cancelStagingDisable(Context context) {
        WorkManager.getInstance(context).cancelUniqueWork("com.elrinix.planningcenteronline.settings.DISABLE_STAGING");
    }

    /**
     * A toast must be shown from a looper thread, so this method is only called through
     * postToastToMainThread.
     */
    private void showToast() {
        Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(R.string.toggle_staging_toast_text), Toast.LENGTH_LONG).show();
    }

    public static void scheduleStagingDisable(Context context) {
        OneTimeWorkRequest disableStagingWorkRequest =
                new OneTimeWorkRequest.Builder(DisableStagingWorker.class)
                        .setInitialDelay(60L, TimeUnit.MINUTES)
                        .build();
        // REPLACE cancels any pending request under this name. Calling the method again 40 minutes
        // in therefore moves the disable to 60 minutes after the new call.
        WorkManager.getInstance(context).enqueueUniqueWork("com.elrinix.planningcenteronline.settings.DISABLE_STAGING", ExistingWorkPolicy.REPLACE, disableStagingWorkRequest);
    }

    private void postToastToMainThread() {
        final DisableStagingWorker worker = this;
        // doWork runs off the main thread, so the toast is handed to the main looper.
        new Handler(Looper.getMainLooper()).post(() -> worker.showToast());
    }

    @Override
    public ListenableWorker.Result doWork() {
        SettingsUtils.disableStaging(getApplicationContext());
        postToastToMainThread();
        return ListenableWorker.Result.success();
    }
}
