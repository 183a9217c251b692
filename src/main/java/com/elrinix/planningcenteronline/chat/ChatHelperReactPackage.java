/*
 * Registers ChatHelperModule with React Native and keeps a reference to it, so native code can
 * trigger its event through notifyStreamUserUpdated.
 */
package com.elrinix.planningcenteronline.chat;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ChatHelperReactPackage implements ReactPackage {

    private ChatHelperModule chatHelperModule;

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactApplicationContext) {
        // The reference is replaced whenever React creates modules again, so it always points to
        // the most recently created module.
        chatHelperModule = new ChatHelperModule(reactApplicationContext);
        return Arrays.asList(chatHelperModule);
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactApplicationContext) {
        return Collections.emptyList();
    }

    /**
     * This method requires createNativeModules to have run first, since it calls the stored
     * module.
     */
    public void notifyStreamUserUpdated() {
        chatHelperModule.emitStreamUserUpdatedEvent();
    }
}
