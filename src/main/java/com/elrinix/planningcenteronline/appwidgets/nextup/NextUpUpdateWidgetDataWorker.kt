package com.elrinix.planningcenteronline.appwidgets.nextup

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.RemoteViews
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import com.elrinix.PlanningCenter.R
import com.elrinix.pco.api.ApiUtils
import com.elrinix.pco.appwidgets.AppWidgetComponentFactory
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory
import com.elrinix.pco.models.people.NextUp
import com.elrinix.pco.models.people.Schedule
import com.elrinix.pco.utils.AndroidRuntimeUtils
import com.elrinix.planningcenteronline.appwidgets.AppWidgetBaseWorker
import com.elrinix.planningcenteronline.appwidgets.SharedAppWidgetReceiver

/**
 * Redraws every next-up widget from the next-up cached per widget in the repository; this worker
 * fetches nothing itself.
 */
class NextUpUpdateWidgetDataWorker(context: Context,
                                   workerParams: WorkerParameters) :
    AppWidgetBaseWorker(context, workerParams) {

    private val organizationDataHelper =
        OrganizationDataHelperFactory.getInstance().organizationDataHelper

    private val appWidgetRepository = AppWidgetComponentFactory.getInstance().repository

    private fun getLayoutId(): Int {
        return R.layout.next_up_widget_layout
    }

    private fun updateWidget(
            context: Context,
            appWidgetManager: AppWidgetManager,
            appWidgetId: Int,
            nextUp: NextUp?,
            twentyFourHourDefault: Boolean,
            timeZoneDefault: String
        ) {
        // Construct the RemoteViews object
        val packageName = context.packageName
        // A new RemoteViews replaces the old one, so each branch below sets every visibility the
        // layout depends on.
        val views = RemoteViews(packageName, getLayoutId())

        setStagingIndicator(views, context)

        /*
         * For empty and not logged in states direct user to app
         */
        val contentIntent =
            PendingIntent.getActivity(
                applicationContext, appWidgetId,
                createLauncherIntent(applicationContext), PendingIntent.FLAG_UPDATE_CURRENT
                        or AndroidRuntimeUtils.pendingIntentBaseFlags()
            )
        // The widget id is the request code, so each widget gets its own PendingIntent. With
        // FLAG_UPDATE_CURRENT, a shared code would let one widget overwrite another's intent.
        views.setOnClickPendingIntent(R.id.next_up_empty_container, contentIntent)
        views.setOnClickPendingIntent(R.id.not_logged_in_container, contentIntent)

        val api = ApiUtils.getInstance()
        if (api.isAuthorized(context)) {
            // An explicit broadcast to the provider, whose onReceive sets the refreshing flag.
            val refreshIntent = Intent(context, NextUpAppWidgetProvider::class.java)
            refreshIntent.action = "com.elrinix.planningcenteronline.appwidgets.action.REFRESH_BUTTON_PRESSED"
            val refreshPendingIntent =
                PendingIntent.getBroadcast(
                    context, appWidgetId, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT
                            or AndroidRuntimeUtils.pendingIntentBaseFlags()
                )
            // same intent used for button on next up and empty next up
            views.setOnClickPendingIntent(R.id.refresh_button, refreshPendingIntent)
            views.setOnClickPendingIntent(R.id.no_future_plans_refresh_button, refreshPendingIntent)
            // Both button and indicator pairs are switched together, so whichever container is
            // visible shows the same state.
            if (appWidgetRepository.isUserInitiated(context) || appWidgetRepository.isScheduleRefreshing(context)) {
                // indicate that we're refreshing
                views.setViewVisibility(R.id.refresh_button, View.INVISIBLE)
                views.setViewVisibility(R.id.refreshing_indicator, View.VISIBLE)
                views.setViewVisibility(R.id.no_future_plans_refresh_button, View.INVISIBLE)
                views.setViewVisibility(
                    R.id.no_future_plans_refreshing_indicator,
                    View.VISIBLE
                )
            } else {
                views.setViewVisibility(R.id.refresh_button, View.VISIBLE)
                views.setViewVisibility(R.id.refreshing_indicator, View.INVISIBLE)
                views.setViewVisibility(R.id.no_future_plans_refresh_button, View.VISIBLE)
                views.setViewVisibility(
                    R.id.no_future_plans_refreshing_indicator,
                    View.INVISIBLE
                )
            }
            // Without planTime the time rows keep the layout's default text.
            if (nextUp != null && nextUp.planTime != null) {
                var schedule: Schedule? = null
                if (nextUp.schedules != null && nextUp.schedules.size > 0) {
                    schedule = nextUp.schedules[0] as Schedule?
                }
                views.setTextViewText(R.id.time_name, nextUp.planTime.formattedName)
                var use24Hour: Boolean
                var orgTimeZone: String?
                if (schedule != null) {
                    use24Hour = schedule.isOrganizationTwentyFourHourTime
                    orgTimeZone = if (schedule.organizationTimeZone == null) timeZoneDefault else schedule.organizationTimeZone
                } else {
                    use24Hour = twentyFourHourDefault
                    orgTimeZone = timeZoneDefault
                }
                views.setTextViewText(
                    R.id.time_date_info,
                    nextUp.planTime.generateDayShortTime(use24Hour, orgTimeZone)
                )
            }
            // The main container needs at least one schedule. A next-up with a time but no
            // schedules shows the empty container.
            if (nextUp != null && nextUp.schedules != null && nextUp.schedules.size > 0) {
                val schedule = nextUp.schedules[0] as Schedule?
                val scheduleIntent = createScheduleItemIntent(
                    applicationContext,
                    schedule!!
                )
                val schedulePendingIntent =
                    PendingIntent.getActivity(
                        applicationContext, appWidgetId, scheduleIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT or AndroidRuntimeUtils.pendingIntentBaseFlags()
                    )
                views.setOnClickPendingIntent(R.id.next_up_main_container, schedulePendingIntent)
                views.setOnClickPendingIntent(R.id.accept_or_decline_button, schedulePendingIntent)
                views.setOnClickPendingIntent(R.id.decline_button, schedulePendingIntent)

                // Accept targets the first unconfirmed schedule, not schedules[0]. If there is
                // none, the extra is null and the receiver enqueues nothing.
                val acceptIntent = SharedAppWidgetReceiver.createAcceptScheduleIntent(
                    applicationContext,
                    Schedule.findFirstUnconfirmedSchedule(nextUp.schedules)
                )
                // getBroadcast and getActivity PendingIntents are kept apart, so reusing the
                // widget id as request code doesn't clash with the activity intents.
                val acceptPendingIntent =
                    PendingIntent.getBroadcast(
                        applicationContext, appWidgetId, acceptIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT or AndroidRuntimeUtils.pendingIntentBaseFlags()
                    )
                // Accept button does nothing while the schedule is refreshing
                if (appWidgetRepository.isScheduleRefreshing(context)) {
                    views.setOnClickPendingIntent(R.id.accept_button, null)
                } else {
                    views.setOnClickPendingIntent(R.id.accept_button, acceptPendingIntent)
                }

                val combinedStatus = Schedule.getCombinedScheduleStatus(nextUp.schedules)

                if ("C" == combinedStatus) {
                    // hide accept/decline
                    views.setViewVisibility(R.id.accept_decline_section, View.INVISIBLE)
                    views.setViewVisibility(R.id.app_icon, View.VISIBLE)
                    views.setViewVisibility(R.id.footer_divider, View.INVISIBLE)
                } else {
                    // show accept/decline
                    views.setViewVisibility(R.id.accept_decline_section, View.VISIBLE)
                    views.setViewVisibility(R.id.app_icon, View.INVISIBLE)
                    views.setViewVisibility(R.id.footer_divider, View.VISIBLE)


                    // The separate accept and decline buttons appear only for a single unconfirmed
                    // schedule that can't be partially accepted. Partial acceptance or several
                    // unconfirmed schedules get the one accept-or-decline button, which opens the
                    // schedule screen.
                    if (nextUp.schedules.size <= 1 || !Schedule.schedulesIncludeMultipleUnconfirmed(nextUp.schedules)) {

                        val firstUnconfirmed = Schedule.findFirstUnconfirmedSchedule(nextUp.schedules)
                        if (firstUnconfirmed != null && firstUnconfirmed.isCanAcceptPartial) {
                            // partial acceptance possible, show accept-or-decline button
                            views.setViewVisibility(
                                R.id.accept_and_decline_button_container,
                                View.INVISIBLE
                            )
                            views.setViewVisibility(
                                R.id.accept_or_decline_button_container,
                                View.VISIBLE
                            )
                        } else {
                            // single confirmation, show accept/decline buttons
                            views.setViewVisibility(
                                R.id.accept_and_decline_button_container,
                                View.VISIBLE
                            )
                            views.setViewVisibility(
                                R.id.accept_or_decline_button_container,
                                View.INVISIBLE
                            )
                        }
                    } else {
                        // multiple unconfirmed, show accept-or-decline button
                        views.setViewVisibility(
                            R.id.accept_and_decline_button_container,
                            View.INVISIBLE
                        )
                        views.setViewVisibility(
                            R.id.accept_or_decline_button_container,
                            View.VISIBLE
                        )
                    }
                }
                // Team names combine all schedules, while the service type name comes from the
                // first schedule only.
                val uniqueTeamNames = Schedule.formatCombinedUniqueTeamNames(nextUp.schedules)
                views.setTextViewText(R.id.team_info, uniqueTeamNames)
                views.setTextViewText(
                    R.id.plan_service_type_name,
                    schedule.serviceTypeName
                )
                views.setViewVisibility(R.id.next_up_main_container, View.VISIBLE)
                views.setViewVisibility(R.id.next_up_empty_container, View.INVISIBLE)
            } else {
                views.setViewVisibility(R.id.next_up_main_container, View.INVISIBLE)
                views.setViewVisibility(R.id.next_up_empty_container, View.VISIBLE)
            }

            views.setViewVisibility(R.id.not_logged_in_container, View.INVISIBLE)
        } else {
            // When signed out, only the not-logged-in container shows, and it opens the app
            // through contentIntent.
            views.setViewVisibility(R.id.not_logged_in_container, View.VISIBLE)
            views.setViewVisibility(R.id.next_up_main_container, View.INVISIBLE)
            views.setViewVisibility(R.id.next_up_empty_container, View.INVISIBLE)
        }
        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views)
    }

    private fun updateAllWidgets() {
        // Get all ids
        val appWidgetManager = AppWidgetManager.getInstance(applicationContext)
        val twentyFourHourDefault = organizationDataHelper.isOrganizationTwentyFourHourTime(applicationContext)
        val timeZoneDefault = organizationDataHelper.getOrganizationTimeZone(applicationContext)
        val thisWidget = ComponentName(applicationContext, NextUpAppWidgetProvider::class.java)
        val appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget)
        // Each widget id has its own cached next-up. The organization values are read once and
        // shared across widgets.
        for (appWidgetId in appWidgetIds) {
            val nextUp = appWidgetRepository.getNextUp(appWidgetId, applicationContext)
            updateWidget(
                applicationContext,
                appWidgetManager,
                appWidgetId,
                nextUp,
                twentyFourHourDefault,
                timeZoneDefault!!
            )
        }
    }

    override fun doWork(): ListenableWorker.Result {
        updateAllWidgets()
        // Success is returned whenever drawing completes, so WorkManager never retries.
        return ListenableWorker.Result.success()
    }

}
