/*
 * WorkManager job that sets the skip flag for the attachment behind one audio play-list item,
 * first in local data and then through the attachment API. buildSkipRequest writes the item id and
 * flag that doWork reads.
 */
package com.elrinix.pco.content.media

import android.content.Context
import androidx.work.Data
import androidx.work.ListenableWorker.Result
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.elrinix.pco.api.ApiFactory

class SetPlayListItemSkipWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    override fun doWork(): Result {
        val audioPlayListItemId = inputData.getInt("audio_play_list_item_id", -1)
        // A missing flag reads as false, so an incomplete request clears skip.
        val skip = inputData.getBoolean("audio_play_list_item_skip", false)
        if (audioPlayListItemId != -1) {
            // The item is looked up first because skip is keyed by its attachment id; an unknown
            // item skips both writes.
            dataHelper.getItem(audioPlayListItemId, applicationContext)?.let { item ->
                dataHelper.setSkipForAttachment(item.attachment.id, skip, applicationContext)
                attachmentApi.updateAttachmentSkip(applicationContext, item.attachment, skip)
            }
        }
        return Result.success()
    }

    companion object {
        private val tag = SetPlayListItemSkipWorker::class.simpleName
        private val dataHelper = MediasDataHelperFactory.getInstance().getAudioPlayListItemsDataHelper()
        private val attachmentApi = ApiFactory.getInstance().getAttachmentApi()

        @JvmStatic
        fun buildSkipRequest(audioPlayListItemId: Int, skip: Boolean): Data {
            return Data.Builder()
                .putInt("audio_play_list_item_id", audioPlayListItemId)
                .putBoolean("audio_play_list_item_skip", skip)
                .build()
        }
    }
}
