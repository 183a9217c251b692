/*
 * Hosts the React Native "Chat" screen and connects it to native navigation and push
 * notifications. Intent extras set by createIntent become React props in getLaunchOptions. The
 * JavaScript side calls back through ChatParent (via ChatHelperModule) to store the active
 * channel, switch accounts or close with a result. While the activity is in the foreground it
 * listens on the event bus. It shows chat notifications only when they point somewhere other than
 * the open channel, and it forwards stream-user updates to the React package so JavaScript hears
 * about them.
 */
package com.elrinix.planningcenteronline.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;

import com.facebook.react.ReactPackage;
import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.bus.BusProvider;
import com.elrinix.pco.content.organization.OrganizationDataHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.elrinix.planningcenteronline.activities.BaseReactNativeActivity;
import com.elrinix.planningcenteronline.chat.events.HandleChatMessageReceivedNotificationEvent;
import com.elrinix.planningcenteronline.chat.events.StreamUserUpdatedEvent;
import com.elrinix.planningcenteronline.pushnotifications.PushNotificationUtils;
import com.elrinix.planningcenteronline.pushnotifications.PushNotificationUtilsFactory;

import com.squareup.otto.Subscribe;

public class ChatActivity extends BaseReactNativeActivity implements ChatParent{

    private final PushNotificationUtils pushNotificationUtils = PushNotificationUtilsFactory.getInstance().getUtils();

    private final OrganizationDataHelper organizationDataHelper = OrganizationDataHelperFactory.getInstance().getOrganizationDataHelper();

    protected PeopleDataHelper peopleDataHelper = PeopleDataHelperFactory.getInstance().getPeopleDataHelper();

    private ChatViewModel viewModel;

    /**
     * The extra keys written here must match the keys read back in getLaunchOptions; a changed key
     * there falls back to -1 or null.
     */
    public static Intent createIntent(Context context, int sourceOrganizationId, int loggedInPersonId, String streamApiKey, String streamUserId, String activeChannelId, String activeMessageId) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("organization_id", sourceOrganizationId);
        intent.putExtra("person_id", loggedInPersonId);
        intent.putExtra("streamApiKey", streamApiKey);
        intent.putExtra("streamUserId", streamUserId);
        intent.putExtra("channelId", activeChannelId);
        intent.putExtra("messageId", activeMessageId);
        return intent;
    }

    @Override
    protected String getModuleName() {
        return "Chat";
    }

    @Override
    public void dismiss() {
        finish();
    }

    //Launch options object (props)
    @Override
    protected Bundle getLaunchOptions() {
        // A missing int extra becomes -1, so the props then carry the string "-1"; missing string
        // extras stay null.
        int sourceOrganizationId = getIntent().getIntExtra("organization_id", -1);
        int loggedInPersonId = getIntent().getIntExtra("person_id", -1);
        // Unlike personID, which comes from the intent, this value is read from the people data
        // helper at launch time.
        int currentPersonId = peopleDataHelper.getCurrentPersonId(this);
        String streamApiKey = getIntent().getStringExtra("streamApiKey");
        String streamUserId = getIntent().getStringExtra("streamUserId");
        String activeChannelId = getIntent().getStringExtra("channelId");
        String activeMessageId = getIntent().getStringExtra("messageId");

        // Starts from the base header options, so these chat keys are added to them or replace
        // ones with the same name.
        Bundle options = buildHeaderOptions();
        options.putString("organizationID", String.valueOf(sourceOrganizationId));
        options.putString("personID", String.valueOf(loggedInPersonId));
        options.putString("loggedInPersonID", String.valueOf(currentPersonId));
        options.putString("title", getChatTitle());
        options.putString("streamApiKey", streamApiKey);
        options.putString("streamUserId", streamUserId);
        options.putString("channelId", activeChannelId);
        options.putString("messageId", activeMessageId);
        return options;
    }

    private String getChatTitle() {
        return getString(R.string.person_chat_title);
    }

    @Override
    public void setChannelId(String channelId) {
        // The channel id is kept in the view model's stream-user-id slot, so finishWithChannelId
        // can read it back after configuration changes.
        viewModel.setStreamUserId(channelId);
    }

    /*
     * Exit with the current channel id as the result
     */
    @Override
    public void finishWithChannelId() {
        Intent intent = new Intent();
        // Returns whatever was last stored by setChannelId, or null if JavaScript never set one.
        intent.putExtra("CURRENT_CHANNEL_ID", viewModel.getStreamUserId());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void switchAccount(String organizationId, String personId) {
        // If either id is null, nothing happens and the chat stays open.
        if (organizationId != null && personId != null) {
            Intent intent = new Intent();
            intent.putExtra("ORGANIZATION_ID", organizationId);
            intent.putExtra("PERSON_ID", personId);
            // Result code 1 equals Activity.RESULT_FIRST_USER, which lets the caller tell an
            // account switch apart from the RESULT_OK channel result.
            setResult(1, intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view model is scoped to this activity, so the stored channel id survives rotation
        // but not finishing.
        viewModel = new ViewModelProvider(this).get(ChatViewModel.class);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause means bus events reach this screen only
        // while it is in the foreground, and each registration is paired with one unregistration.
        BusProvider.getBus().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BusProvider.getBus().unregister(this);
    }

    @Subscribe
    public void onHandleChatMessageReceivedNotification(HandleChatMessageReceivedNotificationEvent event) {
        // A notification is shown only when it has a payload and does not belong to the channel
        // that is already open.
        if (event.getNotification() != null && isChatChanged(viewModel.getStreamUserId(), event.getData())) {
            pushNotificationUtils.showNotification(event.getData(), event.getNotification(), this);
        }
    }

    private boolean isChatChanged(String channelId, Bundle data) {
        int sourceOrganizationId  = pushNotificationUtils.getSourceOrganizationId(data);
        // Returns true when the notification comes from another organization. Within the same
        // organization, it returns true only for a chat link to a different channel. For example,
        // open channel "a" with a notification for "b" gives true and the notification is shown,
        // while "a" gives false and it is suppressed. If no channel is set, a same-organization
        // notification is suppressed.
        return organizationDataHelper.getCurrentOrganizationId(this) != sourceOrganizationId ||
                (channelId != null && pushNotificationUtils.isChatLink(data) && !channelId.equals(pushNotificationUtils.getChatId(data)));
    }

    @Subscribe
    public void onStreamUserUpdated(StreamUserUpdatedEvent event) {
        // Finds the chat package among the registered React packages and asks it to emit the
        // update event to JavaScript.
        for (ReactPackage reactPackage : getReactNativeHost().getReactInstanceManager().getPackages()) {
            if (reactPackage instanceof ChatHelperReactPackage) {
                ((ChatHelperReactPackage) reactPackage).notifyStreamUserUpdated();
            }
        }
    }
}
