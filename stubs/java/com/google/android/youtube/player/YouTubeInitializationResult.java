/*
 * Stand-in for com.google.android.youtube.player.YouTubeInitializationResult of Google's YouTube
 * Android Player API (never published to a Maven registry). Only the members the app calls.
 */
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

public enum YouTubeInitializationResult {
    SUCCESS,
    SERVICE_MISSING,
    SERVICE_DISABLED,
    INTERNAL_ERROR;

    /** Missing or disabled YouTube app: the user can fix it (install or enable the app). */
    public boolean isUserRecoverableError() {
        return this == SERVICE_MISSING || this == SERVICE_DISABLED;
    }

    /**
     * A dialog that explains the problem and takes the user to the fix: the store page of the
     * YouTube app (missing) or its settings page (disabled); the request code is the one the
     * activity gets back.
     */
    public Dialog getErrorDialog(final Activity activity, final int requestCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (this == SERVICE_MISSING) {
            builder.setTitle("Get YouTube")
                    .setMessage("This app won't run without the YouTube app, which is missing from your device.")
                    .setPositiveButton("Get YouTube", (dialog, which) -> start(activity, requestCode,
                            new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + YouTubeApiServiceUtil.YOUTUBE_PACKAGE))));
        } else if (this == SERVICE_DISABLED) {
            builder.setTitle("Enable YouTube")
                    .setMessage("This app won't work unless you enable the YouTube app.")
                    .setPositiveButton("Enable YouTube", (dialog, which) -> start(activity, requestCode,
                            new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.parse("package:" + YouTubeApiServiceUtil.YOUTUBE_PACKAGE))));
        } else {
            builder.setMessage("An error occurred while initializing the YouTube player.");
        }
        return builder.setNegativeButton(android.R.string.cancel, null).create();
    }

    private static void start(Activity activity, int requestCode, Intent intent) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            // nothing can handle it on this device
        }
    }
}
