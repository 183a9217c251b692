/*
 * WorkManager job that stores a new loop start for one audio play-list item through the items data
 * helper. buildLoopStartRequest packs the item id and loop start under the keys doWork reads back.
 */
package com.elrinix.pco.content.media

import android.content.Context
import androidx.work.Data
import androidx.work.ListenableWorker.Result
import androidx.work.Worker
import androidx.work.WorkerParameters

class SetPlayListItemLoopStartWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    override fun doWork(): Result {
        val audioPlayListItemId = inputData.getInt("audio_play_list_item_id", -1)
        // A missing loop start reads as -1 and is passed to setLoopStart as is.
        val loopStart = inputData.getInt("audio_play_list_item_loop_start", -1)

        if (audioPlayListItemId != -1) {
            dataHelper.setLoopStart(audioPlayListItemId, loopStart, applicationContext)
        }

        // Success is returned whether or not the id was present.
        return Result.success()
    }

    companion object {
        private val tag =  SetPlayListItemLoopStartWorker::class.simpleName
        private val dataHelper = MediasDataHelperFactory.getInstance().getAudioPlayListItemsDataHelper()

        @JvmStatic
        fun buildLoopStartRequest(audioPlayListItemId: Int, loopStart: Int): Data {
            return Data.Builder()
                .putInt("audio_play_list_item_id", audioPlayListItemId)
                .putInt("audio_play_list_item_loop_start", loopStart)
                .build()
        }
    }
}
