/*
 * Fixed build metadata for the shared layer; osVersion is the device's API level as text, and
 * isDebugMode starts false but can be reassigned.
 */
package com.elrinix.planningcenteronline.platform

import android.os.Build
import shared.BuildInfo

class ServicesAppBuildInfo : BuildInfo {
    override val platform: String = "android"
    override var isDebugMode: Boolean = false
    override val osVersion: String = Build.VERSION.SDK_INT.toString()
    override val buildNumber: String = "21060109"
    override val versionName: String = "6.1.9"
    override val bundleId: String = "com.elrinix.PlanningCenter"
}
