/*
 * Renders the scheduler home-screen widget into RemoteViews for subclasses, which fetch a NextUp
 * and the widget's size options and then call updateWidget. updateWidget builds one view set per
 * orientation, and populateWidgetViews fills each set. It binds launcher clicks first, then
 * branches on authorization, on whether any schedule exists, on the combined confirmation status
 * and on layout size, showing or hiding containers and binding PendingIntents for refresh, accept,
 * opening the plan and messaging. The singletons read in init supply the permission level, the
 * refresh flags and the large-layout height threshold.
 */
package com.elrinix.planningcenteronline.appwidgets.scheduler

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.RemoteViews
import androidx.work.WorkerParameters
import com.elrinix.PlanningCenter.R
import com.elrinix.pco.api.ApiUtils
import com.elrinix.pco.appwidgets.AppWidgetComponentFactory
import com.elrinix.pco.appwidgets.AppWidgetRepository
import com.elrinix.pco.content.organization.OrganizationDataHelper
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory
import com.elrinix.pco.content.people.PeopleDataHelper
import com.elrinix.pco.content.people.PeopleDataHelperFactory
import com.elrinix.pco.models.organization.PlanPersonCategory
import com.elrinix.pco.models.people.NextUp
import com.elrinix.pco.models.people.Schedule
import com.elrinix.pco.models.plans.PlanPerson
import com.elrinix.pco.models.plans.PlanPosition
import com.elrinix.pco.models.plans.TeamInfo
import com.elrinix.pco.permission.PermissionHelper
import com.elrinix.pco.utils.AndroidRuntimeUtils
import com.elrinix.planningcenteronline.activities.ShortcutActivity
import com.elrinix.planningcenteronline.appwidgets.AppWidgetBaseWorker
import com.elrinix.planningcenteronline.appwidgets.AppWidgetTeamItemsRemoteViewsService
import com.elrinix.planningcenteronline.appwidgets.SharedAppWidgetReceiver
import com.elrinix.planningcenteronline.messaging.MessagingUtils
import com.elrinix.planningcenteronline.shortcut.ShortcutHelper
import java.util.ArrayList

/**
 * Subclasses never touch views directly; they pass a NextUp and the four option sizes to
 * updateWidget.
 */
abstract class SchedulerBaseWidgetWorker(
    context: Context,
    workerParams: WorkerParameters
) : AppWidgetBaseWorker(context, workerParams) {
    private val peopleDataHelper: PeopleDataHelper
    private val organizationDataHelper: OrganizationDataHelper
    /**
     * Protected so subclasses can load the NextUp for a widget id; the base class itself reads
     * only the refresh flags from it.
     */
    protected val appWidgetRepository: AppWidgetRepository
    /**
     * Height threshold in dp, read from an integer resource; heights strictly above it use the
     * large layout.
     */
    private val largeLayoutMinHeightDp: Int
    /**
     * The comparison is strict, so a height equal to the threshold still gets the small layout.
     */
    private fun getLayoutForHeight(height: Int): Int {
        return if (height > largeLayoutMinHeightDp) {
            R.layout.scheduler_widget_large_layout
        } else {
            R.layout.scheduler_widget_small_layout
        }
    }

    /**
     * Must use the same test as getLayoutForHeight, because populateWidgetViews uses it to choose
     * between the list adapter and the plain count views, and only one of these fits the layout
     * that was inflated.
     */
    private fun isLargeLayout(height: Int): Boolean {
        return height > largeLayoutMinHeightDp
    }

    /**
     * Pending means unconfirmed people plus still-needed positions for the given categories. For
     * example, 2 unconfirmed and 1 needed position give 3, so the result is false; only a sum of 0
     * returns true.
     */
    private fun allTeamsConfirmed(teamInfo: TeamInfo, teamIds: List<Int>): Boolean {
        val pending = PlanPerson.getUnconfirmedCountForTeams(
            teamInfo.planPeople, teamIds
        ) + PlanPosition.getNeededPositionCountForTeam(teamInfo.planPositions, teamIds)
        return pending == 0
    }

    /**
     * Called once per orientation with that orientation's width and height, so both size tests
     * below see the numbers for the layout that was actually inflated.
     */
    private fun populateWidgetViews(
        remoteViews: RemoteViews, width: Int, height: Int,
        nextUp: NextUp?, appWidgetId: Int, context: Context
    ) {
        // Runs before the authorization check, so the staging indicator is set in every state,
        // including logged out.
        setStagingIndicator(remoteViews, context)
        // A var because it is reassigned to the refresh and then the accept broadcast; each
        // setOnClickPendingIntent keeps the value it got, so later reassignments leave earlier
        // bindings intact. Using appWidgetId as the request code keeps separate widget instances
        // from sharing one PendingIntent, and FLAG_UPDATE_CURRENT replaces the extras of a
        // matching one.
        var pendingIntent =
            PendingIntent.getActivity(
                applicationContext, appWidgetId,
                createLauncherIntent(applicationContext),
                AndroidRuntimeUtils.getPendingIntentFlags() or PendingIntent.FLAG_UPDATE_CURRENT
            )
        // The empty and logged-out containers both open the app through the launcher intent,
        // whichever branch runs below.
        remoteViews.setOnClickPendingIntent(R.id.next_up_empty_container, pendingIntent)
        remoteViews.setOnClickPendingIntent(R.id.not_logged_in_container, pendingIntent)
        val apiUtils: ApiUtils = ApiUtils.getInstance()
        // When not authorized, only the not-logged-in container is made visible, and everything
        // else in the branch is skipped.
        if (apiUtils.isAuthorized(context)) {
            // Width above 250 shows the icon: 251 shows it, 250 hides it.
            if (shouldShowAppIcon(width)) {
                remoteViews.setViewVisibility(R.id.app_icon, View.VISIBLE)
            } else {
                remoteViews.setViewVisibility(R.id.app_icon, View.GONE)
            }

            // Schedule Refresh button
            val refreshIntent = Intent(context, SchedulerAppWidgetProvider::class.java)
            // The broadcast goes to SchedulerAppWidgetProvider with this action, and both the
            // header refresh button and the empty-state refresh button share it.
            refreshIntent.setAction("com.elrinix.planningcenteronline.appwidgets.action.REFRESH_BUTTON_PRESSED")
            pendingIntent = PendingIntent.getBroadcast(
                context,
                appWidgetId, refreshIntent,
                AndroidRuntimeUtils.getPendingIntentFlags() or PendingIntent.FLAG_UPDATE_CURRENT
            )
            remoteViews.setOnClickPendingIntent(R.id.refresh_button, pendingIntent)
            remoteViews.setOnClickPendingIntent(R.id.no_future_plans_refresh_button, pendingIntent)
            // A refresh started by the user or a schedule refresh in progress both swap the
            // refresh buttons for spinners; INVISIBLE rather than GONE keeps the header from
            // shifting.
            if (appWidgetRepository.isUserInitiated(context) ||
                appWidgetRepository.isScheduleRefreshing(context)
            ) {
                remoteViews.setViewVisibility(R.id.refresh_button, View.INVISIBLE)
                remoteViews.setViewVisibility(R.id.refreshing_indicator, View.VISIBLE)
                remoteViews.setViewVisibility(R.id.no_future_plans_refresh_button, View.INVISIBLE)
                remoteViews.setViewVisibility(
                    R.id.no_future_plans_refreshing_indicator,
                    View.VISIBLE
                )
            } else {
                remoteViews.setViewVisibility(R.id.refresh_button, View.VISIBLE)
                remoteViews.setViewVisibility(R.id.refreshing_indicator, View.INVISIBLE)
                remoteViews.setViewVisibility(R.id.no_future_plans_refresh_button, View.VISIBLE)
                remoteViews.setViewVisibility(
                    R.id.no_future_plans_refreshing_indicator,
                    View.INVISIBLE
                )
            }
            // The next-up view needs at least one schedule; a null NextUp, null schedules or an
            // empty list all fall to the empty container.
            if (nextUp != null && nextUp.schedules != null && nextUp.schedules.size > 0) {
                // The first schedule supplies the title, the dates and the ids for every click
                // intent below.
                val nextUpSchedule = nextUp.schedules[0]
                var mainClickIntent = createScheduleItemIntent(applicationContext, nextUpSchedule)
                val mainClickPendingIntent =
                    PendingIntent.getActivity(
                        applicationContext, appWidgetId,
                        mainClickIntent,
                        AndroidRuntimeUtils.getPendingIntentFlags() or PendingIntent.FLAG_UPDATE_CURRENT
                    )
                // The single accept-or-decline button and the decline button both open the
                // schedule item screen rather than sending a broadcast.
                remoteViews.setOnClickPendingIntent(
                    R.id.accept_or_decline_button,
                    mainClickPendingIntent
                )
                remoteViews.setOnClickPendingIntent(R.id.decline_button, mainClickPendingIntent)
                // This intent is reused for the main container, the list item template and the
                // team summary, so all three open the plan's teams.
                mainClickIntent = createOpenPlanTeamsIntent(applicationContext, nextUpSchedule)
                val openPlanTeamsPendingIntent =
                    PendingIntent.getActivity(
                        applicationContext, appWidgetId,
                        mainClickIntent,
                        AndroidRuntimeUtils.getPendingIntentFlags() or PendingIntent.FLAG_UPDATE_CURRENT
                    )
                remoteViews.setOnClickPendingIntent(
                    R.id.next_up_main_container,
                    openPlanTeamsPendingIntent
                )

                // next up section
                remoteViews.setTextViewText(
                    R.id.plan_service_type_name,
                    nextUpSchedule.serviceTypeName
                )
                remoteViews.setTextViewText(R.id.plan_date_info, nextUpSchedule.shortDates)

                // accept/decline section
                pendingIntent = PendingIntent.getBroadcast(
                    applicationContext, appWidgetId,
                    SharedAppWidgetReceiver.createAcceptScheduleIntent(
                        applicationContext,
                        Schedule.findFirstUnconfirmedSchedule(nextUp.schedules)
                    ),
                    AndroidRuntimeUtils.getPendingIntentFlags() or PendingIntent.FLAG_UPDATE_CURRENT
                )
                // While a schedule refresh runs, the accept button has no click handler, so taps
                // do nothing until the next render.
                if (appWidgetRepository.isScheduleRefreshing(context)) {
                    remoteViews.setOnClickPendingIntent(R.id.accept_button, null)
                } else {
                    remoteViews.setOnClickPendingIntent(R.id.accept_button, pendingIntent)
                }
                var showAcceptDecline: Boolean
                // The schedules are combined into one status, and only that combined value decides
                // whether the accept/decline section appears.
                val combinedScheduleStatus: String =
                    Schedule.getCombinedScheduleStatus(nextUp.schedules)
                // "C" is the confirmed status
                if ("C" == combinedScheduleStatus) {
                    showAcceptDecline = false
                    remoteViews.setViewVisibility(R.id.accept_decline_section, View.GONE)
                } else {
                    showAcceptDecline = true
                    remoteViews.setViewVisibility(R.id.accept_decline_section, View.VISIBLE)

                    // decide which accept/decline button style
                    if (nextUp.schedules.size > 1 &&
                        Schedule.schedulesIncludeMultipleUnconfirmed(nextUp.schedules)
                    ) {
                        remoteViews.setViewVisibility(
                            R.id.accept_and_decline_button_container, View.INVISIBLE
                        )
                        remoteViews.setViewVisibility(
                            R.id.accept_or_decline_button_container, View.VISIBLE
                        )
                    } else if (Schedule.findFirstUnconfirmedSchedule(nextUp.schedules)?.isCanAcceptPartial == true) {
                        remoteViews.setViewVisibility(
                            R.id.accept_and_decline_button_container, View.INVISIBLE
                        )
                        remoteViews.setViewVisibility(
                            R.id.accept_or_decline_button_container, View.VISIBLE
                        )
                    } else {
                        remoteViews.setViewVisibility(
                            R.id.accept_and_decline_button_container, View.VISIBLE
                        )
                        remoteViews.setViewVisibility(
                            R.id.accept_or_decline_button_container, View.INVISIBLE
                        )
                    }
                }

                // team info sections
                if (nextUp.teamInfo != null) {
                    // Holds every category id in the team info and stays empty when the categories
                    // are null; all counts below are taken over these ids.
                    val categoryIds: MutableList<Int> = ArrayList()
                    if (nextUp.teamInfo.planPersonCategories != null) {
                        for (category in nextUp.teamInfo.planPersonCategories) {
                            categoryIds.add(category.id)
                        }
                    }
                    // The large layout fills plan_teams_list through
                    // AppWidgetTeamItemsRemoteViewsService, and the small layout shows only a name
                    // and three counts.
                    if (isLargeLayout(height)) {
                        val serviceIntent = Intent(
                            context,
                            AppWidgetTeamItemsRemoteViewsService::class.java
                        )
                        serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                        // Intent equality ignores extras, so turning the intent into its data URI
                        // makes each widget id's service intent distinct and gives each widget its
                        // own adapter.
                        serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)))
                        remoteViews.setRemoteAdapter(R.id.plan_teams_list, serviceIntent)
                        remoteViews.setEmptyView(R.id.plan_teams_list, R.id.empty_plan_teams)
                        remoteViews.setViewVisibility(
                            R.id.switch_accounts_for_team_list_section,
                            View.INVISIBLE
                        )
                        // List items fire this template, so tapping a team row opens the plan's
                        // teams.
                        remoteViews.setPendingIntentTemplate(
                            R.id.plan_teams_list,
                            openPlanTeamsPendingIntent
                        )
                    } else {
                        var teamInfoText: String
                        // Exactly one category shows that category's name; zero or several
                        // categories both get the generic multiple-teams title.
                        if (categoryIds.size == 1) {
                            teamInfoText = PlanPersonCategory.formatCombinedTeamNames(
                                nextUp.teamInfo.planPersonCategories, listOf(
                                    categoryIds[0]
                                )
                            )
                        } else {
                            teamInfoText = context.getString(
                                R.string.widget_team_summary_multiple_teams_title
                            )
                        }
                        remoteViews.setTextViewText(R.id.team_info, teamInfoText)
                        remoteViews.setTextViewText(
                            R.id.confirmed_count, PlanPerson.getConfirmedCountForTeams(
                                nextUp.teamInfo.planPeople, categoryIds
                            ).toString()
                        )
                        // Needed positions count as unconfirmed here: 2 unconfirmed people and 1
                        // needed position show 3.
                        remoteViews.setTextViewText(
                            R.id.unconfirmed_count,
                            (PlanPerson.getUnconfirmedCountForTeams(
                                nextUp.teamInfo.planPeople, categoryIds
                            ) + PlanPosition.getNeededPositionCountForTeam(
                                nextUp.teamInfo.planPositions,
                                categoryIds
                            )).toString()
                        )
                        remoteViews.setTextViewText(
                            R.id.declined_count, PlanPerson.getDeclinedCountForTeams(
                                nextUp.teamInfo.planPeople, categoryIds
                            ).toString()
                        )
                        remoteViews.setViewVisibility(R.id.header_divider, View.GONE)
                        remoteViews.setViewVisibility(
                            R.id.switch_accounts_for_team_info_section, View.INVISIBLE
                        )
                        // When the accept/decline section is shown, the extra bottom padding is
                        // dropped.
                        if (showAcceptDecline) {
                            remoteViews.setViewVisibility(
                                R.id.team_info_bottom_padding, View.GONE
                            )
                        } else {
                            remoteViews.setViewVisibility(
                                R.id.team_info_bottom_padding, View.VISIBLE
                            )
                        }
                        // The whole team section is hidden only when confirmed, pending and
                        // declined are all 0.
                        if (PlanPerson.getConfirmedCountForTeams(
                                nextUp.teamInfo.planPeople,
                                categoryIds
                            ) == 0 &&
                            PlanPerson.getUnconfirmedCountForTeams(
                                nextUp.teamInfo.planPeople,
                                categoryIds
                            )
                            + PlanPosition.getNeededPositionCountForTeam(
                                nextUp.teamInfo.planPositions, categoryIds
                            ) == 0 &&
                            PlanPerson.getDeclinedCountForTeams(
                                nextUp.teamInfo.planPeople,
                                categoryIds
                            ) == 0
                        ) {
                            remoteViews.setViewVisibility(R.id.team_info_section, View.INVISIBLE)
                        } else {
                            remoteViews.setViewVisibility(R.id.team_info_section, View.VISIBLE)
                        }
                    }
                    // Shown only on the large layout wider than 260; because the large-layout test
                    // comes first, a wide small layout still hides it.
                    if (shouldShowTeamSummary(height, width)) {
                        remoteViews.setViewVisibility(
                            R.id.team_quick_summary_section_container,
                            View.VISIBLE
                        )
                        remoteViews.setOnClickPendingIntent(
                            R.id.team_quick_summary_section_container,
                            openPlanTeamsPendingIntent
                        )
                    } else {
                        remoteViews.setViewVisibility(
                            R.id.team_quick_summary_section_container,
                            View.GONE
                        )
                    }
                    // The pending count is written even when the summary is hidden, so it is ready
                    // if the other orientation shows it.
                    remoteViews.setTextViewText(
                        R.id.summary_pending_count,
                        (PlanPerson.getUnconfirmedCountForTeams(
                            nextUp.teamInfo.planPeople,
                            categoryIds
                        ) +
                                PlanPosition.getNeededPositionCountForTeam(
                                    nextUp.teamInfo.planPositions, categoryIds
                                )).toString()
                    )
                    // With nothing pending, a confirmed indicator takes the count's place;
                    // otherwise the count shows and the indicator is hidden.
                    if (allTeamsConfirmed(nextUp.teamInfo, categoryIds)) {
                        remoteViews.setViewVisibility(
                            R.id.summary_confirmed_indicator, View.VISIBLE
                        )
                        remoteViews.setViewVisibility(R.id.summary_pending_count, View.INVISIBLE)
                    } else {
                        remoteViews.setViewVisibility(
                            R.id.summary_confirmed_indicator, View.INVISIBLE
                        )
                        remoteViews.setViewVisibility(R.id.summary_pending_count, View.VISIBLE)
                    }
                }

                // text message button
                val messageIntent =
                    Intent(applicationContext, ShortcutActivity::class.java)
                messageIntent.setAction("com.elrinix.planningcenteronline.intent_action_send_message_shortcut")
                // Carries the organization, service type and plan ids so ShortcutActivity can open
                // messaging for this plan.
                ShortcutHelper.putIdExtras(
                    messageIntent,
                    nextUpSchedule.organizationId,
                    nextUpSchedule.serviceTypeId,
                    nextUpSchedule.planId
                )
                messageIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                remoteViews.setOnClickPendingIntent(
                    R.id.text_message_button,
                    PendingIntent.getActivity(
                        applicationContext, appWidgetId,
                        messageIntent,
                        AndroidRuntimeUtils.getPendingIntentFlags() or PendingIntent.FLAG_UPDATE_CURRENT
                    )
                )
                val userAccessLevel =
                    peopleDataHelper.getPermissions(applicationContext)
                // The section appears only when the device has telephony and the user's permission
                // level passes hasLevelAtLeast with 5; the button's click handler and label are
                // set either way.
                if (MessagingUtils.isTelephonyAvailable(context) &&
                    PermissionHelper.hasLevelAtLeast(
                        userAccessLevel,
                        5
                    )
                ) {
                    remoteViews.setViewVisibility(R.id.text_message_section, View.VISIBLE)
                } else {
                    remoteViews.setViewVisibility(R.id.text_message_section, View.GONE)
                }
                remoteViews.setTextViewText(
                    R.id.text_message_button,
                    applicationContext.getString(R.string.widget_text_message_button_label)
                )
                // Exactly one of the main and empty containers is visible at a time.
                remoteViews.setViewVisibility(R.id.next_up_main_container, View.VISIBLE)
                remoteViews.setViewVisibility(R.id.next_up_empty_container, View.INVISIBLE)
            } else {
                remoteViews.setViewVisibility(R.id.next_up_main_container, View.INVISIBLE)
                remoteViews.setViewVisibility(R.id.next_up_empty_container, View.VISIBLE)
            }
            // Hidden so the not-logged-in view does not cover the content once the user is
            // authorized.
            remoteViews.setViewVisibility(R.id.not_logged_in_container, View.INVISIBLE)
        } else {
            // The not-logged-in path touches only these three containers, so the other views keep
            // whatever the inflated layout sets.
            remoteViews.setViewVisibility(R.id.not_logged_in_container, View.VISIBLE)
            remoteViews.setViewVisibility(R.id.next_up_main_container, View.INVISIBLE)
            remoteViews.setViewVisibility(R.id.next_up_empty_container, View.INVISIBLE)
        }
    }

    private fun shouldShowAppIcon(width: Int): Boolean {
        return width > 250
    }

    /**
     * Requires both conditions: a large layout and a width strictly above 260.
     */
    private fun shouldShowTeamSummary(height: Int, width: Int): Boolean {
        return isLargeLayout(height) && width > 260
    }

    /**
     * Portrait takes minWidth with maxHeight, and landscape takes maxWidth with minHeight,
     * following how launchers report widget sizes. For example, with a threshold of 200, maxHeight
     * 300 gives portrait the large layout while minHeight 110 gives landscape the small one.
     */
    protected fun updateWidget(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        nextUp: NextUp?,
        minWidth: Int,
        minHeight: Int,
        maxWidth: Int,
        maxHeight: Int
    ) {
        val packageName = context.getPackageName()
        val portraitViews = RemoteViews(packageName, getLayoutForHeight(maxHeight))
        populateWidgetViews(portraitViews, minWidth, maxHeight, nextUp, appWidgetId, context)
        val landscapeViews = RemoteViews(packageName, getLayoutForHeight(minHeight))
        populateWidgetViews(landscapeViews, maxWidth, minHeight, nextUp, appWidgetId, context)
        // The two-view constructor lets the system pick the landscape or portrait set by
        // orientation; calling updateAppWidget replaces all earlier views for this id.
        appWidgetManager.updateAppWidget(appWidgetId, RemoteViews(landscapeViews, portraitViews))
    }

    companion object {
    }

    /**
     * Runs at construction, before any updateWidget call; context here is the constructor
     * parameter.
     */
    init {
        peopleDataHelper = PeopleDataHelperFactory.getInstance().peopleDataHelper
        organizationDataHelper =
            OrganizationDataHelperFactory.getInstance().organizationDataHelper
        appWidgetRepository = AppWidgetComponentFactory.getInstance().repository
        largeLayoutMinHeightDp = context.getResources()
            .getInteger(R.integer.scheduler_widget_min_large_layout_height_dp)
    }
}
