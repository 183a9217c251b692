/*
 * WorkManager job that updates both loop points of one audio play-list item in a single
 * data-helper call, where the start and end workers each set one. buildLoopPointsRequest writes
 * the three keys that doWork reads.
 */
package com.elrinix.pco.content.media

import android.content.Context
import androidx.work.Data
import androidx.work.ListenableWorker.Result
import androidx.work.Worker
import androidx.work.WorkerParameters

class SetPlayListItemLoopPointsWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    override fun doWork(): Result {
        val audioPlayListItemId = inputData.getInt("audio_play_list_item_id", -1)
        // Missing start or end values read as -1 and go to updateLoopPoints unchanged.
        val loopStart = inputData.getInt("audio_play_list_item_loop_start", -1)
        val loopEnd = inputData.getInt("audio_play_list_item_loop_end", -1)
        // Only a present item id triggers the update; otherwise the job ends with success and
        // WorkManager will not retry it.
        if (audioPlayListItemId != -1) {
            dataHelper.updateLoopPoints(audioPlayListItemId, loopStart, loopEnd, applicationContext)
        }
        return Result.success()
    }

    companion object {
        private val tag = SetPlayListItemLoopPointsWorker::class.simpleName
        private val dataHelper = MediasDataHelperFactory.getInstance().getAudioPlayListItemsDataHelper()

        @JvmStatic
        fun buildLoopPointsRequest(audioPlayListItemId: Int, loopStart: Int, loopEnd: Int): Data {
            return Data.Builder()
                .putInt("audio_play_list_item_id", audioPlayListItemId)
                .putInt("audio_play_list_item_loop_start", loopStart)
                .putInt("audio_play_list_item_loop_end", loopEnd)
                .build()
        }
    }
}
