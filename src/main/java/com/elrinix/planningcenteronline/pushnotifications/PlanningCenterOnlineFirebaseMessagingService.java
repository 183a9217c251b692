package com.elrinix.planningcenteronline.pushnotifications;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.bus.BusProvider;
import com.elrinix.pco.content.people.MessagesDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.planningcenteronline.chat.events.HandleChatMessageReceivedNotificationEvent;
import com.elrinix.planningcenteronline.chat.events.StreamUserUpdatedEvent;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.squareup.otto.DeadEvent;
import com.squareup.otto.Subscribe;

import java.util.Map;

/**
 * Receives the app's push messages (FCM) and hands them to PushNotificationUtils: a new token is
 * registered with the server; chat messages go to an open chat screen, or become a notification
 * when none is open; message pushes refresh the person's messages first; read-state pushes only
 * refresh local data; scheduling requests (plan links) are shown unless the scheduling notifications
 * switch is off; everything else with a notification part is shown.
 */
public class PlanningCenterOnlineFirebaseMessagingService extends FirebaseMessagingService {

    private final PushNotificationUtils pushNotificationUtils = PushNotificationUtilsFactory.getInstance().getUtils();

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        if (ApiUtils.getInstance().isAuthorized(this)) {
            pushNotificationUtils.enqueueRegistration(getApplicationContext(), token);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Bundle data = new Bundle();
        for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
            data.putString(entry.getKey(), entry.getValue());
        }
        RemoteMessage.Notification notification = remoteMessage.getNotification();

        if (pushNotificationUtils.isChatStreamUserUpdated(data)) {
            pushNotificationUtils.refreshRepositories(getApplicationContext());
            postOnMainThread(() -> BusProvider.getBus().post(new StreamUserUpdatedEvent()));
        } else if (pushNotificationUtils.isChatMessageReceived(data)) {
            postChatMessage(data, notification);
        } else if (pushNotificationUtils.isMessageReadUpdated(data)
                || pushNotificationUtils.isMessageBatchReadUpdated(data)) {
            pushNotificationUtils.refreshRepositories(getApplicationContext());
        } else if (pushNotificationUtils.isMessageReceived(data)) {
            PeopleDataHelper peopleDataHelper = PeopleDataHelperFactory.getInstance().getPeopleDataHelper();
            MessagesDataHelper messagesDataHelper = PeopleDataHelperFactory.getInstance().getMessagesDataHelper();
            pushNotificationUtils.updateMessageDeliveredAt(getApplicationContext(), peopleDataHelper, messagesDataHelper, data);
            pushNotificationUtils.refreshMessageForPerson(getApplicationContext(), peopleDataHelper,
                    ApiFactory.getInstance().getPeopleApi(), messagesDataHelper, data);
            if (notification != null && PushNotificationUtils.isMessageNotificationsEnabled(this)) {
                pushNotificationUtils.showNotification(data, notification, getApplicationContext());
            }
        } else if (pushNotificationUtils.isPlansLink(data)) {
            // scheduling requests point to their plan; the scheduling notifications switch silences them
            if (notification != null && PushNotificationUtils.isSchedulingNotificationsEnabled(this)) {
                pushNotificationUtils.showNotification(data, notification, getApplicationContext());
            }
        } else if (notification != null) {
            pushNotificationUtils.showNotification(data, notification, getApplicationContext());
        }
    }

    /**
     * The open chat screen decides whether the message needs a notification; with no chat screen
     * listening, the notification is shown here.
     */
    private void postChatMessage(final Bundle data, final RemoteMessage.Notification notification) {
        postOnMainThread(() -> {
            UnhandledEventListener listener = new UnhandledEventListener();
            BusProvider.getBus().register(listener);
            BusProvider.getBus().post(new HandleChatMessageReceivedNotificationEvent(data, notification));
            BusProvider.getBus().unregister(listener);
            if (listener.unhandled && notification != null) {
                pushNotificationUtils.showNotification(data, notification, getApplicationContext());
            }
        });
    }

    private static void postOnMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * The bus reports an event that no subscriber took as a DeadEvent.
     */
    private static class UnhandledEventListener {
        private boolean unhandled;

        @Subscribe
        public void onDeadEvent(DeadEvent event) {
            if (event.event instanceof HandleChatMessageReceivedNotificationEvent) {
                unhandled = true;
            }
        }
    }
}
