/*
 * Broadcast receiver shared by the widgets that handles three actions. An accept-schedule intent
 * carries a PlanPerson extra, which becomes an AcceptScheduleWorker job. The two change
 * notifications are re-sent as explicit intents, one to each provider class in the planner or
 * schedule list. The companion builds the accept intent that feeds this path.
 */
package com.elrinix.planningcenteronline.appwidgets

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import com.elrinix.pco.models.people.Schedule
import com.elrinix.pco.models.plans.PlanPerson

class SharedAppWidgetReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            "com.elrinix.planningcenteronline.appwidgets.action.ACCEPT_SCHEDULE" -> acceptSchedule(context, intent)
            "com.elrinix.planningcenteronline.appwidgets.action.SCHEDULE_REFRESHING_STATE_CHANGED" -> broadcastScheduleRefreshingChanged(context)
            "com.elrinix.planningcenteronline.appwidgets.action.NEXT_UP_DATA_CHANGED" -> broadcastNextUpDataChanged(context)
        }
    }

    private fun acceptSchedule(context: Context, intent: Intent) {
        // The extra is null when createAcceptScheduleIntent was given a null schedule; in that
        // case nothing is enqueued.
        val planPerson = intent.getParcelableExtra<PlanPerson>("PLAN_PERSON_DATA")
        if (DEBUG) { Log.d(TAG, "acceptSchedule(): plan person=" + planPerson) }
        if (planPerson != null) {

            // The person, plan, plan-person and schedule ids are passed to the worker as input
            // data.
            val acceptScheduleRequest = OneTimeWorkRequestBuilder<AcceptScheduleWorker>()
                .setInputData(
                    AcceptScheduleWorker.buildInputData(
                        planPerson.personId,
                        planPerson.planId,
                        planPerson.id,
                        planPerson.scheduleId
                    )
                )
                .build()
            WorkManager.getInstance(context).enqueue(acceptScheduleRequest)
        }
    }


    private fun broadcastNextUpDataChanged(context: Context) {
        // An explicit intent per class reaches each planner provider's onReceive, where
        // NEXT_UP_DATA_CHANGED becomes an enqueued data refresh.
        for (providerClass in AppWidgetConstants.plannerWidgetProviders) {
            val intent = Intent(context, providerClass)
            intent.action = "com.elrinix.planningcenteronline.appwidgets.action.NEXT_UP_DATA_CHANGED"
            context.sendBroadcast(intent)
        }
    }


    private fun broadcastScheduleRefreshingChanged(context: Context) {
        // Sent to every class in scheduleWidgetProviders, not the planner list.
        for (providerClass in AppWidgetConstants.scheduleWidgetProviders) {
            val intent = Intent(context, providerClass)
            intent.action = "com.elrinix.planningcenteronline.appwidgets.action.SCHEDULE_REFRESHING_STATE_CHANGED"
            context.sendBroadcast(intent)
        }
    }



    companion object {

        private val TAG = SharedAppWidgetReceiver::class.java.simpleName

        /**
         * Compile-time switch that gates the debug log in acceptSchedule.
         */
        private const val DEBUG = false

        /**
         * A null schedule puts a null extra, so the resulting broadcast enqueues no work.
         */
        fun createAcceptScheduleIntent(context: Context, schedule: Schedule?): Intent {
            val intent = Intent(context, SharedAppWidgetReceiver::class.java)
            intent.action = "com.elrinix.planningcenteronline.appwidgets.action.ACCEPT_SCHEDULE"
            intent.putExtra(
                "PLAN_PERSON_DATA",
                schedule?.createPlanPerson()
            )

            return intent
        }
    }
}
