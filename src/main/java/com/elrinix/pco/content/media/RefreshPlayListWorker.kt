/*
 * WorkManager job that reloads one plan, used here as an audio play list, together with its items
 * and attachments. It resolves the plan, then the plan's service type, and hands ids from both to
 * the plans repository. buildRefreshRequest writes the id under the key doWork reads.
 */
package com.elrinix.pco.content.media

import android.content.Context
import androidx.work.Data
import androidx.work.ListenableWorker.Result
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory
import com.elrinix.pco.content.plans.PlanDataHelperFactory
import com.elrinix.pco.repositories.RepositoryFactory

class RefreshPlayListWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    override fun doWork(): Result {
        val audioPlayListId = inputData.getInt("audio_play_list_id", -1)

        // Only non-negative ids go on, so a missing key, read as -1, skips the refresh.
        if (audioPlayListId != -1 && audioPlayListId >= 0) {
            // If the plan or its service type is not stored locally, the chain stops and nothing
            // loads.
            plansDataHelper.getPlan(audioPlayListId, applicationContext)?.let { plan ->
                serviceTypesDataHelper.getServiceType(plan.serviceTypeId, applicationContext)?.let { serviceType ->
                    plansRepository.loadPlanWithItemsAndAttachments(
                        true, audioPlayListId, serviceType.id,
                        serviceType.organizationId, applicationContext
                    )
                }
            }
        }

        // Reports success even when nothing was refreshed, so WorkManager does not retry.
        return Result.success()
    }

    companion object {
        private val tag =  RefreshPlayListWorker::class.simpleName
        private val plansDataHelper = PlanDataHelperFactory.getInstance().getPlans()
        private val serviceTypesDataHelper = OrganizationDataHelperFactory.getInstance().getServiceTypesDataHelper()
        private val plansRepository = RepositoryFactory.getInstance().getPlansRepository()

        @JvmStatic
        fun buildRefreshRequest(audioPlayListId: Int): Data {
            return Data.Builder()
                .putInt("audio_play_list_id", audioPlayListId)
                .build()
        }
    }
}
