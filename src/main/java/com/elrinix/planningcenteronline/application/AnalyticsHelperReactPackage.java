/*
 * Registers AnalyticsHelperModule with React Native so that JavaScript can reach it as
 * "AnalyticsHelper". It supplies no view managers.
 */
package com.elrinix.planningcenteronline.application;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.ReactPackage;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class AnalyticsHelperReactPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Builds a new module bound to the given context each time React Native asks for modules.
        return Arrays.<NativeModule>asList(
                new AnalyticsHelperModule(reactContext)
        );
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
