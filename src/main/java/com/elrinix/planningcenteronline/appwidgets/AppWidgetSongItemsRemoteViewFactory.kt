/*
 * Supplies the rows of a widget's song list. onDataSetChanged looks up the widget's next-up plan
 * in the widget repository and keeps only its song items. getCount, getItemId and getViewAt then
 * serve rows from that cached list, which reflects the last refresh until onDataSetChanged
 * rebuilds it or onDestroy empties it.
 */
package com.elrinix.planningcenteronline.appwidgets

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.view.View
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import com.elrinix.PlanningCenter.R
import com.elrinix.pco.appwidgets.AppWidgetComponentFactory
import com.elrinix.pco.appwidgets.AppWidgetRepository
import com.elrinix.pco.models.plans.PlanItem

class AppWidgetSongItemsRemoteViewFactory(private val context: Context, private val intent: Intent?)
    : RemoteViewsService.RemoteViewsFactory {

    private val appWidgetRepository: AppWidgetRepository = AppWidgetComponentFactory.getInstance().repository

    private val songItems: MutableList<PlanItem> = ArrayList()

    override fun getViewTypeCount(): Int {
        return 1
    }

    override fun onCreate() {
    }

    override fun onDataSetChanged() {
        // Clearing the calling identity makes the repository lookup run as this app rather than as
        // the process that bound the service; the identity is restored once the list is rebuilt.
        val identityToken = Binder.clearCallingIdentity()
        // A missing intent, missing extras or missing id all fall back to INVALID_APPWIDGET_ID.
        val appWidgetId = intent?.getExtras()
                ?.getInt(
                        AppWidgetManager.EXTRA_APPWIDGET_ID,
                        AppWidgetManager.INVALID_APPWIDGET_ID) ?: AppWidgetManager.INVALID_APPWIDGET_ID
        val nextUp = appWidgetRepository.getNextUp(appWidgetId, context)
        songItems.clear()
        nextUp?.planItems?.forEach {
            // This is an exact, case-sensitive match; items with any other type, or with no type,
            // are left out.
            if ("song" == it.itemType ) {
                songItems.add(it)
            }
        }
        Binder.restoreCallingIdentity(identityToken)
    }

    override fun getItemId(position: Int): Long {
        // Out-of-range positions get id 0 instead of throwing.
        return if (position >= songItems.size) 0L else songItems[position].id.toLong()
    }

    override fun getCount(): Int {
        return songItems.size
    }

    override fun hasStableIds(): Boolean {
        return true
    }

    override fun getLoadingView(): RemoteViews? {
        return null
    }

    override fun getViewAt(position: Int): RemoteViews? {
        var views: RemoteViews? = null
        if (position < songItems.size) {
            val songItem = songItems[position]
            views = RemoteViews(context.packageName, itemLayoutId)
            val format = context.getString(itemTextResId)
            val songTitle = songItem.title
            val text = String.format(format, songTitle)
            views.setTextViewText(R.id.song_name, text)
            views.setTextViewText(R.id.song_key, songItem.keyName)
            val keyVisibility =
                    if (songItem.keyName == null || songItem.keyName.isEmpty()) {
                        View.INVISIBLE
                    } else {
                        View.VISIBLE
                    }
            views.setViewVisibility(R.id.song_key, keyVisibility)
            // An empty fill-in intent adds no per-row extras, so every row triggers the same click
            // action.
            views.setOnClickFillInIntent(R.id.widget_song_item, Intent())
        }
        return views
    }

    override fun onDestroy() {
        songItems.clear()
    }

    private val itemTextResId: Int
        get() = R.string.widget_song_item_text

    private val itemLayoutId: Int
        get() = R.layout.app_widget_song_list_item
}
