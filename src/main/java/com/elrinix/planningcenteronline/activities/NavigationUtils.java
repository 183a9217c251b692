/*
 * Keeps two navigation values in the app's default shared preferences. One is the selected
 * navigation index, an int that reads as 0 when unset. The other is a pending request to show the
 * media player, stored as Gson JSON of ShowMediaPlayerAction. Reading the pending action does not
 * remove it, so clearPendingShowMediaPlayerAction is a separate step after handling it. Every
 * write uses apply(), which updates the in-memory preferences at once and writes to disk in the
 * background.
 */
package com.elrinix.planningcenteronline.activities;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import android.content.Context;
import android.util.Log;

import androidx.preference.PreferenceManager;

public class NavigationUtils {

    private static final String LOG_TAG = "NavigationUtils";

    private final static String SELECTED_NAVIGATION_INDEX_KEY = "navigation_utils.selected_navigation_index_key";

    private final static String PENDING_SHOW_MEDIA_PLAYER_ACTION = "navigation_utils.pending_show_media_player_action";

    public static void clearPendingShowMediaPlayerAction(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove(PENDING_SHOW_MEDIA_PLAYER_ACTION).apply();
    }

    public static ShowMediaPlayerAction getPendingShowMediaPlayerAction(Context context) {
        ShowMediaPlayerAction action = null;
        String json = PreferenceManager.getDefaultSharedPreferences(context).getString(PENDING_SHOW_MEDIA_PLAYER_ACTION, null);
        if (json != null) {
            try {
                // A malformed stored string is logged and yields null, but the entry stays, so
                // hasPendingShowMediaPlayerAction keeps reporting true until it is cleared.
                action = new Gson().fromJson(json, ShowMediaPlayerAction.class);
            } catch (JsonSyntaxException e) {
                Log.e(LOG_TAG, "Error parsing MediaPlayerAction: " + e.getMessage());
            }
        }

        return action;
    }

    public static int getSelectedNavigationIndex(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(SELECTED_NAVIGATION_INDEX_KEY, 0);
    }

    /**
     * Returns the key under which the selected index is stored in the default shared preferences.
     */
    public static String getSelectedNavigationIndexKey() {
        return SELECTED_NAVIGATION_INDEX_KEY;
    }

    public static boolean hasPendingShowMediaPlayerAction(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).contains(PENDING_SHOW_MEDIA_PLAYER_ACTION);
    }

    public static void setPendingShowMediaPlayerAction(Context context, ShowMediaPlayerAction action) {
        // Gson writes the three fields by name, so an action built with (1, 2, 3) is stored as
        // {"organizationId":1,"serviceTypeId":2,"planId":3}. The fields have to keep these names
        // for stored entries to parse back.
        String s = new Gson().toJson(action);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(PENDING_SHOW_MEDIA_PLAYER_ACTION, s).apply();
    }

    public static void setSelectedNavigationIndex(Context context, int selectedNavIndex) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(SELECTED_NAVIGATION_INDEX_KEY, selectedNavIndex).apply();
    }

    public static class ShowMediaPlayerAction {

        final int organizationId;
        final int serviceTypeId;
        final int planId;

        public ShowMediaPlayerAction(int organizationId, int serviceTypeId, int planId) {
            this.organizationId = organizationId;
            this.serviceTypeId = serviceTypeId;
            this.planId = planId;
        }

        @Override
        public String toString() {
            return "ShowMediaPlayerAction{" +
                    "organizationId=" + organizationId +
                    ", serviceTypeId=" + serviceTypeId +
                    ", planId=" + planId +
                    '}';
        }
    }
}
