/*
 * Turns each play-list request into a one-time WorkManager job that carries its ids and values as
 * input data built by the worker class. Jobs go into named unique queues with APPEND_OR_REPLACE.
 * Loop start, loop end and loop point edits share one queue, so they run in the order they were
 * requested. Skip, clear and refresh each have their own queue. Each method returns once the
 * request is enqueued, not once the work is done.
 */
package com.elrinix.pco.content;

import android.content.Context;

import com.elrinix.pco.content.media.ClearAudioPlayListItemsWorker;
import com.elrinix.pco.content.media.RefreshPlayListWorker;
import com.elrinix.pco.content.media.SetPlayListItemLoopEndWorker;
import com.elrinix.pco.content.media.SetPlayListItemLoopPointsWorker;
import com.elrinix.pco.content.media.SetPlayListItemLoopStartWorker;
import com.elrinix.pco.content.media.SetPlayListItemSkipWorker;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

public class DatabaseContentServiceHelper implements ContentServiceHelper {

    @Override
    public void setLoopEnd(Context context, int planItemId, int loopEnd) {
        // Input data comes from the worker's own builder, so the keys match what the worker reads.
        OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(SetPlayListItemLoopEndWorker.class)
                .setInputData(
                        SetPlayListItemLoopEndWorker.buildLoopEndRequest(planItemId, loopEnd)
                )
                .build();
        // APPEND_OR_REPLACE adds the request after any unfinished work with this name, or starts a
        // fresh chain if that work failed or was cancelled. The name is shared with setLoopStart
        // and setLoopPoints, so an earlier loop-start edit runs before this loop-end edit.
        WorkManager.getInstance(context)
                .enqueueUniqueWork(
                        "com.elrinix.pco.content.SET_AUDIO_PLAY_LIST_ITEM_LOOP_WORK",
                        ExistingWorkPolicy.APPEND_OR_REPLACE,
                        workRequest
                );
    }

    @Override
    public void setLoopStart(Context context, int planItemId, int loopStart) {
        OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(SetPlayListItemLoopStartWorker.class)
                .setInputData(
                        SetPlayListItemLoopStartWorker.buildLoopStartRequest(planItemId, loopStart)
                )
                .build();
        // Same queue as loop end and loop points, so all loop edits apply in call order.
        WorkManager.getInstance(context)
                .enqueueUniqueWork(
                        "com.elrinix.pco.content.SET_AUDIO_PLAY_LIST_ITEM_LOOP_WORK",
                        ExistingWorkPolicy.APPEND_OR_REPLACE,
                        workRequest
                );
    }

    @Override
    public void clearPlayListItems(Context context, int playListID) {
        OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(ClearAudioPlayListItemsWorker.class)
                .setInputData(
                        ClearAudioPlayListItemsWorker.buildClearAudioRequest(playListID)
                )
                .build();
        // A separate queue, so clearing is not ordered against loop or skip edits.
        WorkManager.getInstance(context)
                .enqueueUniqueWork(
                        "com.elrinix.pco.content.CLEAR_AUDIO_PLAY_LIST_ITEMS_WORK",
                        ExistingWorkPolicy.APPEND_OR_REPLACE,
                        workRequest
                );
    }

    @Override
    public void setLoopPoints(Context context, int planItemId, int loopStart, int loopEnd) {
        OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(SetPlayListItemLoopPointsWorker.class)
                .setInputData(
                        SetPlayListItemLoopPointsWorker.buildLoopPointsRequest(planItemId, loopStart, loopEnd)
                )
                .build();
        // Sets both points in one job, on the same ordered queue as the single-point edits.
        WorkManager.getInstance(context)
                .enqueueUniqueWork(
                        "com.elrinix.pco.content.SET_AUDIO_PLAY_LIST_ITEM_LOOP_WORK",
                        ExistingWorkPolicy.APPEND_OR_REPLACE,
                        workRequest
                );
    }

    @Override
    public void setSkip(Context context, int planItemId, boolean skip) {
        OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(SetPlayListItemSkipWorker.class)
                .setInputData(
                        SetPlayListItemSkipWorker.buildSkipRequest(planItemId, skip)
                )
                .build();
        // Skip changes queue only behind other skip changes.
        WorkManager.getInstance(context)
                .enqueueUniqueWork(
                        "com.elrinix.pco.content.SET_AUDIO_PLAY_LIST_ITEM_SKIP_WORK",
                        ExistingWorkPolicy.APPEND_OR_REPLACE,
                        workRequest
                );
    }

    @Override
    public void refreshPlayList(Context context, int playListId) {
        OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(RefreshPlayListWorker.class)
                .setInputData(
                        RefreshPlayListWorker.buildRefreshRequest(playListId)
                )
                .build();
        // Repeated refreshes append behind each other rather than running in parallel.
        WorkManager.getInstance(context)
                .enqueueUniqueWork(
                        "com.elrinix.pco.content.REFRESH_AUDIO_PLAY_LIST_WORK",
                        ExistingWorkPolicy.APPEND_OR_REPLACE,
                        workRequest
                );
    }
}
