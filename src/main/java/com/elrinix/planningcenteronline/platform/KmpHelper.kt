/*
 * Hands the shared Platform its Android-backed API, build and string providers, all built from one
 * Context; call initialize before shared code needs them.
 */
package com.elrinix.planningcenteronline.platform

import android.content.Context
import shared.Platform

object KmpHelper {
    fun initialize(context: Context) {
        Platform.initialize(
            apiInfo = ServicesAppApiInfo(context),
            buildInfo = ServicesAppBuildInfo(),
            strings = ServicesAppStrings(context),
            context = context
        )
    }
}
