/*
 * Stand-in for com.google.android.youtube.player.YouTubeApiServiceUtil of Google's YouTube Android
 * Player API (never published to a Maven registry). As the real one, it reports whether the YouTube
 * app, which provides the player service, is installed and enabled on the device.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class YouTubeApiServiceUtil {

    static final String YOUTUBE_PACKAGE = "com.google.android.youtube";

    private YouTubeApiServiceUtil() {
    }

    public static YouTubeInitializationResult isYouTubeApiServiceAvailable(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(YOUTUBE_PACKAGE, 0);
            return info.enabled ? YouTubeInitializationResult.SUCCESS : YouTubeInitializationResult.SERVICE_DISABLED;
        } catch (PackageManager.NameNotFoundException e) {
            return YouTubeInitializationResult.SERVICE_MISSING;
        }
    }
}
