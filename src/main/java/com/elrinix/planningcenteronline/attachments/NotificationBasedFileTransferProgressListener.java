/*
 * Reports file-transfer progress as a notification progress bar, reposting the notification with
 * the given tag and id from the shared builder. Posts are throttled to one every two seconds, but
 * a call that reaches 100 percent always posts.
 */
package com.elrinix.planningcenteronline.attachments;

import android.content.Context;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.elrinix.pco.api.organization.interfaces.FileTransferProgressListener;

public class NotificationBasedFileTransferProgressListener implements FileTransferProgressListener {
    private final NotificationCompat.Builder builder;
    private final String notificationTag;
    private final int notificationId;
    /**
     * Starts at -1, so the first onProgress call always passes the two-second check.
     */
    private long lastUpdateTime = -1;
    private final long totalBytes;
    private final Context context;

    public NotificationBasedFileTransferProgressListener(NotificationCompat.Builder builder, String notificationTag, int notificationId, long totalBytes, Context context) {
        this.builder = builder;
        this.notificationTag = notificationTag;
        this.notificationId = notificationId;
        this.totalBytes = totalBytes;
        this.context = context;
    }

    /**
     * Worked example: 512 of 2048 bytes gives 25. The result is clamped to the range 0 to 100.
     */
    private int calculatePercent(long currentBytes) {
        float precentFloat = ((float) currentBytes / totalBytes) * 100;
        int percent = (int) precentFloat;
        if (percent < 0) {
            percent = 0;
        }
        if (percent > 100) {
            percent = 100;
        }
        return percent;
    }

    @Override
    public void onProgress(long currentBytes) {
        if (builder == null) return;
        long currentTime = System.currentTimeMillis();
        if ((currentTime - lastUpdateTime > 2000) || calculatePercent(currentBytes) == 100) {
            lastUpdateTime = currentTime;
            final NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
            // When the total is zero, no percentage can be computed, so the bar is shown as
            // indeterminate.
            if (totalBytes == 0) {
                builder.setProgress(0, 0, true);
            } else {
                builder.setProgress(100, calculatePercent(currentBytes), false);
            }
            notificationManager.notify(notificationTag, notificationId, builder.build());
        }
    }
}
