/*
 * Supplies the rows of a widget's team list. onDataSetChanged loads the widget's next-up plan,
 * copies its people and positions, and keeps each category that has someone or an open position to
 * show. getViewAt recomputes a category's confirmed, unconfirmed-plus-needed and declined counts
 * from the cached people and positions. The three lists are rebuilt together and emptied together.
 */
package com.elrinix.planningcenteronline.appwidgets

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import com.elrinix.PlanningCenter.R
import com.elrinix.pco.appwidgets.AppWidgetComponentFactory
import com.elrinix.pco.appwidgets.AppWidgetRepository
import com.elrinix.pco.models.organization.PlanPersonCategory
import com.elrinix.pco.models.plans.PlanPerson
import com.elrinix.pco.models.plans.PlanPosition

class AppWidgetTeamItemsRemoteViewFactory(private val context: Context, private val intent: Intent?)
    : RemoteViewsService.RemoteViewsFactory {

    private val appWidgetRepository: AppWidgetRepository = AppWidgetComponentFactory.getInstance().repository

    private val categories: MutableList<PlanPersonCategory> = ArrayList()
    private val people: MutableList<PlanPerson> = ArrayList()
    private val positions: MutableList<PlanPosition> = ArrayList()

    override fun getViewTypeCount(): Int {
        return 1
    }

    override fun onCreate() {
    }

    override fun onDataSetChanged() {
        // Calls into the repository run under this app's identity rather than the caller's until
        // restoreCallingIdentity.
        val identityToken = Binder.clearCallingIdentity()
        val appWidgetId = intent?.getExtras()
                ?.getInt(
                        AppWidgetManager.EXTRA_APPWIDGET_ID,
                        AppWidgetManager.INVALID_APPWIDGET_ID) ?: AppWidgetManager.INVALID_APPWIDGET_ID
        val nextUp = appWidgetRepository.getNextUp(appWidgetId, context)
        // All three lists are cleared first, so a refresh with no next-up plan leaves the widget
        // with no rows.
        categories.clear()
        people.clear()
        positions.clear()
        // Categories are filled only when categories, people and positions are all non-null; if
        // any of them is null, every list stays empty.
        nextUp?.teamInfo?.planPersonCategories?.let {
            nextUp.teamInfo.planPeople?.let {
                nextUp.teamInfo.planPositions?.let {
                    // People and positions are stored for every team, not just listed ones,
                    // because each count takes the full list plus a category id.
                    people.addAll(nextUp.teamInfo.planPeople)
                    positions.addAll(nextUp.teamInfo.planPositions)
                    nextUp.teamInfo.planPersonCategories.forEach {
                        // Only teams with at least one confirmed, unconfirmed/needed or declined person are listed
                        if (PlanPerson.getConfirmedCountForTeams(
                                people, listOf(it.id)) > 0
                            || (PlanPerson.getUnconfirmedCountForTeams(
                                people, listOf(it.id)) +
                                PlanPosition.getNeededPositionCountForTeam(positions, listOf(it.id))) > 0
                            || PlanPerson.getDeclinedCountForTeams(
                                people, listOf(it.id)) > 0) {
                            // For example, a team with no confirmed or declined people and two
                            // needed positions is kept, and its row shows 2 as unconfirmed.
                            categories.add(it)
                        }
                    }
                }
            }
        }
        Binder.restoreCallingIdentity(identityToken)
    }

    override fun getItemId(position: Int): Long {
        // Positions past the end get id 0.
        return if (position >= categories.size) 0L else categories[position].id.toLong()
    }

    override fun getCount(): Int {
        return categories.size
    }

    override fun hasStableIds(): Boolean {
        return true
    }

    override fun getLoadingView(): RemoteViews? {
        return null
    }

    override fun getViewAt(position: Int): RemoteViews? {
        var views: RemoteViews? = null
        if (position < categories.size) {
            val category = categories[position]
            views = RemoteViews(context.packageName, R.layout.app_widget_team_list_item)
            views.setTextViewText(R.id.team_info, category.name)
            views.setTextViewText(R.id.confirmed_count,
                    PlanPerson.getConfirmedCountForTeams(people, listOf(category.id)).toString())
            // Needed positions count as unconfirmed here, matching the inclusion rule in
            // onDataSetChanged.
            views.setTextViewText(R.id.unconfirmed_count,
                    (PlanPerson.getUnconfirmedCountForTeams(people, listOf(category.id)) +
                            PlanPosition.getNeededPositionCountForTeam(positions, listOf(category.id))).toString())
            views.setTextViewText(R.id.declined_count,
                    PlanPerson.getDeclinedCountForTeams(people, listOf(category.id)).toString())
            // The empty fill-in intent means every row uses the same click action.
            views.setOnClickFillInIntent(R.id.widget_team_item, Intent())
        }
        return views
    }

    override fun onDestroy() {
        categories.clear()
        people.clear()
        positions.clear()
    }
}
