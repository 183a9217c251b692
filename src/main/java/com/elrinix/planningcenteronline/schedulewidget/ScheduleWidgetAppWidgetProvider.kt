package com.elrinix.planningcenteronline.schedulewidget

import android.appwidget.AppWidgetProvider

/**
 * The "Schedule" home-screen widget's provider. SharedAppWidgetReceiver forwards the schedule
 * refreshing-state broadcasts to it (AppWidgetConstants.scheduleWidgetProviders); this build ships
 * no layout or provider XML for it, so no widget of this kind can be placed and the provider has
 * nothing of its own to draw. Its items open PlanningCenterOnlineActivity with FROM_SCHEDULE_WIDGET.
 */
class ScheduleWidgetAppWidgetProvider : AppWidgetProvider()
