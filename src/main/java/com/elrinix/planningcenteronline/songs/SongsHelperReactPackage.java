/*
 * Registers native modules with React Native: each call to createNativeModules builds one new
 * ChordChartPreviewHelperModule for the given context, and the package supplies no view managers.
 */
package com.elrinix.planningcenteronline.songs;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.elrinix.planningcenteronline.songs.arrangements.ChordChartPreviewHelperModule;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SongsHelperReactPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // The module is created with the React context passed in, so every context gets its own
        // instance.
        return Arrays.asList(
                new ChordChartPreviewHelperModule(reactContext)
        );
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
