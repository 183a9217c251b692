package app.tv

import android.content.Context
import android.content.pm.PackageManager

// Reports whether the device declares the leanback (TV) system feature
object LeanbackChecker {
    /**
     * A null context or a missing package manager gives false instead of throwing.
     */
    fun isLeanbackDevice(context: Context?): Boolean {
        context?.packageManager?.let { pm ->
            if (pm.hasSystemFeature(PackageManager.FEATURE_LEANBACK)) {
                return true
            }
        }
        return false
    }
}
