/*
 * Exposes a React Native module named "AnalyticsHelper" whose trackEvent method forwards event
 * names and property maps from JavaScript to AnalyticsManager. trackEvent converts the map through
 * createCustomAttributes and passes the result along with the current activity.
 */
package com.elrinix.planningcenteronline.application;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.elrinix.planningcenteronline.analytics.AnalyticsManager;
import com.elrinix.planningcenteronline.analytics.EventLogCustomAttribute;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class AnalyticsHelperModule extends ReactContextBaseJavaModule {

    private static final String MODULE_NAME = "AnalyticsHelper";

    public AnalyticsHelperModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * Only String and Number values become attributes, and other value types are skipped. A number
     * is truncated through intValue, so 3.9 becomes 3.
     */
    private EventLogCustomAttribute[] createCustomAttributes(ReadableMap props) {
        List<EventLogCustomAttribute> customAttributes = new ArrayList<>();
        if (props != null) {
            try {
                Iterator<Map.Entry<String, Object>> it = props.getEntryIterator();
                while (it.hasNext()) {
                    Map.Entry<String, Object> pair = it.next();
                    if (pair.getValue() instanceof String) {
                        customAttributes.add(new EventLogCustomAttribute(pair.getKey(), (String) pair.getValue()));
                    } else if (pair.getValue() instanceof Number) {
                        customAttributes.add(new EventLogCustomAttribute(pair.getKey(), ((Number) pair.getValue()).intValue()));
                    }
                }
            } catch (Exception e) {
                Timber.tag(MODULE_NAME).e("Error processing event properties: %s", e.getMessage());
            }
        }
        // Returns null rather than an empty array when nothing was collected, including when props
        // is null.
        return !customAttributes.isEmpty() ? customAttributes.toArray(new EventLogCustomAttribute[0]) : null;
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    /**
     * Callable from JavaScript. A null name drops the event without any logging.
     */
    @ReactMethod
    public void trackEvent(String name, ReadableMap props) {
        if (name != null) {
            EventLogCustomAttribute[] customAttributes = createCustomAttributes(props);
            AnalyticsManager.getInstance().trackEventWithAttributes(getCurrentActivity(), name, customAttributes);
        }
    }
}
