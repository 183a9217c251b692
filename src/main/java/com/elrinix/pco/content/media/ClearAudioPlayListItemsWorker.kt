/*
 * WorkManager job that marks one audio play list deleted through the audio play-list items data
 * helper. Callers build its input with buildClearAudioRequest, and doWork reads the same key back,
 * so the two strings must stay identical.
 */
package com.elrinix.pco.content.media

import android.content.Context
import androidx.work.Data
import androidx.work.ListenableWorker.Result
import androidx.work.Worker
import androidx.work.WorkerParameters

class ClearAudioPlayListItemsWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    override fun doWork(): Result {
        // An absent key yields -1, which is passed on without a check.
        val audioPlayListId = inputData.getInt("audio_play_list_id", -1)
        dataHelper.markPlayListDeleted(audioPlayListId, applicationContext)
        return Result.success()
    }

    companion object {
        private val tag =  ClearAudioPlayListItemsWorker::class.simpleName
        private val dataHelper = MediasDataHelperFactory.getInstance().getAudioPlayListItemsDataHelper()

        @JvmStatic
        fun buildClearAudioRequest(audioPlayListId: Int): Data {
            return Data.Builder()
                .putInt("audio_play_list_id", audioPlayListId)
                .build()
        }
    }
}
