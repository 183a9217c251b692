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

import k3.b0_2;
import k3.g_2;
import k3.q_2;

/**
 * One-off background work that calls SettingsUtils.disableStaging and then shows a toast.
 */
public class DisableStagingWorker extends Worker {

    public DisableStagingWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    public static void cancelStagingDisable(Context context) {
        // This work name must match the one in scheduleStagingDisable, or the cancel reaches
        // nothing.
        b0_2.i(context).c("com.elrinix.planningcenteronline.settings.DISABLE_STAGING");
    }

    private void showToast() {
        Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(R.string.toggle_staging_toast_text), Toast.LENGTH_LONG).show();
    }

    public static void scheduleStagingDisable(Context context) {
        q_2 disableStagingWorkRequest =
                new q_2.a_2(DisableStagingWorker.class)
                        .i(60L, TimeUnit.MINUTES)
                        .a();
        b0_2.i(context).h("com.elrinix.planningcenteronline.settings.DISABLE_STAGING", g_2.REPLACE, disableStagingWorkRequest);
    }

    private void postToastToMainThread() {
        final DisableStagingWorker worker = this;
        // doWork runs off the main thread, so the toast is posted to the main looper.
        new Handler(Looper.getMainLooper()).post(() -> worker.showToast());
    }

    @Override
    public ListenableWorker.Result doWork() {
        SettingsUtils.disableStaging(getApplicationContext());
        postToastToMainThread();
        return ListenableWorker.Result.success();
    }
}
