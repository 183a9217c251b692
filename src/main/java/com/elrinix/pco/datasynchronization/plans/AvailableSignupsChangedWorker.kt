/*
 * WorkManager worker that, when its input has a data string, refetches available signups for every
 * person covered by plan sync and saves them in one batch. The data string is only checked for
 * presence; its contents are never read. For each synced person id it calls the plain signups API
 * for the current person and the scoped call, passing current person and target, for everyone
 * else. It then saves all collected signups together. Any exception is logged and the worker still
 * reports success.
 */
package com.elrinix.pco.datasynchronization.plans

import android.content.Context
import android.util.Log

import androidx.work.Data
import androidx.work.WorkerParameters
import androidx.work.Worker

import com.elrinix.pco.api.ApiFactory
import com.elrinix.pco.content.people.PeopleDataHelperFactory
import com.elrinix.pco.models.people.AvailableSignup

class AvailableSignupsChangedWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    companion object {
        private val TAG = AvailableSignupsChangedWorker::class.simpleName
        private val peopleDataHelper = PeopleDataHelperFactory.getInstance().peopleDataHelper
        private val availableSignupsDataHelper = PeopleDataHelperFactory.getInstance().availableSignupsDataHelper
        private val householdMembersDataHelper = PeopleDataHelperFactory.getInstance().householdMembersDataHelper
        private val peopleApi = ApiFactory.getInstance().peopleApi

        @JvmStatic
        fun buildInputData(data: String): Data {
            return Data.Builder()
                .putString("data", data)
                .build()
        }
    }

    override fun doWork(): Result {
        // Input without the "data" key skips all work but still returns success.
        val data = inputData.getString("data")
        if (data != null) {
            try {
                val personIds: List<Int?> = PlanDataSynchronizationUtils.getSyncPersonIds(peopleDataHelper, householdMembersDataHelper, applicationContext)
                val availableSignups: ArrayList<AvailableSignup> = ArrayList()

                val currentPersonId = peopleDataHelper.getCurrentPersonId(applicationContext)
                for (personId in personIds) {
                    var signups: List<AvailableSignup>? = null
                    if (currentPersonId != personId) {
                        // A null id in the list reaches this branch unless the current id is also
                        // null, and the !! then throws; the catch below logs it and nothing is
                        // saved.
                        signups = peopleApi.getPersonAvailableSignups(applicationContext, currentPersonId, personId!!)
                    } else {
                        signups = peopleApi.getAvailableSignups(applicationContext, personId)
                    }
                    signups?.let { availableSignups.addAll(it) }
                }
                // Saving is skipped when no person returned any signups, so stored signups are
                // left untouched.
                if (availableSignups.size > 0) {
                    availableSignupsDataHelper.saveSignups(availableSignups, true, applicationContext)
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error: ${e.message}")
            }
        }
        // The result is success even after an exception, so WorkManager does not retry this work.
        return Result.success()
    }
}
