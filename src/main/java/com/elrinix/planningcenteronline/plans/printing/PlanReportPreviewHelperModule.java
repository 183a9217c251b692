/*
 * Exposes the printing helpers to React Native under the name "PlanReportPreviewHelper". Each
 * method forwards to whichever current activity implements PlanReportPreviewParent. Because
 * cacheReport calls cachePdf directly, its promise settles only after the download has finished.
 */
package com.elrinix.planningcenteronline.plans.printing;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

public class PlanReportPreviewHelperModule extends ReactContextBaseJavaModule {

    /**
     * This is the name the script side uses to look up the module.
     */
    private static final String MODULE_NAME = "PlanReportPreviewHelper";

    public PlanReportPreviewHelperModule(ReactApplicationContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    @ReactMethod
    public void previewReport(String reportUrl) {
        // instanceof is also false when there is no current activity, so the call is dropped
        // silently.
        if (getCurrentActivity() instanceof  PlanReportPreviewParent) {
            ((PlanReportPreviewParent) getCurrentActivity()).previewPdf(reportUrl);
        }
    }

    @ReactMethod
    public void cacheReport(String reportUrl, String reportId, Promise promise) {
        if (getCurrentActivity() instanceof PlanReportPreviewParent) {
            // reportId becomes the cached file's base name.
            String path = ((PlanReportPreviewParent) getCurrentActivity()).cachePdf(reportUrl, reportId);
            if (path != null) {
                WritableMap result = Arguments.createMap();
                // Resolves with a map of the form {filename: "/…/cache/123.pdf"}.
                result.putString("filename", path);
                promise.resolve(result);
            } else {
                promise.reject("Caching Error", "An error was encountered while caching the PDF");
            }
        } else {
            // Uses the same code and message as a failed download, so the script side cannot tell
            // the two cases apart.
            promise.reject("Caching Error", "An error was encountered while caching the PDF");
        }
    }
}
