package com.elrinix.planningcenteronline.plans;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.elrinix.planningcenteronline.plans.printing.PlanReportPreviewHelperModule;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Registers PlanReportPreviewHelperModule, used by the plan printing screen, as the only native
 * module of the plans screens. The package supplies no view managers.
 */
public class PlansHelperReactPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Arrays.asList(
                new PlanReportPreviewHelperModule(reactContext)
        );
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
