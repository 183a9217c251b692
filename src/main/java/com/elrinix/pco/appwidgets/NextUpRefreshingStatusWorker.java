/*
 * Runs as a WorkManager step that records whether a user-initiated refresh is in progress. Its
 * input carries two booleans, and only when the run was user initiated does it write the
 * refreshing value into the repository's user-initiated flag, so a chain can set the flag true at
 * its start and false at its end.
 */
package com.elrinix.pco.appwidgets;

import android.content.Context;

import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class NextUpRefreshingStatusWorker extends Worker {

    private final static String REFRESHING_STATUS_INPUT_KEY = "REFRESHING_STATUS_INPUT_KEY" ;
    private final static String USER_INITIATED_INPUT_KEY = "USER_INITIATED_INPUT_KEY" ;

    private final AppWidgetRepository repository = AppWidgetComponentFactory.getInstance()
            .getRepository();

    public NextUpRefreshingStatusWorker(
            Context context,
            WorkerParameters params) {
        super(context, params);
    }

    /**
     * Both values must be set here, since doWork reads each back under the same key.
     */
    public static Data createInputData(boolean userInitiated, boolean refreshing) {
        return new Data.Builder().putBoolean(USER_INITIATED_INPUT_KEY, userInitiated)
                .putBoolean(REFRESHING_STATUS_INPUT_KEY, refreshing)
                .build();
    }

    private boolean readRefreshingStatus() {
        return getInputData().getBoolean(REFRESHING_STATUS_INPUT_KEY, false);
    }

    private boolean readUserInitiated() {
        return getInputData().getBoolean(USER_INITIATED_INPUT_KEY, false);
    }

    @Override
    public Result doWork() {
        // Missing input keys read as false, so a request built without createInputData changes
        // nothing; with userInitiated true and refreshing false, the flag is cleared.
        if (readUserInitiated()) {
            repository.setUserInitiated(readRefreshingStatus(), getApplicationContext());
        }
        return Result.success();
    }
}
