package com.elrinix.planningcenteronline.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;

import java.util.ArrayList;

/**
 * Restarts the application process (Jake Wharton's ProcessPhoenix pattern). It runs in its own
 * process (":phoenix" in the manifest): it kills the app's process, starts the given intents in a
 * fresh one, and exits.
 */
public class ProcessPhoenix extends Activity {

    private static final String KEY_RESTART_INTENTS = "phoenix_restart_intents";
    private static final String KEY_MAIN_PROCESS_PID = "phoenix_main_process_pid";

    /**
     * Restarts the app into its launcher screen.
     */
    public static void restartApp(Context context) {
        Intent launcherIntent = new Intent(context, PlanningCenterOnlineActivity.class);
        launcherIntent.setAction(Intent.ACTION_MAIN);
        launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        triggerRebirth(context, launcherIntent);
    }

    public static void triggerRebirth(Context context, Intent... nextIntents) {
        ArrayList<Intent> intents = new ArrayList<>();
        for (Intent nextIntent : nextIntents) {
            intents.add(nextIntent);
        }
        // The first intent starts a new task, so the old task's screens are gone.
        intents.get(0).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        Intent intent = new Intent(context, ProcessPhoenix.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putParcelableArrayListExtra(KEY_RESTART_INTENTS, intents);
        intent.putExtra(KEY_MAIN_PROCESS_PID, Process.myPid());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int mainProcessPid = getIntent().getIntExtra(KEY_MAIN_PROCESS_PID, -1);
        if (mainProcessPid != -1 && mainProcessPid != Process.myPid()) {
            Process.killProcess(mainProcessPid);
        }

        ArrayList<Intent> intents = getIntent().getParcelableArrayListExtra(KEY_RESTART_INTENTS);
        if (intents != null && !intents.isEmpty()) {
            startActivities(intents.toArray(new Intent[0]));
        }
        finish();
        if (mainProcessPid != Process.myPid()) {
            Runtime.getRuntime().exit(0);
        }
    }
}
