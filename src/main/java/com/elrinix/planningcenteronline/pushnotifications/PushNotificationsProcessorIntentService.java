/*
 * Runs push-notification housekeeping on a background worker queued through JobIntentService.
 * Callers use enqueueWork with an intent whose action picks one of five handlers. Two of them
 * register or unregister the device's push token, and the other three clear scheduling, plan live
 * chat or messages notifications. The data helper and notification utilities come from factory
 * singletons when the service is constructed.
 */
package com.elrinix.planningcenteronline.pushnotifications;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationManagerCompat;

import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;
import com.elrinix.pco.content.organization.PushNotificationsDataHelper;
import com.elrinix.pco.utils.JobIdManager;

public class PushNotificationsProcessorIntentService extends JobIntentService
{
    private static final String TAG = PushNotificationsProcessorIntentService.class.getSimpleName();


    protected PushNotificationsDataHelper dataHelper;
    private PushNotificationUtils pushNotificationUtils;

    public PushNotificationsProcessorIntentService()
    {
        dataHelper = OrganizationDataHelperFactory.getInstance().getPushNotificationsDataHelper();
        pushNotificationUtils = PushNotificationUtilsFactory.getInstance().getUtils();
    }

    public static void enqueueWork(Context context, Intent intent)
    {
        // All calls use the same job ID for this service.
        JobIntentService.enqueueWork(context, PushNotificationsProcessorIntentService.class, JobIdManager.composeJobId(4, 1), intent);
    }

    @Override
    protected void onHandleWork(Intent intent)
    {
        // A null intent, or an action matching none of the five strings, is ignored.
        if (intent != null) {
            if ("REGISTER_TO_SERVICES".equals(intent.getAction())) {
                handleRegisterToServices(intent);
            } else if ("UNREGISTER_FROM_SERVICES".equals(intent.getAction())) {
                handleUnregisterFromServices(intent);
            } else if ("CLEAR_SCHEDULING_NOTIFICATIONS".equals(intent.getAction())) {
                handleClearSchedulingNotifications(intent);
            } else if ("CLEAR_PLAN_LIVE_CHAT_NOTIFICATIONS".equals(intent.getAction())) {
                handleClearPlanLiveChatNotifications(intent);
            } else if ("CLEAR_MESSAGES_NOTIFICATIONS".equals(intent.getAction())) {
                handleClearMessagesNotifications(intent);
            }
        }
    }

    private void handleClearSchedulingNotifications(Intent intent)
    {
        dataHelper.clearSchedulingNotifications(this);
        // Removes the stored scheduling notifications, then cancels the shown notification with ID
        // 200. Live chat follows the same pattern with ID 300, while messages only cancels ID 400
        // and clears no stored data.
        NotificationManagerCompat.from(this).cancel(200);
    }

    private void handleClearPlanLiveChatNotifications(Intent intent)
    {
        dataHelper.clearPlanLiveChatNotifications(this);
        NotificationManagerCompat.from(this).cancel(300);
    }

    private void handleClearMessagesNotifications(Intent intent)
    {
        NotificationManagerCompat.from(this).cancel(400);
    }

    private void handleRegisterToServices(Intent intent)
    {
        String registrationToken = intent.getStringExtra("registration_token");
        try {
            // A null or empty token skips registration; any exception is logged with its message
            // only, so the job still completes.
            if (!TextUtils.isEmpty(registrationToken)) {
                pushNotificationUtils.onDeviceRegistered(this, registrationToken);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error :" + e.getMessage());
        }
    }

    private void handleUnregisterFromServices(Intent intent)
    {
        String registrationToken = intent.getStringExtra("registration_token");
        // The other token extras are passed on as they are, possibly null; only the registration
        // token is checked.
        String token = intent.getStringExtra("token");
        String tokenSecret = intent.getStringExtra("token_secret");
        String tokenRawResponse = intent.getStringExtra("token_raw_response");
        try {
            if (!TextUtils.isEmpty(registrationToken)) {
                pushNotificationUtils.unregisterPushDevice(this, registrationToken, token, tokenSecret, tokenRawResponse);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error :" + e.getMessage());
        }
    }
}
