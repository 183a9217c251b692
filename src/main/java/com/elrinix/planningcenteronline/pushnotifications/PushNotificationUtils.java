/*
 * Handles the app's push notifications. It fetches the Firebase token and queues register,
 * unregister and mark-read jobs on WorkManager, reads and sorts incoming push data Bundles, and
 * builds the notification a user taps to open the app. It also keeps per-type on/off switches and
 * the last chat key in default shared preferences. Incoming payloads carry a slash-separated
 * "link". The is...Link checks decide its kind, and getIntAfterSegment or getStringAfterSegment
 * pull ids out of it, with -1 or null meaning absent. onDeviceRegistered and registerPushDevice
 * make their API call before returning, while the public register and unregister entry points only
 * fetch a token and queue work.
 */
package com.elrinix.planningcenteronline.pushnotifications;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiDateUtils;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiResponseWrapper;
import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.api.organization.OrganizationApi;
import com.elrinix.pco.api.people.PeopleApi;
import com.elrinix.pco.authorization.OAuthHelperFactory;
import com.elrinix.pco.authorization.RequestSigner;
import com.elrinix.pco.content.people.MessagesDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.models.people.Message;
import com.elrinix.pco.repositories.RepositoryFactory;
import com.elrinix.pco.utils.AndroidRuntimeUtils;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineActivity;
import com.elrinix.planningcenteronline.analytics.AnalyticsManager;

import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

public class PushNotificationUtils {

    /**
     * Register, unregister and mark-read all share this unique work name with APPEND_OR_REPLACE, so
     * they run one after another in the order they were queued.
     */
    private static final String PUSH_NOTIFICATIONS_REGISTRATION =
        "com.elrinix.planningcenteronline.pushnotifications.PUSH_NOTIFICATIONS_REGISTRATION";
    /**
     * Separate unique work name, so clear-all jobs queue only among themselves and never wait
     * behind registration work.
     */
    private static final String CLEAR_NOTIFICATIONS =
        "com.elrinix.planningcenteronline.pushnotifications.CLEAR_NOTIFICATIONS";
    /**
     * Holds the value last written by storeLastChatKey; isNewChatKey compares incoming keys
     * against it.
     */
    private static final String LAST_PROCESSED_CHAT_KEY =
        "com.elrinix.planningcenteronline.pushnotifications.last_processed_chat_key";
    /**
     * Read with a default of true, so an unset preference means enabled.
     */
    private static final String SCHEDULING_NOTIFICATIONS_ENABLED =
        "com.elrinix.planningcenteronline.pushnotifications.scheduling_notifications_enabled";
    private static final String MESSAGE_NOTIFICATIONS_ENABLED =
        "com.elrinix.planningcenteronline.pushnotifications.message_notifications_enabled";

    /**
     * Keys read from incoming push Bundles; values arrive as strings, and numeric ones go through
     * getIntValue.
     */
    private static final String PARAM_LINK = "link";
    private static final String PARAM_KIND = "kind";
    private static final String PARAM_CATEGORY = "category";
    private static final String PARAM_TYPE = "type";
    private static final String PARAM_KEY = "key";
    private static final String PARAM_PERSON_ID = "person_id";
    private static final String PARAM_MESSAGE_ID = "message_id";
    private static final String PARAM_SOURCE_ORGANIZATION_ID = "source_organization_id";
    private static final String PARAM_SOURCE_PERSON_ID = "source_person_id";

    /**
     * Used with matches(), so the whole link must fit: "chat/abc" matches, "x/chat/abc" does not,
     * and bare "chat/" fails because .+ needs at least one character.
     */
    private static final String CHAT_LINK_PATTERN = "chat/.+";
    private static final String MESSAGES_LINK_PATTERN = "messages/.+";
    private static final String PLANS_LINK_PATTERN = "service_types/.+/plans/.+";

    private static final String CHAT = "chat";
    private static final String MESSAGES = "messages";
    private static final String PLANS = "plans";
    private static final String SERVICE_TYPES = "service_types";
    private static final String SWITCH_CHAT_ACCOUNT_PREFIX = "switch_chat_account.";
    /**
     * The separator is escaped before split because split takes a regex; the escape keeps it
     * literal.
     */
    private static final String IN_APP_LINK_SEPARATOR = "/";

    public static boolean isRuntimeUnavailable() {
        return !isRuntimeReady();
    }

    public static boolean isRuntimeReady() {
        return AndroidRuntimeUtils.isRuntimeReady();
    }


  /**
   * Both helpers are taken from their singletons once, when this object is built; the factory
   * keeps a single instance, so they are shared in practice.
   */
  private final OrganizationApi organizationApi =
      ApiFactory.getInstance().getOrganizationApi();

  private final RequestSigner requestSigner =
      OAuthHelperFactory.getInstance().getRequestSigner();

  /**
   * Called only from registerForPushNotifications' token callback; the server call happens later,
   * in the queued worker.
   */
  private void registerToken(Context context, String token) {
    enqueueRegistration(context, token);
  }

  /**
   * Uses the registration chain so an unregister never runs alongside a pending register. Under
   * APPEND_OR_REPLACE, a failed or cancelled earlier chain is replaced instead of failing this one.
   */
  private static void enqueueUnregister(String accessToken, String accessSecret, String refreshToken, Context context, String token) {
    // The credentials travel in the worker's input data, so the job still has them when it runs
    // later.
    OneTimeWorkRequest unregisterForPushNotificationsWorker =
        new OneTimeWorkRequest.Builder(UnregisterForPushNotificationsWorker.class)
            .setInputData(UnregisterForPushNotificationsWorker.buildInputData(
                token, accessToken, accessSecret, refreshToken))
            .build();
    WorkManager.getInstance(context).enqueueUniqueWork(PUSH_NOTIFICATIONS_REGISTRATION,
        ExistingWorkPolicy.APPEND_OR_REPLACE,
        unregisterForPushNotificationsWorker);
  }

  /**
   * apply() writes to disk in the background, but reads from the same preferences in this process
   * see the new value at once.
   */
  public static void setPreferenceBoolean(Context context, String key, boolean value) {
    PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
  }

  /**
   * Push can be offered only where the runtime (Play services) is ready.
   */
  public static boolean arePushNotificationsAvailable() {
    return isRuntimeReady();
  }

  /**
   * Stores one notification type's on/off choice under its preference key.
   */
  public static void setNotificationPreferenceEnabled(Context context, String preferenceKey, boolean enabled) {
    setPreferenceBoolean(context, preferenceKey, enabled);
  }

  /**
   * Scheduling request notifications are on until the user turns them off.
   */
  public static boolean isSchedulingNotificationsEnabled(Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(SCHEDULING_NOTIFICATIONS_ENABLED, true);
  }

  public static void setSchedulingNotificationsEnabled(Context context, boolean enabled) {
    setPreferenceBoolean(context, SCHEDULING_NOTIFICATIONS_ENABLED, enabled);
  }

  /**
   * Message notifications are on until the user turns them off.
   */
  public static boolean isMessageNotificationsEnabled(Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(MESSAGE_NOTIFICATIONS_ENABLED, true);
  }

  public static void setMessageNotificationsEnabled(Context context, boolean enabled) {
    setPreferenceBoolean(context, MESSAGE_NOTIFICATIONS_ENABLED, enabled);
  }

  /**
   * Removes this device's registration from the server, signed with the given account tokens
   * (the account may no longer be the signed-in one).
   */
  public void unregisterPushDevice(Context context,
                                   String registrationToken,
                                   String token,
                                   String tokenSecret,
                                   String refreshToken) {
    organizationApi.unregisterPushNotifications(context, registrationToken, token, tokenSecret, refreshToken);
  }


  /**
   * Returns true only on SUCCESS. For other codes, a resolution dialog appears only if the error
   * is user-resolvable, is not SERVICE_INVALID and the context is an Activity; otherwise the
   * method quietly returns false.
   */
  private boolean checkPlayServices(Context context) {
    int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
    if (resultCode != ConnectionResult.SUCCESS) {
      if (resultCode != ConnectionResult.SERVICE_INVALID &&
          GoogleApiAvailability.getInstance().isUserResolvableError(resultCode) &&
          context instanceof Activity) {
        GoogleApiAvailability.getInstance().getErrorDialog(
            (Activity) context, resultCode,
            9000).
            show();
      }
      return false;
    }
    return true;
  }

  /**
   * Missing bundle, missing key and unparsable text all give -1, e.g. "42" gives 42 and "4x" gives
   * -1. A real value of -1 can't be told apart from absence, which is the sentinel isInvalidId
   * tests.
   */
  private int getIntValue(Bundle data, String key) {
    int id = -1;
    if (data != null) {
      String strId = data.getString(key);
      if (strId != null) {
        try {
          id = Integer.parseInt(strId);
        } catch (NumberFormatException e) {
          // do nothing, already set to invalid value
        }
      }
    }
    return id;
  }

  private String getStringValue(Bundle data, String key) {
    String value = null;
    if (data != null) {
      value = data.getString(key);
    }
    return value;
  }

  /**
   * Compiles the pattern on each call; a null bundle or missing link gives false.
   */
  public boolean isChatLink(Bundle data) {
    boolean isChatLink = false;
    if (data != null) {
      String link = data.getString(PARAM_LINK);
      if (link != null) {
        if (Pattern.compile(CHAT_LINK_PATTERN).matcher(link).matches()) {
          isChatLink = true;
        }
      }
    }
    return isChatLink;
  }

  public boolean isMessagesLink(Bundle data) {
    boolean isMessagesLink = false;
    if (data != null) {
      String link = data.getString(PARAM_LINK);
      if (link != null) {
        if (Pattern.compile(MESSAGES_LINK_PATTERN).matcher(link).matches()) {
          isMessagesLink = true;
        }
      }
    }
    return isMessagesLink;
  }

  /**
   * Checks only presence, so an empty link string still counts.
   */
  public boolean hasLink(Bundle data) {
    boolean hasLink = false;
    if (data != null) {
      String link = data.getString(PARAM_LINK);
      if (link != null) {
        hasLink = true;
      }
    }
    return hasLink;
  }

  /**
   * Checks only the shape service_types/<x>/plans/<y>; non-numeric ids pass here and then yield -1
   * in getPlanId or getServiceTypeId.
   */
  public boolean isPlansLink(Bundle data) {
    boolean isPlansLink = false;
    if (data != null) {
      String link = data.getString(PARAM_LINK);
      if (link != null) {
        if (Pattern.compile(PLANS_LINK_PATTERN).matcher(link).matches()) {
          isPlansLink = true;
        }
      }
    }
    return isPlansLink;
  }

  public boolean isPlayServicesAvailable(Context context) {
    return checkPlayServices(context);
  }

  /**
   * Needs both kind CHAT and the category; the category is read with get(), so a non-String value
   * never equals the literal.
   */
  public boolean isChatMessageReceived(Bundle data) {
    boolean isChatMessageReceived = false;
    if (data != null) {
      if ("CHAT".equals(data.getString(PARAM_KIND)) &&
          "CHAT_MESSAGE_RECEIVED".equals(data.get(PARAM_CATEGORY))) {
        isChatMessageReceived = true;
      }
    }
    return isChatMessageReceived;
  }

  /**
   * Matched on the "type" key, not "category" as the received-message checks are.
   */
  public boolean isChatStreamUserUpdated(Bundle data) {
    boolean isChatStreamUserUpdated = false;
    if (data != null) {
      if ("CHAT.STREAM_USER_UPDATED".equals(data.get(PARAM_TYPE))) {
        isChatStreamUserUpdated = true;
      }
    }
    return isChatStreamUserUpdated;
  }

  /**
   * -1 is the "absent" value returned by getIntValue, getIntAfterSegment, getPlanId and
   * getServiceTypeId.
   */
  public boolean isInvalidId(int id) {
      return id == -1;
  }

    public boolean isMessageBatchReadUpdated(Bundle data) {
        boolean isMessageBatchReadUpdated = false;
        if (data != null) {
            if ("MESSAGE_BATCH_READ_AT_UPDATED".equals(data.get(PARAM_TYPE))) {
                isMessageBatchReadUpdated = true;
            }
        }
        return isMessageBatchReadUpdated;
    }

  /**
   * Checks the category only, unlike isChatMessageReceived, which also requires kind CHAT.
   */
  public boolean isMessageReceived(Bundle data) {
    boolean isMessageReceived = false;
    if (data != null) {
      if ("MESSAGE_RECEIVED".equals(data.get(PARAM_CATEGORY))) {
        isMessageReceived = true;
      }
    }
    return isMessageReceived;
  }

  public boolean isMessageReadUpdated(Bundle data) {
        boolean isMessageReadUpdated = false;
        if (data != null) {
            if ("MESSAGE_READ_AT_UPDATED".equals(data.get(PARAM_TYPE))) {
                isMessageReadUpdated = true;
            }
        }
        return isMessageReadUpdated;
    }

  public boolean isLiveMessage(Bundle data) {
    boolean isLiveMessage = false;
    if (data != null) {
      if ("LIVE_ORGANIZATION_MESSAGE".equals(data.get(PARAM_CATEGORY)) ||
          "LIVE_SERVICE_TYPE_MESSAGE".equals(data.get(PARAM_CATEGORY))) {
        isLiveMessage = true;
      }
    }
    return isLiveMessage;
  }

  /**
   * Joins the registration chain, so a mark-read runs after any register or unregister already
   * queued.
   */
  public void markNotificationRead(Context context, String messageId) {
    OneTimeWorkRequest markNotificationReadWorker =
        new OneTimeWorkRequest.Builder(MarkNotificationReadWorker.class)
            .setInputData(MarkNotificationReadWorker.buildInputData(messageId))
            .build();
    WorkManager.getInstance(context).enqueueUniqueWork(PUSH_NOTIFICATIONS_REGISTRATION,
        ExistingWorkPolicy.APPEND_OR_REPLACE,
        markNotificationReadWorker);
  }

  /**
   * Null or empty tokens return without a call. The API call completes before the success check,
   * so this belongs on a background thread. Analytics are sent only on a success code, and a
   * failure is neither reported nor retried here.
   */
  public void onDeviceRegistered(Context context, String token) {
    if (token == null || token.isEmpty()) {
      return;
    }
    ApiResponseWrapper response = organizationApi.registerPushNotifications(context, token);
    if (ApiUtils.getInstance().isSuccessCode(response.responseCode)) {
      AnalyticsManager.getInstance().
          trackEventWithAttributes(context,
              "Registered for Push Notifications");
    }
  }

  /**
   * Fetches the FCM instance token asynchronously, and registers it with the server
   */
  public void registerForPushNotifications(Context context) {
    // Only a success listener is attached, so a failed token fetch queues nothing.
    FirebaseMessaging.getInstance().getToken().addOnSuccessListener(token -> registerToken(context, token));
  }

  /**
   * Under APPEND_OR_REPLACE each new register is appended behind pending work. If the existing
   * chain failed or was cancelled, it is replaced instead.
   */
  public void enqueueRegistration(Context context, String token) {
    OneTimeWorkRequest registerForPushNotificationsWorker =
        new OneTimeWorkRequest.Builder(RegisterForPushNotificationsWorker.class)
            .setInputData(RegisterForPushNotificationsWorker.buildInputData(
                token))
            .build();
    WorkManager.getInstance(context).enqueueUniqueWork(PUSH_NOTIFICATIONS_REGISTRATION,
        ExistingWorkPolicy.APPEND_OR_REPLACE,
        registerForPushNotificationsWorker);
  }

  public void storeLastChatKey(String chatKey, Context context) {
    PreferenceManager.
        getDefaultSharedPreferences(context).
        edit().
        putString(
            LAST_PROCESSED_CHAT_KEY,
            chatKey).
        apply();
  }


  /**
   * True when nothing is stored yet or the stored key differs; stored "a" with incoming "a" gives
   * false.
   */
  public boolean isNewChatKey(String chatKey, Context context) {
    String currentKey = PreferenceManager.getDefaultSharedPreferences(context).
        getString(
            LAST_PROCESSED_CHAT_KEY,
            null);
    return currentKey == null || !currentKey.equals(chatKey);
  }


  public void showNotification(Bundle data, RemoteMessage.Notification notification, Context context) {
    Intent intent = Intent.makeMainActivity(new ComponentName(context, PlanningCenterOnlineActivity.class));
    intent.setData(Uri.parse("messageId://" + data.getString("message_id")));
    // make sure chat stuff gets passed through as well
    final Set<String> bundleKeys = data.keySet();
    // Only String values are copied into the intent; other extra types are dropped.
    for (String messageKey : bundleKeys) {
      Object messageValue = data.get(messageKey);
      if (messageValue instanceof String) {
        intent.putExtra(messageKey, (String) messageValue);
      }
    }
    // CLEAR_TASK together with NEW_TASK starts the activity in a fresh task, discarding any
    // existing back stack.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
        Intent.FLAG_ACTIVITY_CLEAR_TASK);
    // Android 12 and later require a mutability flag. FLAG_UPDATE_CURRENT refreshes the extras of
    // a matching PendingIntent already issued.
    PendingIntent pendingIntent =
        PendingIntent.getActivity(context,
            0,
            intent,
            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

    // notification must be non-null because its title and body are read here.
    NotificationCompat.Builder notificationBuilder
        = new NotificationCompat.Builder(context, context.getString(R.string.default_notification_channel_id_v2))
        .setSmallIcon(R.drawable.abc_ic_transparent_notification)
        .setColor(context.getResources().getColor(R.color.services_color))
        .setContentTitle(notification.getTitle())
        .setContentText(notification.getBody())
        .setContentIntent(pendingIntent)
        .setPriority(NotificationCompat.PRIORITY_HIGH)
        .setAutoCancel(true);

    NotificationManagerCompat notificationManager =
        NotificationManagerCompat.from(context);

    // The notification is tagged with message_id and id 0, so a later push with the same
    // message_id replaces it. POST_NOTIFICATIONS exists only from Android 13; without it nothing
    // is shown and no error is raised.
    if (AndroidRuntimeUtils.isPreTiramisu()) {
    	// no need to check for permission
      notificationManager.notify(data.getString("message_id"), 0, notificationBuilder.build());
    } else if (ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
      // have permission, use it
      notificationManager.notify(data.getString("message_id"), 0, notificationBuilder.build());
    }
  }

  /**
   * Returns silently when the token is empty or the signer can't sign with these credentials;
   * otherwise it makes the API call before returning.
   */
  public void registerPushDevice(Context context,
                                 String firebaseToken,
                                 String chatPCOAccessToken,
                                 String chatPCOAccessSecretToken,
                                 String refreshToken) {
    if (TextUtils.isEmpty(firebaseToken)) {
      return;
    }
    if (!requestSigner.canSignRequests(
        chatPCOAccessToken,
        chatPCOAccessSecretToken,
        refreshToken)) {
      return;
    }
		organizationApi.registerChatPushDevice(
				context, firebaseToken, chatPCOAccessToken, chatPCOAccessSecretToken, refreshToken);
  }

  /**
   * Fetches the current token asynchronously, then queues the unregister; if the fetch fails,
   * nothing is queued.
   */
  public void unregisterPushDevice(Context context,
                                   String accessToken,
                                   String tokenSecret,
                                   String refreshToken) {
    FirebaseMessaging.getInstance().getToken().addOnSuccessListener(
        token -> enqueueUnregister(
            accessToken,
            tokenSecret,
            refreshToken,
            context,
            token));
  }

  /**
   * Writes into the caller's Bundle, so the change is visible to whoever holds it; a null bundle
   * throws.
   */
  public void setKey(Bundle data, String key) {
      data.putString(PARAM_KEY, key);
  }

  public void setLink(Bundle data, String link) {
    data.putString(PARAM_LINK, link);
  }

  public void clearAllNotifications(Context context) {
    OneTimeWorkRequest clearNotificationsWorker =
        new OneTimeWorkRequest.Builder(ClearAllNotificationsWorker.class)
            .build();
    WorkManager.getInstance(context).enqueueUniqueWork(CLEAR_NOTIFICATIONS,
        ExistingWorkPolicy.APPEND_OR_REPLACE,
        clearNotificationsWorker);
  }

  /**
   * Needs a messages/<guid> link and a parsable person_id. For example, link "messages/abc" with
   * person_id "7" yields a Message for abc and 7; without a person_id it yields null.
   */
  public Message getMessageFromLink(Bundle data) {
    Message message = null;
    if (data != null) {
      if (isMessagesLink(data)) {
        String guid = getStringAfterSegment(
            data.getString(PARAM_LINK),
            MESSAGES);
        int personId = getIntValue(data, PARAM_PERSON_ID);
        if (guid != null && personId != -1) {
          message = Message.createMessage(guid, personId);
        }
      }
    }
    return message;
  }

    /**
     * Same rule, but the guid comes from the message_id extra instead of the link.
     */
    public Message getMessageFromId(Bundle data) {
        Message message = null;
        if (data != null) {
            String guid = getStringValue(data, PARAM_MESSAGE_ID);
            int personId = getIntValue(data, PARAM_PERSON_ID);
            if (guid != null && personId != -1) {
                message = Message.createMessage(guid, personId);
            }
        }
        return message;
    }


  public String getChatLinkPrefix() {
    return CHAT + "/";
  }

  /**
   * The random UUID makes every call unique, e.g. "switch_chat_account.5.<uuid>" for person 5, so
   * repeated switches never collide.
   */
  public String createSwitchChatAccountKey(int personId) {
    String uniqueKey = personId +
        "." +
        UUID.randomUUID().toString();
    return SWITCH_CHAT_ACCOUNT_PREFIX +
        uniqueKey;
  }

  /**
   * @return the key to be sent to initiate a chat switch, null if there is nothing to switch
   * with
   */
  public String buildChatKey(Bundle data) {
    // Both person_id and key are required; otherwise null.
    String key = null;
    if (data != null) {
      if (data.getString(PARAM_PERSON_ID) != null &&
          data.getString(PARAM_KEY) != null) {
        // The order of these five elements is fixed. For example, person "7" and key "k" serialize
        // to ["1","7","2","k","planning_center"], which is then Base64-encoded with NO_WRAP, so
        // the result has no line breaks.
        String[] values = new String[]{
            "1",
            data.getString(PARAM_PERSON_ID),
            "2",
            data.getString(PARAM_KEY),
            "planning_center"};
        Gson gson = new Gson();
        String jsonString = gson.toJson(values, String[].class);
        String encodedString = new String(
            Base64.encode(
                jsonString.getBytes(), Base64.NO_WRAP), StandardCharsets.UTF_8);
        key = encodedString;
      }
    }
    return key;
  }

  /**
   * @return the chat id provided in the notification
   */
  public String getChatId(Bundle data) {
    // Takes the segment right after "chat": "chat/abc" gives "abc", and "chat/abc/def" also gives
    // "abc".
    String id = null;
    if (data != null && isChatLink(data)) {
      id = getStringAfterSegment(data.getString(PARAM_LINK), CHAT);
    }
    return id;
  }

  public String getLink(Bundle data) {
      String link = null;
      if (data != null) {
          link = data.getString(PushNotificationUtils.PARAM_LINK);
      }
      return link;
  }


    /**
     * Runs only for chat links and then takes the segment after "messages", e.g.
     * "chat/12/messages/99" gives "99"; with no such segment it gives null.
     */
    public String getMessagesId(Bundle data) {
        String messagesId = null;
        if (data != null && isChatLink(data)) {
            messagesId = getStringAfterSegment(data.getString(PARAM_LINK), MESSAGES);
        }
        return messagesId;
    }

    public String getKey(Bundle data) {
        String key = null;
        if (data != null) {
            key = data.getString(PARAM_KEY);
        }
        return key;
    }



  /**
   * Walks the segments with a running index; on the first match the index is bumped to the next
   * slot. Trace: "service_types/12/plans/34" with "plans" reaches index 2, moves to 3 and parses
   * "34". A match at the last segment or non-numeric text gives -1.
   */
  protected int getIntAfterSegment(String link, String segment) {
    int value = -1;
    if (link != null) {
      String[] segments = link.split("\\" + IN_APP_LINK_SEPARATOR);
      int segmentIndex = 0;
      for (String s : segments) {
        if (segment.equals(s)) {
          segmentIndex++;
          if (segmentIndex >= 0 && segmentIndex < segments.length) {
            try {
              value = Integer.parseInt(segments[segmentIndex]);
            } catch (NumberFormatException e) {
              // do nothing
            }
          }
          break;
        } else {
            segmentIndex++;
        }
      }
    }
    return value;
  }

  /**
   * Same walk returning text. A leading slash only adds an empty first segment, so "/chat/x" still
   * gives "x"; a segment at the end, or one that is never found, gives null.
   */
  protected String getStringAfterSegment(String link, String segment) {
    String value = null;
    if (link != null) {
      String[] segments = link.split("\\" + IN_APP_LINK_SEPARATOR);
      int segmentIndex = 0;
      for (String s : segments) {
        if (segment.equals(s)) {
          segmentIndex++;
          if (segmentIndex >= 0 && segmentIndex < segments.length) {
              value = segments[segmentIndex];
          }
          break;
        } else {
          segmentIndex++;
        }
      }
    }
    return value;
  }

  /**
   * For "service_types/12/plans/34" this gives 34; a link of another kind gives -1.
   */
  public int getPlanId(Bundle data) {
    int planId = -1;
    if (data != null) {
      if (isPlansLink(data)) {
        planId = getIntAfterSegment(
            data.getString(PARAM_LINK),
            PLANS);
      }
    }
    return planId;
  }

  /**
   * For "service_types/12/plans/34" this gives 12.
   */
  public int getServiceTypeId(Bundle data) {
    int serviceTypeId = -1;
    if (data != null) {
      if (isPlansLink(data)) {
        serviceTypeId = getIntAfterSegment(
            data.getString(PARAM_LINK),
            SERVICE_TYPES);
      }
    }
    return serviceTypeId;
  }

  public int getSourceOrganizationId(Bundle data) {
    return getIntValue(data, PushNotificationUtils.PARAM_SOURCE_ORGANIZATION_ID);
  }

  public int getSourcePersonId(Bundle data) {
    return getIntValue(data, PushNotificationUtils.PARAM_SOURCE_PERSON_ID);
  }

  public void refreshRepositories(Context context) {
    RepositoryFactory.getInstance().getPeopleRepository().refreshStreamUser(null, context);
  }

    /**
     * Acts only when signed in and the payload's person_id parses and equals the current person;
     * otherwise it does nothing, so pushes for another account never touch local messages.
     */
    public void updateMessageDeliveredAt(Context context,
                                     PeopleDataHelper peopleDataHelper,
                                     MessagesDataHelper messagesDataHelper,
                                     Bundle data) {
    int forPersonId = getIntValue(data, PushNotificationUtils.PARAM_PERSON_ID);
    // only for the relevant person,
        // and the one currently logged in

        if (ApiUtils.getInstance().isAuthorized(context) && forPersonId != -1) {
            int personId = peopleDataHelper.getCurrentPersonId(context);
            if (forPersonId == personId) {
        // Every received message of this person is marked read with the current time.
        messagesDataHelper.markReceivedMessagesRead(
                personId,
                ApiDateUtils.formatDate(
                    new Date(),
                    "yyyy-MM-dd'T'HH:mm:ss'Z'",
                    Locale.US,
                    true),
                context);
            }
    }
  }

    /**
     * Same person check as updateMessageDeliveredAt; on a match, the person's messages are fetched
     * and replace the stored received messages wholesale.
     */
    public void refreshMessageForPerson(Context context,
                                      PeopleDataHelper peopleDataHelper,
                                      PeopleApi peopleApi,
                                      MessagesDataHelper messagesDataHelper,
                                      Bundle data) {
    int forPersonId = getIntValue(data, PushNotificationUtils.PARAM_PERSON_ID);
    // only for the relevant person,
        // and the one currently logged in

        if (ApiUtils.getInstance().isAuthorized(context) && forPersonId != -1) {
            int personId = peopleDataHelper.getCurrentPersonId(context);
            if (forPersonId == personId) {
        List<Message> messages = peopleApi.getMessages(context, personId);
                messagesDataHelper.replaceReceivedMessages(messages, personId, context);
            }
    }
  }
}
