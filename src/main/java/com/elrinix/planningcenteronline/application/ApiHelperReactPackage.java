/*
 * Registers ApiHelperModule with React Native as a package that gives exactly one native module
 * and no views.
 */
package com.elrinix.planningcenteronline.application;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ApiHelperReactPackage
        implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // A fresh module is built for each React context; Arrays.asList gives a fixed-size list.
        List<NativeModule> modules = Arrays.asList(new NativeModule[]{new ApiHelperModule(reactContext)});

        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
