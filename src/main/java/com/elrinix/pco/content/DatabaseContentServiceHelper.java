package com.elrinix.pco.content;

import android.content.Context;

import com.elrinix.pco.content.media.ClearAudioPlayListItemsWorker;
import com.elrinix.pco.content.media.RefreshPlayListWorker;
import com.elrinix.pco.content.media.SetPlayListItemLoopEndWorker;
import com.elrinix.pco.content.media.SetPlayListItemLoopPointsWorker;
import com.elrinix.pco.content.media.SetPlayListItemLoopStartWorker;
import com.elrinix.pco.content.media.SetPlayListItemSkipWorker;

import k3.b0_2;
import k3.g_2;
import k3.q_2;

public class DatabaseContentServiceHelper implements ContentServiceHelper {

    @Override
    public void setLoopEnd(Context context, int planItemId, int loopEnd) {
        q_2 workRequest = new q_2.a_2(SetPlayListItemLoopEndWorker.class)
                .j(
                        SetPlayListItemLoopEndWorker.createLoopEndRequest(planItemId, loopEnd)
                )
                .a();
        // Loop start, loop end and loop points all pass the same name. Skip and the play-list
        // requests each use their own.
        b0_2.i(context)
                .h(
                        "com.elrinix.pco.content.SET_AUDIO_PLAY_LIST_ITEM_LOOP_WORK",
                        g_2.APPEND,
                        workRequest
                );
    }

    @Override
    public void setLoopStart(Context context, int planItemId, int loopStart) {
        q_2 workRequest = new q_2.a_2(SetPlayListItemLoopStartWorker.class)
                .j(
                        SetPlayListItemLoopStartWorker.createLoopStartRequest(planItemId, loopStart)
                )
                .a();
        b0_2.i(context)
                .h(
                        "com.elrinix.pco.content.SET_AUDIO_PLAY_LIST_ITEM_LOOP_WORK",
                        g_2.APPEND,
                        workRequest
                );
    }

    @Override
    public void clearPlayListItems(Context context, int playListID) {
        q_2 workRequest = new q_2.a_2(ClearAudioPlayListItemsWorker.class)
                .j(
                        ClearAudioPlayListItemsWorker.createClearAudioRequest(playListID)
                )
                .a();
        b0_2.i(context)
                .h(
                        "com.elrinix.pco.content.CLEAR_AUDIO_PLAY_LIST_ITEMS_WORK",
                        g_2.APPEND,
                        workRequest
                );
    }

    @Override
    public void setLoopPoints(Context context, int planItemId, int loopStart, int loopEnd) {
        q_2 workRequest = new q_2.a_2(SetPlayListItemLoopPointsWorker.class)
                .j(
                        SetPlayListItemLoopPointsWorker.createLoopPointsRequest(planItemId, loopStart, loopEnd)
                )
                .a();
        b0_2.i(context)
                .h(
                        "com.elrinix.pco.content.SET_AUDIO_PLAY_LIST_ITEM_LOOP_WORK",
                        g_2.APPEND,
                        workRequest
                );
    }

    @Override
    public void setSkip(Context context, int planItemId, boolean skip) {
        q_2 workRequest = new q_2.a_2(SetPlayListItemSkipWorker.class)
                .j(
                        SetPlayListItemSkipWorker.createSkipRequest(planItemId, skip)
                )
                .a();
        b0_2.i(context)
                .h(
                        "com.elrinix.pco.content.SET_AUDIO_PLAY_LIST_ITEM_SKIP_WORK",
                        g_2.APPEND,
                        workRequest
                );
    }

    @Override
    public void refreshPlayList(Context context, int playListId) {
        q_2 workRequest = new q_2.a_2(RefreshPlayListWorker.class)
                .j(
                        RefreshPlayListWorker.createRefreshRequest(playListId)
                )
                .a();
        b0_2.i(context)
                .h(
                        "com.elrinix.pco.content.REFRESH_AUDIO_PLAY_LIST_WORK",
                        g_2.APPEND,
                        workRequest
                );
    }
}
