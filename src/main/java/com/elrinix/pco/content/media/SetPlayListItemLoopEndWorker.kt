/*
 * WorkManager job that stores a new loop end for one audio play-list item through the items data
 * helper. buildLoopEndRequest packs the item id and loop end under the keys doWork reads back.
 */
package com.elrinix.pco.content.media

import android.content.Context
import androidx.work.Data
import androidx.work.ListenableWorker.Result
import androidx.work.Worker
import androidx.work.WorkerParameters

class SetPlayListItemLoopEndWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    override fun doWork(): Result {
        val audioPlayListItemId = inputData.getInt("audio_play_list_item_id", -1)
        // A missing loop end reads as -1 and is passed on as is.
        val loopEnd = inputData.getInt("audio_play_list_item_loop_end", -1)
        // Without an item id the job does nothing but still reports success.
        if (audioPlayListItemId != -1) {
            dataHelper.setLoopEnd(audioPlayListItemId, loopEnd, applicationContext)
        }
        return Result.success()
    }

    companion object {
        private val tag = SetPlayListItemLoopEndWorker::class.simpleName
        private val dataHelper = MediasDataHelperFactory.getInstance().getAudioPlayListItemsDataHelper()

        @JvmStatic
        fun buildLoopEndRequest(audioPlayListItemId: Int, loopEnd: Int): Data {
            return Data.Builder()
                .putInt("audio_play_list_item_id", audioPlayListItemId)
                .putInt("audio_play_list_item_loop_end", loopEnd)
                .build()
        }
    }
}
