/*
 * Exposes two methods to React Native JavaScript under the name ChordChartPreviewHelper. Both
 * methods forward to the current activity, but only when that activity implements
 * ChordChartPreviewParent. cacheChordChart resolves its promise with a map holding "filename", or
 * rejects with code "Caching Error" when caching returns null or the activity cannot cache.
 * previewChordChart does nothing when the activity does not qualify.
 */
package com.elrinix.planningcenteronline.songs.arrangements;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

public class ChordChartPreviewHelperModule extends ReactContextBaseJavaModule {
    private static final String MODULE_NAME = "ChordChartPreviewHelper";

    public ChordChartPreviewHelperModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // JavaScript looks up this module by this name.
        return MODULE_NAME;
    }

    @ReactMethod
    public void cacheChordChart(String url, Promise promise) {
        if (getCurrentActivity() instanceof ChordChartPreviewParent) {
            String filename = ((ChordChartPreviewParent)getCurrentActivity()).cachePdf(url);
            // A null filename is treated as a caching failure.
            if (filename != null) {
                WritableMap map = Arguments.createMap();
                map.putString("filename", filename);
                promise.resolve(map);
            } else {
                promise.reject("Caching Error", "An error was encountered while caching the PDF");
            }
        } else {
            promise.reject("Caching Error", "The current activity cannot cache the PDF");
        }
    }

    @ReactMethod
    public void previewChordChart(String url) {
        if (getCurrentActivity() instanceof ChordChartPreviewParent) {
            ((ChordChartPreviewParent)getCurrentActivity()).previewPdf(url);
        }
    }
}
