/*
 * Creates a team-list factory per request, passing the application context and the request's
 * intent, from which the factory reads the widget id.
 */
package com.elrinix.planningcenteronline.appwidgets

import android.content.Intent
import android.widget.RemoteViewsService

class AppWidgetTeamItemsRemoteViewsService : RemoteViewsService() {

    override fun onGetViewFactory(intent: Intent) : RemoteViewsService.RemoteViewsFactory {
        return AppWidgetTeamItemsRemoteViewFactory(applicationContext, intent)
    }
}
