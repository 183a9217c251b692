/*
 * Background job that confirms a person's schedule and keeps the app widgets' refresh state in
 * step. buildInputData packs the person, plan, entry and schedule ids. doWork turns them into a
 * confirmation PlanPerson and sends it through the plans repository while the widgets are flagged
 * as refreshing. It then clears that flag and asks the widget repository to refresh.
 */
package com.elrinix.planningcenteronline.appwidgets

import android.content.Context
import androidx.work.Data
import androidx.work.ListenableWorker.Result
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.elrinix.pco.appwidgets.AppWidgetComponentFactory
import com.elrinix.pco.appwidgets.AppWidgetRepository
import com.elrinix.pco.models.plans.PlanPerson
import com.elrinix.pco.repositories.PlansRepository
import com.elrinix.pco.repositories.RepositoryFactory

/**
 * Worker for accepting a schedule
 */
class AcceptScheduleWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    companion object {

        fun buildInputData(personId: Int, planId: Int, id: Int, scheduleId: String?): Data {
            return Data.Builder()
                    .putInt("PERSON_ID", personId)
                    .putInt("PLAN_ID", planId)
                    .putInt("ID", id)
                    .putString("SCHEDULE_ID", scheduleId)
                    .build()

        }
    }

    private val plansRepository: PlansRepository = RepositoryFactory.getInstance().plansRepository
    private val appWidgetRepository: AppWidgetRepository = AppWidgetComponentFactory.getInstance().repository

    private fun confirmSchedule(context: Context) {
        // Missing ints fall back to -1 and a missing schedule id to null; these values pass
        // straight into the confirmation request.
        val planPerson = PlanPerson.createPlanPersonForConfirmation(
                inputData.getInt("PERSON_ID", -1),
                inputData.getInt("PLAN_ID", -1),
                inputData.getInt("ID", -1),
                inputData.getString("SCHEDULE_ID"))
        appWidgetRepository.setRefreshingFlagForWidgets(true, context)
        plansRepository.sendPlanPersonConfirmation(planPerson, applicationContext)
        // The flag is cleared only after the confirmation call returns, and a widget refresh is
        // requested after that.
        appWidgetRepository.setRefreshingFlagForWidgets(false, context)
        appWidgetRepository.setRefreshing(true, context)
    }

    override fun doWork(): Result {
        val context = applicationContext
        confirmSchedule(context)
        return Result.success()
    }
}
