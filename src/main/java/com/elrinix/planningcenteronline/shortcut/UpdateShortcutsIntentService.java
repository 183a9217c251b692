/*
 * Rebuilds the app's dynamic launcher shortcuts in a background job, and publishes them only when
 * a one-time force flag is still set or they differ from what the system holds. onHandleWork
 * checks platform support, then updateShortcuts loads the current person's plan schedules. When at
 * least one plan exists, it builds media player and next plan shortcuts, plus a team-texting
 * shortcut when telephony and permission allow. shortcutsChanged compares that list with the
 * registered dynamic shortcuts after sorting both by rank. On a change, pinned copies are disabled
 * and the still-offered ones re-enabled, then the dynamic set is replaced.
 */
package com.elrinix.planningcenteronline.shortcut;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.JobIntentService;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.elrinix.pco.content.plans.PlanDataHelperFactory;
import com.elrinix.pco.content.plans.PlansDataHelper;
import com.elrinix.pco.models.plans.Plan;
import com.elrinix.pco.permission.PermissionHelper;
import com.elrinix.pco.utils.AndroidRuntimeUtils;
import com.elrinix.planningcenteronline.activities.ShortcutActivity;
import com.elrinix.planningcenteronline.messaging.MessagingUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@TargetApi(Build.VERSION_CODES.N_MR1)
public class UpdateShortcutsIntentService extends JobIntentService {

    private static String TAG = UpdateShortcutsIntentService.class.getSimpleName();

    /**
     * Both helpers come from factory singletons when the service instance is created, before any
     * work is handled.
     */
    private PeopleDataHelper peopleDataHelper = PeopleDataHelperFactory.getInstance().getPeopleDataHelper();

    private PlansDataHelper plansDataHelper = PlanDataHelperFactory.getInstance().getPlans();

    /**
     * The preference defaults to true, so the first call with the key absent returns true and
     * stores false; every later call returns false. Synchronization covers the read-then-write
     * only on this instance.
     */
    private synchronized boolean consumeForceUpdateFlag() {
        boolean forceUpdate = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
                ("force_shortcuts_update19050719"), true);
        if (forceUpdate) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(("force_shortcuts_update19050719"), false).apply();
        }
        return forceUpdate;
    }

    /**
     * Every id this service can publish, used to disable pinned copies even of shortcuts not built
     * in the current run.
     */
    protected static List<String> getAllShortcutIds() {
        return Arrays.asList(
                "text_next_team",
                "next_plan",
                "media_player");
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // Without shortcut support the work is dropped with no other effect.
        if (AndroidRuntimeUtils.supportsAppShortcuts()) {
            updateShortcuts(intent);
        }
    }

    /**
     * Icons and intents are not compared, so a change only there is published only when the force
     * flag is set.
     */
    private boolean shortcutsEqual(ShortcutInfo sc1, ShortcutInfo sc2) {
        return TextUtils.equals(sc1.getId(), sc2.getId()) &&
                TextUtils.equals(sc1.getShortLabel(), sc2.getShortLabel()) &&
                TextUtils.equals(sc1.getLongLabel(), sc2.getLongLabel()) &&
                sc1.getRank() == sc2.getRank();
    }

    private boolean shortcutsChanged(ShortcutManager shortcutManager, List<ShortcutInfo> newShortcuts) {
        boolean changed = false;
        // Both lists are sorted in place, so the index-wise loop pairs shortcuts of equal rank.
        // Example: old ranks [1, 0] become [0, 1]; against new [0, 1, 2] the sizes differ, so the
        // result is changed.
        List<ShortcutInfo> oldShortcuts = shortcutManager.getDynamicShortcuts();
        sortByRank(oldShortcuts);
        sortByRank(newShortcuts);
        if (oldShortcuts.size() == newShortcuts.size()) {
            int idx = 0;
            for (ShortcutInfo newShortcut : newShortcuts) {
                ShortcutInfo oldShortcut = oldShortcuts.get(idx);
                if (!shortcutsEqual(newShortcut, oldShortcut)) {
                    changed = true;
                    break;
                }
                idx++;
            }

        } else {
            changed = true;
        }
        return changed;
    }

    /**
     * Sorts ascending by rank; Collections.sort is stable, so equal ranks keep their order.
     */
    private void sortByRank(List<ShortcutInfo> shortcuts) {
        Collections.sort(shortcuts, new Comparator<ShortcutInfo>() {
            @Override
            public int compare(ShortcutInfo o1, ShortcutInfo o2) {
                return Integer.compare(o1.getRank(), o2.getRank());
            }
        });
    }

    private void updateShortcuts(Intent intent) {
        ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
        if (shortcutManager != null) {
            List<ShortcutInfo> shortcuts = new ArrayList<>();
            boolean showNextPlanShortcut = false;
            // Only whether the result is null or empty is used here.
            List<Plan> plans = plansDataHelper.loadPlanSchedules(peopleDataHelper.getCurrentPersonId(this), false, true, true, null, this);
            if (plans != null && plans.size() > 0) {
                showNextPlanShortcut = true;
            }

            // With no plans the list stays empty. Any shortcuts still registered then count as
            // changed, and all are removed.
            if (showNextPlanShortcut) {
                Intent mediaPlayerIntent = new Intent(this, ShortcutActivity.class);
                mediaPlayerIntent.setAction("com.elrinix.planningcenteronline.intent_action_media_player_shortcut");
                mediaPlayerIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Ranks 0, 1 and 2 follow the build order, so sorting by rank leaves this list's
                // order unchanged.
                shortcuts.add(new ShortcutInfo.Builder(this, "media_player")
                        .setShortLabel("Media")
                        .setLongLabel("Media Player")
                        .setIcon(Icon.createWithResource(this, R.drawable.shortcut_media_player_icon_container))
                        .setRank(0)
                        .setIntent(mediaPlayerIntent)
                        .build());

                Intent nextPlanIntent = new Intent(this, ShortcutActivity.class);
                nextPlanIntent.setAction("com.elrinix.planningcenteronline.intent_action_next_plan_shortcut");
                nextPlanIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                shortcuts.add(new ShortcutInfo.Builder(this, "next_plan")
                        .setShortLabel("Order")
                        .setLongLabel("Next Service Order")
                        .setIcon(Icon.createWithResource(this, R.drawable.shortcut_next_plan_icon_container))
                        .setRank(1)
                        .setIntent(nextPlanIntent)
                        .build());

                if (MessagingUtils.isTelephonyAvailable(this)) {
                    // The texting shortcut needs both telephony and a permission level of at least
                    // 5 from the current person's permissions.
                    boolean hasMessagePermission = PermissionHelper.hasLevelAtLeast(peopleDataHelper.getPermissions(this), 5);
                    if (hasMessagePermission) {
                        Intent messageIntent = new Intent(this, ShortcutActivity.class);
                        messageIntent.setAction("com.elrinix.planningcenteronline.intent_action_send_message_shortcut");
                        messageIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        shortcuts.add(new ShortcutInfo.Builder(this, "text_next_team")
                                .setShortLabel("Text Team")
                                .setLongLabel("Text My Next Team")
                                .setIcon(Icon.createWithResource(this, R.drawable.shortcut_message_icon_container))
                                .setRank(2)
                                .setIntent(messageIntent)
                                .build());
                    }
                }
            }

            // consumeForceUpdateFlag runs first, so the flag is cleared on every run. When it
            // returns true, the comparison is skipped.
            if (consumeForceUpdateFlag() || shortcutsChanged(shortcutManager, shortcuts)) {
                // Make sure to disable pinned versions in case anything has changed,
                // then re-enable the ones that are still offered
                try {
                    List<ShortcutInfo> pinnedShortcuts = shortcutManager.getPinnedShortcuts();
                    // The disable and re-enable pass runs only when the user has pinned something.
                    if (pinnedShortcuts.size() > 0) {
                        CharSequence disabledMessage = getString(R.string.app_shortcut_disabled_pinned_shortcut_message);
                        // All known ids are disabled first, then only the offered ones are
                        // re-enabled. A pinned shortcut that is no longer built stays disabled and
                        // shows the message.
                        shortcutManager.disableShortcuts(getAllShortcutIds(), disabledMessage);
                        List<String> shortcutIds = new ArrayList<>();
                        for (ShortcutInfo shortcutInfo : shortcuts) {
                            shortcutIds.add(shortcutInfo.getId());
                        }
                        shortcutManager.enableShortcuts(shortcutIds);
                    }
                } catch (Exception e) {
                    // The error is logged and the dynamic shortcuts are still replaced below.
                    Log.e(TAG, "Unable to update pinned shortcuts for user!");
                }
                // Removing first makes the added list the complete dynamic set, so shortcuts that
                // were dropped do not linger.
                shortcutManager.removeAllDynamicShortcuts();
                shortcutManager.addDynamicShortcuts(shortcuts);
            }
        }
    }
}
