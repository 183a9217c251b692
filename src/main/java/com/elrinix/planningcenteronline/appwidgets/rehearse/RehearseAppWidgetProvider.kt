package com.elrinix.planningcenteronline.appwidgets.rehearse

import android.appwidget.AppWidgetProvider

/**
 * The "Rehearse" home-screen widget's provider. It is listed with the planner widget providers
 * (AppWidgetConstants), so their refresh and clean-up also cover it; this build ships no layout
 * or provider XML for it, so no widget of this kind can be placed and the provider has nothing of
 * its own to draw.
 */
class RehearseAppWidgetProvider : AppWidgetProvider()
