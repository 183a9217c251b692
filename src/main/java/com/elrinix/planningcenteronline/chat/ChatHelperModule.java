/*
 * Native module that JavaScript reaches under the name "ChatHelper". It sends the
 * stream-user-updated event to JavaScript and forwards channel, account-switch and dismiss calls
 * to the current activity whenever that activity implements ChatParent.
 */
package com.elrinix.planningcenteronline.chat;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DeviceEventManagerModule;

public class ChatHelperModule extends ReactContextBaseJavaModule  {

    private static final String MODULE_NAME = "ChatHelper";
    /**
     * JavaScript listeners must subscribe to exactly this event name.
     */
    private static final String STREAM_USER_UPDATED_EVENT_NAME = "CHAT.STREAM_USER_UPDATED";

    public ChatHelperModule(ReactApplicationContext reactApplicationContext) {
        super(reactApplicationContext);
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    public void emitStreamUserUpdatedEvent() {
        // The event is emitted without a payload, so listeners only learn that an update happened.
        getReactApplicationContext()
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(STREAM_USER_UPDATED_EVENT_NAME, null);
    }

    @ReactMethod
    public void setChannelId(String channelId) {
        // The calls below are ignored if no activity is current or the current one is not a
        // ChatParent.
        if (getCurrentActivity() instanceof ChatParent) {
            ((ChatParent) getCurrentActivity()).setChannelId(channelId);
        }
    }

    @ReactMethod
    public void switchChatAccount(String organizationId, String personId) {
        if (getCurrentActivity() instanceof ChatParent) {
            ((ChatParent) getCurrentActivity()).switchAccount(organizationId, personId);
        }
    }

    @ReactMethod
    public void dismissChat() {
        if (getCurrentActivity() instanceof ChatParent) {
            ((ChatParent) getCurrentActivity()).finishWithChannelId();
        }
    }
}
