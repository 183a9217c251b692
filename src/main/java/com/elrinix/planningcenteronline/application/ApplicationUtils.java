/*
 * Static helpers used at application start-up: platform-service initialization, clipboard copying,
 * and creating or deleting Android notification channels. The channel helpers need API 26 or
 * later. The annotation only silences lint, so callers check the version first, as
 * PlanningCenterOnlineApplication does.
 */
package com.elrinix.planningcenteronline.application;

import com.elrinix.planningcenteronline.logging.FirebaseDatadogLoggingConfigurationProvider;
import com.elrinix.planningcenteronline.logging.LogHelper;
import com.elrinix.planningcenteronline.platform.KmpHelper;
import com.elrinix.planningcenteronline.remoteconfiguration.FirebaseRemoteConfigurationHelper;
import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class ApplicationUtils {

    /**
     * Start-up of the app's platform services: remote configuration first (the logging switch is
     * read from it), then logging to Datadog through Timber, then the shared KMP module.
     */
    public static void initialize(Context context) {
        FirebaseRemoteConfigurationHelper.INSTANCE.initialize();
        LogHelper.INSTANCE.install(context, new FirebaseDatadogLoggingConfigurationProvider());
        KmpHelper.INSTANCE.initialize(context);
    }

    public static void copyToClipboard(Context context, String clipboardLabel, String clipboardContent) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The label is descriptive only; setting the clip replaces whatever was on the primary
        // clipboard.
        ClipData clip = ClipData.newPlainText(clipboardLabel, clipboardContent);
        clipboard.setPrimaryClip(clip);
    }

    @TargetApi(26)
    public static void createNotificationChannel(Context context, String id, CharSequence name, int importance, String description) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Without a NotificationManager the channel is not created and nothing is reported to the
        // caller.
        if (notificationManager != null) {
            NotificationChannel channel = new NotificationChannel(id, name, importance);
            channel.setDescription(description);
            // Creating a channel whose id already exists makes no duplicate; Android keeps the
            // existing channel and its importance.
            notificationManager.createNotificationChannel(channel);
        }
    }

    @TargetApi(26)
    public static void deleteNotificationChannel(Context context, String id) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // Deleting an id that does not exist does nothing, so start-up can delete retired ids
            // on every launch.
            notificationManager.deleteNotificationChannel(id);
        }
    }
}
