/*
 * Builds the home-screen widget views for a person's next scheduled plan and pushes them to
 * AppWidgetManager. Subclass workers call updateWidgetLayouts with a NextUp value and the widget's
 * size range in dp. It builds one portrait and one landscape RemoteViews. For each, chooseLayoutId
 * picks one of four layouts by width and height, and populateWidgetViews fills it in. Filling
 * branches three ways: logged out, logged in with no schedules, and logged in with schedules. The
 * last case wires pending intents, text and visibility for accept/decline controls, team and song
 * lists, a team summary and footer buttons. The refresh state read from the shared
 * AppWidgetRepository decides whether spinners or buttons show.
 */
package com.elrinix.planningcenteronline.appwidgets.schedulerandrehearse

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
import com.elrinix.planningcenteronline.appwidgets.AppWidgetSongItemsRemoteViewsService
import com.elrinix.planningcenteronline.appwidgets.AppWidgetTeamItemsRemoteViewsService
import com.elrinix.planningcenteronline.appwidgets.SharedAppWidgetReceiver
import com.elrinix.planningcenteronline.messaging.MessagingUtils
import com.elrinix.planningcenteronline.shortcut.ShortcutHelper

/**
 * Base class for the data and options workers. Their doWork only has to supply a NextUp and sizes
 * to updateWidgetLayouts.
 */
abstract class SchedulerAndRehearseBaseWidgetWorker(context: Context, workerParams: WorkerParameters) :
    AppWidgetBaseWorker(context, workerParams) {

    companion object {
    }

    /**
     * Read once per worker instance from the singleton factory. Used here only for the permission
     * check that gates the text-message button.
     */
    private val peopleDataHelper: PeopleDataHelper = PeopleDataHelperFactory.getInstance().peopleDataHelper

    private val organizationDataHelper: OrganizationDataHelper = OrganizationDataHelperFactory.getInstance().organizationDataHelper

    /**
     * Source of the refresh flags and, through getAppWidgetRepository, of each widget's stored
     * NextUp.
     */
    private val appWidgetRepository: AppWidgetRepository = AppWidgetComponentFactory.getInstance().repository

    /**
     * Height threshold in dp from an integer resource, so it can vary by resource configuration.
     * Only heights strictly above it count as tall.
     */
    private val minLargeLayoutHeightDp = context.resources.getInteger(R.integer.scheduler_and_rehearse_widget_min_large_layout_height_dp)

    /**
     * Width and height pick the layout independently. For example, with a threshold of 200, a size
     * of 400x250 gives the large layout, 400x150 the wide one, 300x250 the tall one and 300x150
     * the small one.
     */
    private fun chooseLayoutId(width:Int, height:Int):Int =
        if (isWideWidth(width)) {
            if (isTallHeight(height)) R.layout.scheduler_and_rehearse_widget_large_layout else R.layout.scheduler_and_rehearse_widget_wide_layout
        } else {
            if (isTallHeight(height)) R.layout.scheduler_and_rehearse_widget_tall_layout else R.layout.scheduler_and_rehearse_widget_small_layout
        }

    /**
     * Strict comparison, so a widget exactly 320 dp wide still counts as narrow.
     */
    private fun isWideWidth(width:Int) = width > 320

    private fun isTallHeight(height:Int) = height > minLargeLayoutHeightDp

    /**
     * Adds unconfirmed people and still-needed positions across the given team ids, and is true
     * only when that total is zero. For example, 2 unconfirmed people plus 1 needed position gives
     * 3, so the result is false.
     */
    private fun isTeamFullyConfirmed(teamsInfo: TeamInfo, teams: List<Int>) : Boolean {
        val unconfirmedCount =
            PlanPerson.getUnconfirmedCountForTeams(
                teamsInfo.getPlanPeople(),
                teams
            ) + PlanPosition.getNeededPositionCountForTeam(
                teamsInfo.getPlanPositions(),
                teams
            )
        return unconfirmedCount == 0
    }

    /**
     * The width and height passed here must be the same pair that chose the layout in
     * chooseLayoutId. The same isWideWidth and isTallHeight tests then decide which lists and
     * sections get filled, so they stay consistent with the layout's shape.
     */
    private fun populateWidgetViews(
        remoteViews: RemoteViews,
        width: Int,
        height: Int,
        nextUp: NextUp?,
        appWidgetId: Int,
        context: Context
    ) {
        setStagingIndicator(remoteViews, context)

        // a pending intent for opening the app
        // for the scenario where schedule data is empty/unavailable
        // or the person is logged out
        val pendingIntentLauncherActivity = PendingIntent.getActivity(
            applicationContext,
            appWidgetId,
            createLauncherIntent(applicationContext),
            PendingIntent.FLAG_UPDATE_CURRENT or AndroidRuntimeUtils.getPendingIntentFlags()
        )
        // Both fallback containers are wired before the authorization check. Whichever of them
        // ends up visible, a tap opens the app.
        remoteViews.setOnClickPendingIntent(
            R.id.next_up_empty_container,
            pendingIntentLauncherActivity
        )
        remoteViews.setOnClickPendingIntent(
            R.id.not_logged_in_container,
            pendingIntentLauncherActivity
        )

        if (ApiUtils.getInstance().isAuthorized(context)) {

            // The app icon appears only in wide layouts. Being GONE in narrow ones frees its
            // space.
            if (shouldShowAppIcon(width)) {
                remoteViews.setViewVisibility(R.id.app_icon, View.VISIBLE)
            } else {
                remoteViews.setViewVisibility(R.id.app_icon, View.GONE)
            }

            // An explicit broadcast back to this widget's provider class. The action string must
            // match what the provider side checks for.
            val refreshScheduleData = Intent(
                context,
                SchedulerAndRehearseAppWidgetProvider::class.java
            )
            refreshScheduleData.action =
                "com.elrinix.planningcenteronline.appwidgets.action.REFRESH_BUTTON_PRESSED"
            val refreshButtonPendingIntent = PendingIntent.getBroadcast(
                context,
                appWidgetId,
                refreshScheduleData,
                PendingIntent.FLAG_UPDATE_CURRENT or AndroidRuntimeUtils.getPendingIntentFlags()
            )
            remoteViews.setOnClickPendingIntent(
                R.id.refresh_button,
                refreshButtonPendingIntent
            )
            remoteViews.setOnClickPendingIntent(
                R.id.no_future_plans_refresh_button,
                refreshButtonPendingIntent
            )

            // The refresh button shows only when neither a user-initiated refresh nor a schedule
            // refresh is in progress. Otherwise a progress indicator takes its place. INVISIBLE
            // rather than GONE keeps the slot's space, so the layout does not jump when they swap.
            if (!appWidgetRepository.isUserInitiated(context) && !appWidgetRepository.isScheduleRefreshing(
                    context
                )
            ) {
                remoteViews.setViewVisibility(R.id.refresh_button, View.VISIBLE)
                remoteViews.setViewVisibility(
                    R.id.refreshing_indicator,
                    View.INVISIBLE
                )
                remoteViews.setViewVisibility(
                    R.id.no_future_plans_refresh_button,
                    View.VISIBLE
                )
                remoteViews.setViewVisibility(
                    R.id.no_future_plans_refreshing_indicator,
                    View.INVISIBLE
                )
            } else {
                remoteViews.setViewVisibility(
                    R.id.refresh_button,
                    View.INVISIBLE
                )
                remoteViews.setViewVisibility(R.id.refreshing_indicator, View.VISIBLE)
                remoteViews.setViewVisibility(
                    R.id.no_future_plans_refresh_button,
                    View.INVISIBLE
                )
                remoteViews.setViewVisibility(
                    R.id.no_future_plans_refreshing_indicator,
                    View.VISIBLE
                )
            }

            // There must be at least one schedule. The first entry supplies the titles, dates and
            // plan ids for every intent built below, even when a later schedule is the unconfirmed
            // one.
            if (nextUp != null && nextUp.getSchedules() != null && nextUp.getSchedules().size > 0) {
                val firstEntry = nextUp.getSchedules()[0]

                // install the pending intent that will open the app
                // (to Next Up schedules when one or more are available)
                val pendingIntentNextUpSchedules = PendingIntent.getActivity(
                    applicationContext,
                    appWidgetId,
                    createScheduleItemIntent(
                        applicationContext,
                        firstEntry
                    ),
                    PendingIntent.FLAG_UPDATE_CURRENT or AndroidRuntimeUtils.getPendingIntentFlags()
                )
                // Both buttons open the app at the first schedule, where the choice is made,
                // rather than acting directly from the widget.
                remoteViews.setOnClickPendingIntent(
                    R.id.accept_or_decline_button,
                    pendingIntentNextUpSchedules
                )
                remoteViews.setOnClickPendingIntent(
                    R.id.decline_button,
                    pendingIntentNextUpSchedules
                )

                // The same intent serves three places: a tap on the main container, the team
                // list's item template and the quick summary container.
                val pendingIntentOpenPlanTeams = PendingIntent.getActivity(
                    applicationContext,
                    appWidgetId,
                    createOpenPlanTeamsIntent(applicationContext, firstEntry),
                    PendingIntent.FLAG_UPDATE_CURRENT or AndroidRuntimeUtils.getPendingIntentFlags()
                )
                remoteViews.setOnClickPendingIntent(
                    R.id.next_up_main_container,
                    pendingIntentOpenPlanTeams
                )

                remoteViews.setTextViewText(
                    R.id.plan_service_type_name,
                    firstEntry.getServiceTypeName()
                )
                remoteViews.setTextViewText(
                    R.id.plan_date_info,
                    firstEntry.getShortDates()
                )


                // NOTE: should we support accepting all schedules if more than one schedule that has pending status???

                val schedule = Schedule.findFirstUnconfirmedSchedule(nextUp.getSchedules())
                // The direct accept button broadcasts to SharedAppWidgetReceiver for the first
                // unconfirmed schedule only, not for all pending schedules.
                val touchIntent = SharedAppWidgetReceiver.createAcceptScheduleIntent(
                    applicationContext,
                    schedule
                )
                val acceptScheduleIntent = PendingIntent.getBroadcast(
                    applicationContext,
                    appWidgetId,
                    touchIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT or AndroidRuntimeUtils.getPendingIntentFlags()
                )

                // While a schedule refresh runs, the accept button's click is cleared, so taps do
                // nothing until the next rebuild wires it again.
                if (appWidgetRepository.isScheduleRefreshing(context)) {
                    remoteViews.setOnClickPendingIntent(R.id.accept_button, null)
                } else {
                    remoteViews.setOnClickPendingIntent(
                        R.id.accept_button,
                        acceptScheduleIntent
                    )
                }

                // modify AND/OR controls layout based on confirmed/pending status

                val cumulativeScheduleStatus = Schedule.getCombinedScheduleStatus(nextUp.getSchedules())
                // "C" is the confirmed status
                val isPendingStatus = if ("C" == cumulativeScheduleStatus) {
                    remoteViews.setViewVisibility(R.id.accept_decline_section, View.GONE)
                    false
                } else {
                    remoteViews.setViewVisibility(R.id.accept_decline_section, View.VISIBLE)
                    // determine AND/OR controls layout based on confirmed/pending status
                    if (nextUp.getSchedules().size > 1 && Schedule.schedulesIncludeMultipleUnconfirmed(nextUp.getSchedules())) {
                        remoteViews.setViewVisibility(R.id.accept_and_decline_button_container, View.INVISIBLE)
                        remoteViews.setViewVisibility(R.id.accept_or_decline_button_container, View.VISIBLE)
                    } else {
                        val pendingSchedule = Schedule.findFirstUnconfirmedSchedule(nextUp.getSchedules())
                        if (pendingSchedule != null && pendingSchedule.isCanAcceptPartial) {
                            remoteViews.setViewVisibility(R.id.accept_and_decline_button_container, View.INVISIBLE)
                            remoteViews.setViewVisibility(R.id.accept_or_decline_button_container, View.VISIBLE)
                        } else {
                            remoteViews.setViewVisibility(R.id.accept_and_decline_button_container, View.VISIBLE)
                            remoteViews.setViewVisibility(R.id.accept_or_decline_button_container, View.INVISIBLE)
                        }
                    }
                    true
                }

                // This padding is made visible whenever schedules exist, whatever the status.
                remoteViews.setViewVisibility(
                    R.id.optional_accept_decline_right_padding,
                    View.VISIBLE
                )

                if (nextUp.getTeamInfo() != null) {
                    // show and populate team information

                    // account for the optional standard formatting used in team members list
                    // to show team names for items associated with teams
                    val teams = ArrayList<Int>()
                    if (nextUp.getTeamInfo().getPlanPersonCategories() != null) {
                        for (personCat in nextUp.getTeamInfo().getPlanPersonCategories()) {
                            teams.add(personCat.id)
                        }
                    }

                    // Tall layouts show a scrolling team list. Short ones show counts instead.
                    if (isTallHeight(height)) {
                        // show and populate team items list
                        val intentTeamList = Intent(context,
                            AppWidgetTeamItemsRemoteViewsService::class.java)
                        intentTeamList.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                        // Intent.filterEquals ignores extras. Putting the intent's own URI form in
                        // its data makes each widget id's intent distinct, so the list service is
                        // not given the same adapter for different widgets.
                        intentTeamList.data = Uri.parse(intentTeamList.toUri(Intent.URI_INTENT_SCHEME))
                        remoteViews.setRemoteAdapter(R.id.plan_teams_list, intentTeamList)
                        remoteViews.setEmptyView(R.id.plan_teams_list, R.id.empty_plan_teams)
                        // NOTE: team info section command overridden because of team list
                        remoteViews.setViewVisibility(R.id.switch_accounts_for_team_list_section, View.INVISIBLE)
                        remoteViews.setViewVisibility(R.id.text_message_button_top_padding, View.VISIBLE)
                        // we can skip the header divider for the list shown in a large height widget
                        remoteViews.setPendingIntentTemplate(R.id.plan_teams_list, pendingIntentOpenPlanTeams)
                    } else {
                        // show and populate aggregated team info
                        var teamInfoTitle: String
                        // Exactly one team gets its formatted name. Any other count, including
                        // zero, gets the generic multiple-teams title.
                        if (teams.size == 1) {
                            teamInfoTitle = PlanPersonCategory.formatCombinedTeamNames(nextUp.getTeamInfo().getPlanPersonCategories(), listOf(teams[0]))
                        } else {
                            teamInfoTitle = context.getString(R.string.widget_team_summary_multiple_teams_title)
                        }

                        remoteViews.setTextViewText(R.id.team_info, teamInfoTitle)
                        val confirmedCount =
                            PlanPerson.getConfirmedCountForTeams(
                                nextUp.getTeamInfo().getPlanPeople(),
                                teams
                            )
                        remoteViews.setTextViewText(
                            R.id.confirmed_count,
                            confirmedCount.toString()
                        )
                        // Unconfirmed people and needed positions are summed. For example, 1
                        // unconfirmed person and 2 open positions show "3".
                        val unconfirmedCount =
                            PlanPerson.getUnconfirmedCountForTeams(
                                nextUp.getTeamInfo().getPlanPeople(),
                                teams
                            ) + PlanPosition.getNeededPositionCountForTeam(
                                nextUp.getTeamInfo().getPlanPositions(),
                                teams
                            )
                        remoteViews.setTextViewText(R.id.unconfirmed_count,
                            unconfirmedCount.toString()
                        )
                        val declinedCount =
                            PlanPerson.getDeclinedCountForTeams(
                                nextUp.getTeamInfo().getPlanPeople(),
                                teams
                            )
                        remoteViews.setTextViewText(
                            R.id.declined_count,
                            declinedCount.toString()
                        )
                        remoteViews.setViewVisibility(R.id.header_divider, View.GONE)
                        remoteViews.setViewVisibility(R.id.switch_accounts_for_team_info_section, View.INVISIBLE)

                        if (isPendingStatus) {
                            // when waiting for user action to accept or decline
                            // hide the padding at end of team info section
                            // since the AND/OR controls are shown
                            remoteViews.setViewVisibility(
                                R.id.team_info_bottom_padding,
                                View.GONE
                            )
                        } else {
                            remoteViews.setViewVisibility(
                                R.id.team_info_bottom_padding,
                                View.VISIBLE
                            )
                        }
                        // The section becomes INVISIBLE, not GONE, only when all three counts are
                        // zero, so its space is kept.
                        val availableTeamInfo =
                            confirmedCount != 0 || unconfirmedCount != 0 || declinedCount != 0
                        if (availableTeamInfo) {
                            remoteViews.setViewVisibility(R.id.team_info_section, View.VISIBLE)
                        } else {
                            remoteViews.setViewVisibility(R.id.team_info_section, View.INVISIBLE)
                        }

                        remoteViews.setViewVisibility(R.id.text_message_button_top_padding, View.GONE)
                    }

                    // Wide layouts add the song list, built the same way as the team list. Its
                    // item clicks open the plan order for the first schedule.
                    if (isWideWidth(width)) {
                        // show and populate song items list
                        val intentSongList = Intent(context,
                            AppWidgetSongItemsRemoteViewsService::class.java)
                        intentSongList.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                        intentSongList.data = Uri.parse(intentSongList.toUri(Intent.URI_INTENT_SCHEME))
                        remoteViews.setRemoteAdapter(R.id.plan_songs_list, intentSongList)
                        remoteViews.setEmptyView(R.id.plan_songs_list, R.id.empty_plan_songs)
                        // NOTE: song info section command overridden due to song list
                        remoteViews.setViewVisibility(R.id.header_divider, View.GONE)
                        remoteViews.setViewVisibility(R.id.switch_accounts_for_song_info_section, View.INVISIBLE)

                        val songItemsClickPendingIntent = PendingIntent.getActivity(
                            applicationContext,
                            appWidgetId,
                            createOpenPlanOrderIntent(applicationContext, firstEntry),
                            PendingIntent.FLAG_UPDATE_CURRENT or AndroidRuntimeUtils.getPendingIntentFlags()
                        )
                        remoteViews.setPendingIntentTemplate(R.id.plan_songs_list, songItemsClickPendingIntent)
                    }

                    // Requires a tall height and a width over 520 dp. For example, 600 dp wide
                    // shows the summary, while 480 dp, though wide, hides it.
                    if (shouldShowQuickSummary(height, width)) {
                        // show and populate team quick summary container when available
                        remoteViews.setViewVisibility(R.id.team_quick_summary_section_container, View.VISIBLE)

                        remoteViews.setOnClickPendingIntent(
                            R.id.team_quick_summary_section_container,
                            pendingIntentOpenPlanTeams)
                    } else {
                        remoteViews.setViewVisibility(R.id.team_quick_summary_section_container, View.GONE)
                    }

                    // Computed for every layout, because the summary fields are set whether or not
                    // the container is visible. isTeamFullyConfirmed sums the same two counts, so
                    // the checkmark shows exactly when this number is 0.
                    val unconfirmedCount = PlanPerson.getUnconfirmedCountForTeams(
                        nextUp.getTeamInfo().getPlanPeople(),
                        teams) + PlanPosition.getNeededPositionCountForTeam(
                            nextUp.getTeamInfo().getPlanPositions(),
                        teams)

                    remoteViews.setTextViewText(
                        R.id.summary_pending_count,
                        unconfirmedCount.toString()
                    )
                    if (isTeamFullyConfirmed(nextUp.getTeamInfo(), teams)) {
                        // show checkmark
                        remoteViews.setViewVisibility(R.id.summary_confirmed_indicator, View.VISIBLE)
                        remoteViews.setViewVisibility(R.id.summary_pending_count, View.INVISIBLE)
                    } else {
                        // show number of unconfirmed/needed
                        remoteViews.setViewVisibility(R.id.summary_confirmed_indicator, View.INVISIBLE)
                        remoteViews.setViewVisibility(R.id.summary_pending_count, View.VISIBLE)
                    }
                }

                // Opens ShortcutActivity with the first schedule's organization, service type and
                // plan ids. CLEAR_TOP means an existing instance of that activity, and whatever is
                // above it in the task, is reused rather than stacked.
                val sendMessageIntent = Intent(applicationContext, ShortcutActivity::class.java)
                sendMessageIntent.action = "com.elrinix.planningcenteronline.intent_action_send_message_shortcut"
                ShortcutHelper.putIdExtras(
                    sendMessageIntent,
                    firstEntry.getOrganizationId(),
                    firstEntry.getServiceTypeId(),
                    firstEntry.getPlanId()
                )
                sendMessageIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                val sendMessagePendingIntent = PendingIntent.getActivity(
                    applicationContext,
                    appWidgetId,
                    sendMessageIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT or AndroidRuntimeUtils.getPendingIntentFlags()
                )
                remoteViews.setOnClickPendingIntent(R.id.text_message_button, sendMessagePendingIntent)
                // The button and its separator show only when the device has telephony and the
                // person's permissions reach level 5 by PermissionHelper's measure. Otherwise both
                // are GONE.
                val showTextMessageButton = MessagingUtils.isTelephonyAvailable(context) &&
                        PermissionHelper.hasLevelAtLeast(
                            peopleDataHelper.getPermissions(applicationContext),
                            5)
                if (showTextMessageButton) {
                    remoteViews.setViewVisibility(R.id.text_message_button_container, View.VISIBLE)
                    remoteViews.setViewVisibility(R.id.footer_button_separator, View.VISIBLE)
                } else {
                    remoteViews.setViewVisibility(R.id.text_message_button_container, View.GONE)
                    remoteViews.setViewVisibility(R.id.footer_button_separator, View.GONE)
                }
                remoteViews.setTextViewText(R.id.text_message_button,
                    applicationContext.getString(R.string.widget_text_message_short_button_label))

                // Built the same way as the message shortcut, with a different action. Its
                // visibility is not changed here.
                val openMediaIntent = Intent(applicationContext, ShortcutActivity::class.java)
                openMediaIntent.action = "com.elrinix.planningcenteronline.intent_action_media_player_shortcut"
                ShortcutHelper.putIdExtras(
                    openMediaIntent,
                    firstEntry.getOrganizationId(),
                    firstEntry.getServiceTypeId(),
                    firstEntry.getPlanId()
                )
                openMediaIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                val openMediaPendingIntent = PendingIntent.getActivity(
                    applicationContext,
                    appWidgetId,
                    openMediaIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT or AndroidRuntimeUtils.getPendingIntentFlags()
                )
                remoteViews.setOnClickPendingIntent(R.id.media_player_button, openMediaPendingIntent)
                remoteViews.setTextViewText(R.id.media_player_button,
                    applicationContext.getString(R.string.widget_media_player_short_button_label))

                // Swapped with INVISIBLE rather than GONE, so both containers keep their space.
                remoteViews.setViewVisibility(R.id.next_up_main_container, View.VISIBLE)
                remoteViews.setViewVisibility(R.id.next_up_empty_container, View.INVISIBLE)
            } else {
                // show layout indicating no available plans for rehearsal
                remoteViews.setViewVisibility(R.id.next_up_main_container, View.INVISIBLE)
                remoteViews.setViewVisibility(R.id.next_up_empty_container, View.VISIBLE)
            }
            // Reached in both logged-in cases, so the logged-out message is hidden whether or not
            // schedules exist.
            remoteViews.setViewVisibility(R.id.not_logged_in_container, View.INVISIBLE)
        } else {
            // show layout indicating account not logged in
            remoteViews.setViewVisibility(R.id.not_logged_in_container, View.VISIBLE)
            remoteViews.setViewVisibility(R.id.next_up_main_container, View.INVISIBLE)
            remoteViews.setViewVisibility(R.id.next_up_empty_container, View.INVISIBLE)
        }
    }

    private fun shouldShowAppIcon(width:Int) = isWideWidth(width)

    private fun shouldShowQuickSummary(height:Int, width:Int) = isTallHeight(height) && isWideWidth(width) && width > 520

    /**
     * Lets subclasses load each widget's stored NextUp without holding their own repository.
     */
    protected fun getAppWidgetRepository() = appWidgetRepository

    /**
     * The portrait layout is sized by minimum width and maximum height, and the landscape one by
     * maximum width and minimum height. For example, min 250x110 and max 330x180 give portrait
     * (250,180) and landscape (330,110): the first is narrow, and the second is wide because 330
     * is over 320. Both views are fully populated before they are combined.
     */
    protected fun updateWidgetLayouts(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int, newNextUp: NextUp?, dpWidth:Int, dpHeight:Int, dpMaxWidth:Int, dpMaxHeight:Int) {
        val packageName = context.packageName

        // builds separate portrait and landscape layouts and combines them
        // so the launcher can pick the one matching the orientation

        val portraitRemoteViews = RemoteViews(packageName, chooseLayoutId(dpWidth, dpMaxHeight))
        populateWidgetViews(portraitRemoteViews, dpWidth, dpMaxHeight, newNextUp, appWidgetId, context)

        val landscapeRemoteViews = RemoteViews(packageName, chooseLayoutId(dpMaxWidth, dpHeight))
        populateWidgetViews(landscapeRemoteViews, dpMaxWidth, dpHeight, newNextUp, appWidgetId, context)

        val viewsFlipper = RemoteViews(landscapeRemoteViews, portraitRemoteViews)

        appWidgetManager.updateAppWidget(appWidgetId, viewsFlipper)
    }
}
