/*
 * Wraps Firebase Analytics behind one shared instance that sends screen-view, select-content,
 * login and logout events. init must be called with a Context first. Until then the analytics
 * field is null, and every log method checks for that and quietly sends nothing. Each log method
 * fills a Bundle with its parameters before calling logEvent.
 */
package com.elrinix.planningcenteronline.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;


/**
 * Utility class for creating event logs
 */

public class EventLogUtils {

    private FirebaseAnalytics firebaseAnalytics;

    private EventLogUtils() {

    }

    /**
     * Collapses each run of whitespace into one underscore and lowercases the result, e.g. "Song
     * Title" becomes "song_title".
     */
    private String formatKey(String key) {
        return key.replaceAll("\\s+", "_").toLowerCase();
    }

    /**
     * The instance is created when the holder class is first loaded, which happens on the first
     * call here.
     */
    public static EventLogUtils getInstance() {
        return EventLogUtilsHolder.instance;
    }


    /**
     * Calling this again replaces the field with whatever FirebaseAnalytics.getInstance returns
     * for the new context.
     */
    public void init(Context context) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    public void logScreenView(Class screenClass, String screenName, String screenGroup) {
        if (firebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            // The screen name is always put, even when null. Class and group are added only when
            // non-null.
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
            if (screenClass != null) {
                bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, screenClass.getSimpleName());
            }
            if (screenGroup != null) {
                bundle.putString("screen_group", screenGroup);
            }
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
        }
    }

    public void logSelectContent(String contentType, EventLogCustomAttribute... customAttributes) {
        if (firebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            bundle.putString("content_type", contentType);
            // Only String and Integer values are sent. Values of any other type are skipped
            // without error. Every key passes through formatKey first.
            if (customAttributes != null) {
                for (EventLogCustomAttribute attribute : customAttributes) {
                    String key = formatKey(attribute.getName());
                    if (attribute.getValue() instanceof String) {
                        bundle.putString(key, (String) attribute.getValue());
                    } else if (attribute.getValue() instanceof Integer) {
                        bundle.putInt(key, (int) attribute.getValue());
                    }
                }
            }
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        }
    }

    public void logLogin(Context context) {
        if (firebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            bundle.putString("method", "Oauth 2.0");
            // The version parameter joins the app name and version name string resources with a
            // single space.
            bundle.putString("app_version", context.getResources().getString(com.elrinix.PlanningCenter.R.string.app_name) + " " + context.getResources().getString(com.elrinix.PlanningCenter.R.string.version_name));
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, bundle);
        }
    }

    public void logLogout() {
        if (firebaseAnalytics != null) {
            // Logout is sent with no parameters.
            firebaseAnalytics.logEvent("logout", null);
        }
    }

    private static class EventLogUtilsHolder {
        private static EventLogUtils instance = new EventLogUtils();
    }
}
