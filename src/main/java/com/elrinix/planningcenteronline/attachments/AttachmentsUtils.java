/*
 * Builds and posts the file-upload notifications, and opens the attachment dialogs and the file
 * details screen. Every notification goes through postNotification under one fixed id, so the tag
 * from buildNotificationTag is what tells uploads apart. A later in-progress, complete or error
 * notice with the same tag replaces the earlier one. Tapping a notification relaunches the main
 * activity with navigation extras built from a FileDestinationInfo. Its PendingIntent request code
 * comes from nextRequestCode, which shares a 128-entry in-memory tag map and a counter kept in
 * default shared preferences. startUpload shows the in-progress notice and then hands the same
 * intent to the service.
 */
package com.elrinix.planningcenteronline.attachments;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.FragmentManager;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.models.ApiErrors;
import com.elrinix.pco.models.Attachment;
import com.elrinix.pco.utils.AndroidRuntimeUtils;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineActivity;

import java.util.LinkedHashMap;
import java.util.Map;

public class AttachmentsUtils {

    /**
     * Maps a notification tag to its PendingIntent request code. Because the map keeps insertion
     * order and is capped below, the tag added longest ago is dropped first, and a dropped tag
     * gets a fresh code if it is seen again.
     */
    private static final LinkedHashMap<String, Integer> requestCodeMap = new MaxSizeLinkedHashMap<>();

    /**
     * Guards the tag map and the stored counter together, so two callers can't read the same
     * counter value and hand out one code twice.
     */
    private static final Object requestCodeLock = new Object();

    // max size LinkedHashMap
    private static class MaxSizeLinkedHashMap<K, V> extends LinkedHashMap<K,V> {

        /**
         * Called after each put; returning true once size passes 128 removes the eldest entry, so
         * the map never holds more than 128 tags.
         */
        @Override
        protected boolean removeEldestEntry(Map.Entry eldest) {
            return size() > 128;
        }
    }

    // lazy holder
    private static class AttachmentsUtilsHolder {
        /**
         * Created on the first getInstance call, when this holder class is initialised; class
         * initialisation runs once, so all callers share one instance.
         */
        private static final AttachmentsUtils instance = new AttachmentsUtils();
    }

    public static AttachmentsUtils getInstance() {
        return AttachmentsUtilsHolder.instance;
    }

    @SuppressLint("MissingPermission")
    private void postNotification(Context context, String tag, Notification notification) {
        // NotificationManagerCompat keys a notification by tag and id together, so with one id for
        // every upload the tag alone decides whether a post adds a notification or replaces one.
        int notificationId = 500;
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.notify(tag, notificationId, notification);
    }

    private void putNavigationExtras(Intent intent, FileDestinationInfo fileDestinationInfo) {

        // Only the "Song" and "Media" types add extras; any other type leaves a plain relaunch.
        // Ids are parsed with Integer.valueOf, so a non-numeric id throws NumberFormatException
        // here.
        if ("Song".equals(fileDestinationInfo.type)) {
            // Song targets open navigation index 2. Arrangement and key entries are added only
            // when those child levels exist: createSongWithArrangement(7, "A", 3, "B") gives song
            // id 7 and arrangement id 3 but no key id.
            intent.putExtra("navigation_index_to_show", 2);
            Bundle bundle = new Bundle();
            bundle.putInt("navigation_song_id", Integer.valueOf(fileDestinationInfo.id));
            bundle.putString("navigation_song_name", fileDestinationInfo.name);
            if (fileDestinationInfo.child != null) {
                bundle.putInt("navigation_arrangement_id", Integer.valueOf(fileDestinationInfo.child.id));
                bundle.putString("navigation_arrangement_name", fileDestinationInfo.child.name);
                if (fileDestinationInfo.child.child != null) {
                    bundle.putInt("navigation_key_id", Integer.valueOf(fileDestinationInfo.child.child.id));
                    bundle.putString("navigation_key_name", fileDestinationInfo.child.child.name);
                }
            }

            intent.putExtra("navigation_args_to_show", bundle);
        }
        else if ("Media".equals(fileDestinationInfo.type)) {
            // Media targets open navigation index 3 and read no child levels.
            intent.putExtra("navigation_index_to_show", 3);
            Bundle bundle = new Bundle();
            bundle.putInt("navigation_media_id", Integer.valueOf(fileDestinationInfo.id));
            bundle.putString("navigation_media_name", fileDestinationInfo.name);
            intent.putExtra("navigation_args_to_show", bundle);
        }
    }

    /**
     * A tag already in the map gets its old code back; a new tag gets the stored counter value.
     * Example: counter 5, new tag "up_a" returns 5 and stores 6; a second call with "up_a" returns
     * 5 without touching preferences.
     */
    private static synchronized int nextRequestCode(Context context, String contenxtForRequestCode) {
        synchronized (requestCodeLock) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            // The counter lives in default shared preferences, so codes keep counting across
            // process restarts, while the tag map lives only in memory.
            int currentRequestCode = sharedPreferences.getInt("com.elrinix.planningcenteronline.attachments.current_request_code_key", 0);
            LinkedHashMap<String, Integer> requestCodeMap = AttachmentsUtils.requestCodeMap;
            if (!requestCodeMap.containsKey(contenxtForRequestCode)) {
                String key = contenxtForRequestCode;
                Integer value = currentRequestCode;
                requestCodeMap.put(key, value);
                currentRequestCode++;
                // wrap around before the stored request code overflows
                if (currentRequestCode == Integer.MAX_VALUE) {
                    currentRequestCode = 0;
                }
                // apply() writes to disk later, but the in-memory preferences value changes at
                // once, so the next call under the lock already reads the new counter.
                sharedPreferences.edit().putInt("com.elrinix.planningcenteronline.attachments.current_request_code_key", currentRequestCode).apply();
            }
            // Read after any put, so both new and known tags get their code from the map.
            return requestCodeMap.get(contenxtForRequestCode);
        }
    }

    private PendingIntent createPendingIntent(Context context, FileDestinationInfo fileDestinationInfo, String contenxtForRequestCode) {
        // makeRestartActivityTask clears the existing task and starts the main activity as its new
        // root.
        Intent launchIntent = Intent.makeRestartActivityTask(new ComponentName(context, PlanningCenterOnlineActivity.class));
        // A null destination gives a relaunch with no navigation extras.
        if (fileDestinationInfo != null) {
            putNavigationExtras(launchIntent, fileDestinationInfo);
        }
        // PendingIntents that differ only in extras count as equal. A distinct request code per
        // tag keeps one upload's navigation extras from overwriting another's, and
        // FLAG_UPDATE_CURRENT refreshes the extras when the same tag posts again.
        return PendingIntent.getActivity(context, nextRequestCode(context, contenxtForRequestCode), launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | AndroidRuntimeUtils.getPendingIntentFlags());
    }

    /**
     * Posts an ongoing notification with an indeterminate bar (max 0, progress 0, indeterminate
     * true); a null context does nothing.
     */
    private void notifyUploadInProgress(Context context, FileDestinationInfo fileDestinationInfo, String tag, String fileName, int contentTextResId) {
        if (context != null) {
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "file_upload_notification_channel_id");
            notificationBuilder.setOngoing(true)
                .setSmallIcon(android.R.drawable.stat_sys_upload)
                .setContentTitle(String.format(context.getString(R.string.add_file_notification_title), fileName))
                .setContentText(context.getString(contentTextResId))
                .setProgress(0, 0, true)
                .setContentIntent(createPendingIntent(context, fileDestinationInfo, tag));
            postNotification(context, tag, notificationBuilder.build());

        }
    }

    public String buildNotificationTag(String uriPrefix, Uri fileUri, String fileName, String uploadTimestamp) {
        String tag = uriPrefix;
        if (fileUri != null || fileName != null) {
            if (fileUri != null) {
                tag = uriPrefix + "_" + fileUri.toString();
            }
            else {
               tag = uriPrefix + "_" + fileName;
            }
            if (uploadTimestamp != null) {
                tag = tag + "_" + uploadTimestamp;
            }
        }
        return tag;
    }

    public void startUpload(Context context, Intent uploadIntent) {
        if (context != null) {

            // uploadIntent must be non-null. The tag comes from the source info, but the title
            // name comes from the subtitle extra.
            FileSourceInfo fileSourceInfo = uploadIntent.getParcelableExtra("file_source_info");
            FileDestinationInfo fileDestinationInfo = uploadIntent.getParcelableExtra("file_destination_info");
            String uploadUriPrefix = uploadIntent.getStringExtra("notification_tag");
            String fileName = uploadIntent.getStringExtra("notification_content_subtitle");
            String timestamp = uploadIntent.getStringExtra("PROCESS_TIMESTAMP");
            Uri fileUri = null;
            String fileNameToUse = null;
            if (fileSourceInfo != null) {
                fileUri = fileSourceInfo.uri;
                fileNameToUse = fileSourceInfo.fileName;
            }
            String tag = buildNotificationTag(uploadUriPrefix, fileUri, fileNameToUse, timestamp);
            // The in-progress notice is posted before the service starts, and the service gets the
            // same intent unchanged.
            notifyUploadInProgress(context, fileDestinationInfo, tag, fileName, R.string.file_upload_notification_in_progress_text);
            context.startService(uploadIntent);
        }
    }

    public void showAttachmentActions(FragmentManager fragmentManager, Attachment attachment) {
        // Shows the dialog only if none with this tag is already attached, so repeated taps don't
        // stack copies.
        AttachmentActionsFragment attachmentActionsFragment = (AttachmentActionsFragment) fragmentManager.findFragmentByTag (AttachmentActionsFragment.TAG);
        if (attachmentActionsFragment == null) {
            AttachmentActionsFragment.newInstance(attachment).show(fragmentManager, AttachmentActionsFragment.TAG);
        }
    }

    public void showAttachmentOptions(FragmentManager fragmentManager, Intent pickIntent, Intent captureIntent, FileDestinationInfo fileDestinationInfo, String processUriPrefix, AttachmentOptionsSettings attachmentOptionsSettings) {
        // Same guard as for the actions dialog: an attached options dialog is left as it is.
        AttachmentOptionsFragment attachmentOptionsFragment = (AttachmentOptionsFragment) fragmentManager.findFragmentByTag (AttachmentOptionsFragment.TAG);
        if (attachmentOptionsFragment == null) {
            AttachmentOptionsFragment.newInstance(pickIntent, captureIntent, fileDestinationInfo, processUriPrefix, attachmentOptionsSettings).show(fragmentManager, AttachmentOptionsFragment.TAG);
        }
    }

    /**
     * Open the File Details Activity
     * @param context context used to start activity; nothing happens if null
     * @param edit edit mode flag passed to the details screen
     * @param fileSourceInfo details about the file source, may be null
     * @param fileDestinationInfo details about the file destination, may be null
     * @param attachment the existing attachment object, may be null
     */
    public void openFileDetails(Context context, boolean edit, FileSourceInfo fileSourceInfo, FileDestinationInfo fileDestinationInfo, Attachment attachment) {
        if (context != null) {
            Intent fileDetailsIntent = FileDetailsActivity.newIntent(edit, fileSourceInfo, fileDestinationInfo, attachment, context);
            context.startActivity(fileDetailsIntent);
        }
    }

    /**
     * Posts the same notification as notifyUploadInProgress, but returns the builder, or null when
     * context is null; the returned builder can be changed and reposted under the same tag.
     */
    public NotificationCompat.Builder showUploadInProgress(Context context, FileDestinationInfo fileDestinationInfo, String tag, String fileName, int contentTextResId) {
        NotificationCompat.Builder notificationBuilder = null;
        if (context != null) {
            notificationBuilder = new NotificationCompat.Builder(context, "file_upload_notification_channel_id");
            notificationBuilder.setOngoing(true)
                .setSmallIcon(android.R.drawable.stat_sys_upload)
                .setContentTitle(String.format(context.getString(R.string.add_file_notification_title), fileName))
                .setContentText(context.getString(contentTextResId))
                .setProgress(0, 0, true)
                .setContentIntent(createPendingIntent(context, fileDestinationInfo, tag));
            postNotification(context, tag, notificationBuilder.build());
        }

        return notificationBuilder;
    }

    public void notifyUploadComplete(Context context, FileDestinationInfo fileDestinationInfo, String tag, String fileName) {
        if (context != null) {
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "file_upload_notification_channel_id");
            // Not ongoing and auto-cancelled, so a tap dismisses it; posting under the upload's
            // tag replaces the in-progress notice.
            notificationBuilder.setOngoing(false)
                    .setSmallIcon(android.R.drawable.stat_sys_upload_done)
                    .setContentTitle(String.format(context.getString(R.string.add_file_notification_title), fileName))
                    .setContentText(context.getString(R.string.file_upload_notification_complete_text))
                    .setProgress(0, 0, false)
                    .setAutoCancel(true)
                    .setContentIntent(createPendingIntent(context, fileDestinationInfo, tag));

            postNotification(context, tag, notificationBuilder.build());
        }
    }

    public void notifyUploadError(Context context, FileDestinationInfo fileDestinationInfo, String tag, String fileName, int errorMsgResId, ApiErrors apiErrors) {
        if (context != null) {
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "file_upload_notification_channel_id");
            String errorMsg = context.getString(errorMsgResId);
            // A message built from the API errors replaces the resource text whenever
            // buildErrorMessage returns non-null.
            if (apiErrors != null) {
                String apiMsg = ApiUtils.getInstance().buildErrorMessage(apiErrors, "\n", 1, false);
                if (apiMsg != null) {
                    errorMsg = apiMsg;
                }
            }

            // Unlike the complete notice there is no auto-cancel, so tapping opens the app but
            // leaves the error showing.
            notificationBuilder.setOngoing(false)
                    .setSmallIcon(android.R.drawable.stat_notify_error)
                    .setContentTitle(String.format(context.getString(R.string.add_file_notification_title), fileName))
                    .setContentText(errorMsg)
                    .setProgress(0, 0, false)
                    .setContentIntent(createPendingIntent(context, fileDestinationInfo, tag));

            postNotification(context, tag, notificationBuilder.build());
        }
    }
}
