/*
 * Builds and decodes the intents, extras and action strings behind the app's launcher shortcuts,
 * and schedules or clears their rebuild. A shortcut type is a small int from 0 to 4.
 * getShortcutAction maps a type to an action string and getShortcutTypeIndex maps it back, so the
 * two switches must list the same strings. buildShortcutExtras and putIdExtras write the same
 * three id keys, and readIntExtra reads them back with a -1 default. updateShortcuts hands the
 * rebuild to UpdateShortcutsWorker through WorkManager, while clearDynamicShortcuts removes
 * dynamic shortcuts and disables pinned ones by the worker's ids.
 */
package com.elrinix.planningcenteronline.shortcut;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.os.Bundle;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.activities.ShortcutActivity;

public class ShortcutHelper {

    @TargetApi(25)
    public static void clearDynamicShortcuts(Context context) {
        // TargetApi only silences lint, so callers must check for API 25 themselves. A null
        // manager skips both steps.
        ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
        if (shortcutManager != null) {
            // Dynamic shortcuts can be removed outright, but pinned ones can't be removed by the
            // app. They are disabled instead, with a message shown when the user taps one.
            shortcutManager.removeAllDynamicShortcuts();
            shortcutManager.disableShortcuts(
                    UpdateShortcutsWorker.getShortcutIds(),
                    context.getString(R.string.app_shortcut_disabled_pinned_shortcut_message)
            );
        }
    }

    /**
     * Rebuilds the dynamic shortcuts in the background (UpdateShortcutsWorker); a newer request
     * replaces one still waiting.
     */
    @TargetApi(25)
    public static void updateShortcuts(Context context) {
        // A new request is built on every call. REPLACE under the fixed unique name cancels any
        // unfinished earlier run, so repeated calls leave at most one rebuild queued.
        OneTimeWorkRequest updateShortcutsRequest =
                new OneTimeWorkRequest.Builder(UpdateShortcutsWorker.class).build();
        WorkManager.getInstance(context).enqueueUniqueWork(
                "com.elrinix.planningcenteronline.shortcut.UPDATE_SHORTCUTS",
                ExistingWorkPolicy.REPLACE,
                updateShortcutsRequest);
    }

    // Shortcut types: 0 next plan, 1 media player, 2 send message, 3 order of service, 4 plan teams
    public static Bundle buildShortcutExtras(int organizationId, int serviceTypeId, int planId, int shortcutType) {
        // The three ids are always written, and only types 2, 3 and 4 add a boolean flag, so type
        // 0, type 1 and any unknown type differ only by their ids. Example: type 3 gives
        // organization_id, service_type_id and plan_id plus show_order_of_service=true.
        Bundle extras = new Bundle();
        extras.putInt("organization_id", organizationId);
        extras.putInt("service_type_id", serviceTypeId);
        extras.putInt("plan_id", planId);
        switch (shortcutType) {
            case 2:
                extras.putBoolean("send_message", true);
                break;
            case 3:
                extras.putBoolean("show_order_of_service", true);
                break;
            case 4:
                extras.putBoolean("show_teams", true);
                break;
            default:
                break;

        }
        return extras;
    }

    public static Intent createOrderOfServiceIntent(Context context, int organizationId, int serviceTypeId, int planId) {
        // The action string is the same one getShortcutTypeIndex maps to 3. CLEAR_TOP brings an
        // existing ShortcutActivity in the task back to the top and closes the activities above
        // it.
        Intent intent = new Intent(context, ShortcutActivity.class);
        intent.setAction("om.elrinix.planningcenteronline.intent_action_show_plan_order_of_service");
        ShortcutHelper.putIdExtras(intent, organizationId, serviceTypeId, planId);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    public static Intent createPlanTeamsIntent(Context context, int organizationId, int serviceTypeId, int planId) {
        // Same steps as the order-of-service intent, using the action that getShortcutTypeIndex
        // maps to 4.
        Intent intent = new Intent(context, ShortcutActivity.class);
        intent.setAction("om.elrinix.planningcenteronline.intent_action_show_plan_teams");
        ShortcutHelper.putIdExtras(intent, organizationId, serviceTypeId, planId);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * Writes onto an Intent instead of a Bundle, and also sets includes_ids to true, which
     * buildShortcutExtras does not.
     */
    public static void putIdExtras(Intent intent, int organizationId, int serviceTypeId, int planId) {
        intent.putExtra("organization_id", organizationId);
        intent.putExtra("service_type_id", serviceTypeId);
        intent.putExtra("plan_id", planId);
        intent.putExtra("includes_ids", true);
    }

    /**
     * Inverse of getShortcutAction, returning -1 for any unrecognised action. A null action throws
     * NullPointerException, because a switch on a String calls hashCode.
     */
    public static int getShortcutTypeIndex(String action) {
        int shortcutTypeIndex = -1;

        switch(action) {

            case "com.elrinix.planningcenteronline.intent_action_next_plan_shortcut":
                shortcutTypeIndex = 0;
                break;

            case "com.elrinix.planningcenteronline.intent_action_send_message_shortcut":
                shortcutTypeIndex = 2;
                break;

            case "om.elrinix.planningcenteronline.intent_action_show_plan_order_of_service":
                shortcutTypeIndex = 3;
                break;

            case "om.elrinix.planningcenteronline.intent_action_show_plan_teams":
                shortcutTypeIndex = 4;
                break;
            case "com.elrinix.planningcenteronline.intent_action_media_player_shortcut":
                shortcutTypeIndex = 1;
                break;
            default:
                break;
        }
        return shortcutTypeIndex;
    }

    public static String getShortcutAction(int shortcutType) {
        // Returns null for any type outside 0 to 4.
        String action = null;

        switch(shortcutType) {
            case 0:
                action = "com.elrinix.planningcenteronline.intent_action_next_plan_shortcut";
                break;
            case 1:
                action = "com.elrinix.planningcenteronline.intent_action_media_player_shortcut";
                break;
            case 2:
                action = "com.elrinix.planningcenteronline.intent_action_send_message_shortcut";
                break;
            case 3:
                action = "om.elrinix.planningcenteronline.intent_action_show_plan_order_of_service";
                break;
            case 4:
                action = "om.elrinix.planningcenteronline.intent_action_show_plan_teams";
                break;
            default:
                break;

        }
        return action;
    }

    public static int readIntExtra(Intent intent, String key) {
        // An absent key gives -1, the same value getShortcutTypeIndex uses for unknown; a stored
        // -1 can't be told apart from a missing key.
        return intent.getIntExtra(key, -1);
    }

}
