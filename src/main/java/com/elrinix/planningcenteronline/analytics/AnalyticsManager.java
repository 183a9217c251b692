package com.elrinix.planningcenteronline.analytics;

import android.content.Context;

import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * The app's one entry point for analytics. Events and screens go to Firebase Analytics through
 * EventLogUtils; setup must run once (the Application does it) before anything is logged.
 */
public class AnalyticsManager {

    private final PeopleDataHelper peopleDataHelper = PeopleDataHelperFactory.getInstance().getPeopleDataHelper();

    private AnalyticsManager() {
    }

    public static AnalyticsManager getInstance() {
        return AnalyticsManagerHolder.instance;
    }

    public void setup(Context context) {
        EventLogUtils.getInstance().init(context.getApplicationContext());
    }

    /**
     * Forgets the identified user, e.g. before another account signs in.
     */
    public void reset(Context context) {
        FirebaseAnalytics.getInstance(context).setUserId(null);
    }

    /**
     * Attributes the events that follow to the signed-in person.
     */
    public void identifyUser(Context context) {
        FirebaseAnalytics.getInstance(context).setUserId(Integer.toString(peopleDataHelper.getCurrentPersonId(context)));
    }

    public void logLogin(Context context) {
        EventLogUtils.getInstance().logLogin(context);
    }

    public void trackEvent(Context context, String eventName) {
        EventLogUtils.getInstance().logSelectContent(eventName);
    }

    public void trackEventWithAttributes(Context context, String eventName, EventLogCustomAttribute... customAttributes) {
        EventLogUtils.getInstance().logSelectContent(eventName, customAttributes);
    }

    /**
     * A screen shown for an item (a song, a plan section, ...).
     */
    public void trackItemEvent(Context context, Class screenClass, String screenName, String screenGroup) {
        EventLogUtils.getInstance().logScreenView(screenClass, screenName, screenGroup);
    }

    public void trackScreen(Context context, Class screenClass, String screenName, String screenGroup) {
        EventLogUtils.getInstance().logScreenView(screenClass, screenName, screenGroup);
    }

    private static class AnalyticsManagerHolder {
        private static final AnalyticsManager instance = new AnalyticsManager();
    }
}
