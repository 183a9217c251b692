/*
 * A WorkManager worker that rebuilds the app's launcher shortcuts from the current person's plan
 * schedules. doWork loads the schedules and builds up to three ShortcutInfo entries, ranked 0 to
 * 2. It replaces the dynamic shortcuts only when a stored one-time flag forces it or when the new
 * set differs from the current one by id, labels or rank. If any shortcuts are pinned, every known
 * id is disabled first and then only the ids just built are re-enabled. The data helpers live in
 * the companion and are shared by every worker instance.
 */
package com.elrinix.planningcenteronline.shortcut

import android.annotation.TargetApi
import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.drawable.Icon
import android.os.Build
import android.text.TextUtils
import android.util.Log
import androidx.preference.PreferenceManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.elrinix.PlanningCenter.R
import com.elrinix.pco.content.people.PeopleDataHelper
import com.elrinix.pco.content.people.PeopleDataHelperFactory
import com.elrinix.pco.content.plans.PlanDataHelperFactory
import com.elrinix.pco.content.plans.PlansDataHelper
import com.elrinix.pco.models.plans.Plan
import com.elrinix.pco.permission.PermissionHelper
import com.elrinix.planningcenteronline.activities.ShortcutActivity
import com.elrinix.planningcenteronline.messaging.MessagingUtils

/**
 * The annotation adds no runtime version check; the ShortcutManager calls below need API 25 or
 * newer.
 */
@TargetApi(Build.VERSION_CODES.N_MR1)
class UpdateShortcutsWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    companion object {

        private val TAG = UpdateShortcutsWorker::class.simpleName

        /**
         * Both helpers are resolved once, when the companion initializes, and are then reused by
         * every run of the worker.
         */
        private val plansDataHelper: PlansDataHelper = PlanDataHelperFactory.getInstance().plans
        private val peopleDataHelper: PeopleDataHelper = PeopleDataHelperFactory.getInstance().peopleDataHelper

        @JvmStatic
        fun getShortcutIds(): List<String> {
            // Covers every id that doWork can build, so disabling this list reaches each pinned
            // shortcut the app may have created.
            return listOf("text_next_team", "next_plan", "media_player")
        }
    }

    // Returns true only the first time it is called, then clears the stored flag.
    @Synchronized
    private fun consumeForceShortcutsUpdate(): Boolean {
        // The default is true, so the first call with nothing stored reports a forced update.
        // apply() writes to disk later, but the in-memory preferences show false at once.
        val forceShortcutsUpdate =
                PreferenceManager.getDefaultSharedPreferences(applicationContext)
                        .getBoolean("force_shortcuts_update21060019", true)
        if(forceShortcutsUpdate) {
            PreferenceManager.getDefaultSharedPreferences(applicationContext)
                    .edit().putBoolean("force_shortcuts_update21060019", false).apply()
        }
        return forceShortcutsUpdate
    }

    private fun shortcutsEqual(
            shortcutInfo: ShortcutInfo,
            shortcutInfo2: ShortcutInfo
    ): Boolean {
        // Icons and intents are not compared, so a change to only those does not count as a
        // difference.
        return (TextUtils.equals(shortcutInfo.id, shortcutInfo2.id)
                && TextUtils.equals(shortcutInfo.shortLabel, shortcutInfo2.shortLabel)
                && TextUtils.equals(shortcutInfo.longLabel, shortcutInfo2.longLabel)
                && shortcutInfo.rank == shortcutInfo2.rank)
    }

    // Compares both lists after sorting them by rank.
    private fun shortcutsChanged(
        shortcutManager: ShortcutManager,
        newShortcuts: MutableList<ShortcutInfo>
    ): Boolean {
        val currentShortcuts = shortcutManager.dynamicShortcuts
        // Both lists are sorted in place, which also reorders the caller's newShortcuts. The built
        // list is already in rank order 0, 1, 2, so it does not change visibly.
        sortShortcuts(currentShortcuts)
        sortShortcuts(newShortcuts)
        // For example, if messaging is no longer allowed, the current list has 3 entries and the
        // new one has 2, so this returns true without a pairwise check.
        if (currentShortcuts.size != newShortcuts.size) {
            return true
        } else {
            var i = 0
            // Entries are compared by index after sorting, and because each rank is distinct the
            // pairing is deterministic.
            for(newShortcut in newShortcuts) {
                val currentShortcut = currentShortcuts[i]
                if(!shortcutsEqual(newShortcut, currentShortcut)) {
                    return true
                }
                i++
            }
            return false
        }
    }

    private fun sortShortcuts(shortcuts: MutableList<ShortcutInfo>) {
        shortcuts.sortWith(Comparator { o1, o2 -> o1.rank.compareTo(o2.rank) })
    }

    override fun doWork(): Result {
        // When the service is null nothing is updated, and the worker still reports success.
        val shortcutManager = applicationContext.getSystemService(ShortcutManager::class.java)
        if (shortcutManager != null) {
            val shortcuts: MutableList<ShortcutInfo> = ArrayList()
            val planSchedules: List<Plan>? = plansDataHelper.loadPlanSchedules(
                peopleDataHelper.getCurrentPersonId(applicationContext),
                false,
                true,
                true,
                null,
                applicationContext
            )
            // With null or empty schedules the list stays empty. Any existing dynamic shortcuts
            // then differ in size, so they are removed and none are added.
            if (planSchedules != null && planSchedules.isNotEmpty()) {
                // Every shortcut opens ShortcutActivity, which tells them apart by action.
                // CLEAR_TOP reuses an existing instance and clears the activities above it.
                val mediaPlayerShortcutIntent = Intent(applicationContext, ShortcutActivity::class.java).apply {
                    action = "com.elrinix.planningcenteronline.intent_action_media_player_shortcut"
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                }
                val mediaPlayerShortcutInfo = ShortcutInfo.Builder(applicationContext, "media_player")
                        .setShortLabel("Media")
                        .setLongLabel("Media Player")
                        .setIcon(Icon.createWithResource(applicationContext, R.drawable.shortcut_media_player_icon_container))
                        .setRank(0)
                        .setIntent(mediaPlayerShortcutIntent)
                        .build()
                shortcuts.add(mediaPlayerShortcutInfo)

                val nextPlanShortcutIntent = Intent(applicationContext, ShortcutActivity::class.java).apply {
                    action = "com.elrinix.planningcenteronline.intent_action_next_plan_shortcut"
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                }
                val nextPlanShortcutInfo = ShortcutInfo.Builder(applicationContext, "next_plan")
                        .setShortLabel("Order")
                        .setLongLabel("Next Service Order")
                        .setIcon(Icon.createWithResource(applicationContext, R.drawable.shortcut_next_plan_icon_container))
                        .setRank(1)
                        .setIntent(nextPlanShortcutIntent)
                        .build()
                shortcuts.add(nextPlanShortcutInfo)

                // Both telephony and a permission level of at least 5 are required; without them
                // only the media and next-plan shortcuts are published.
                if (MessagingUtils.isTelephonyAvailable(applicationContext) && PermissionHelper.hasLevelAtLeast(peopleDataHelper.getPermissions(applicationContext), 5)) {
                    val sendMessageShortcutIntent = Intent(applicationContext, ShortcutActivity::class.java).apply {
                        action = "com.elrinix.planningcenteronline.intent_action_send_message_shortcut"
                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    }
                    val sendMessageShortcutInfo = ShortcutInfo.Builder(applicationContext, "text_next_team")
                            .setShortLabel("Text Team")
                            .setLongLabel("Text My Next Team")
                            .setIcon(Icon.createWithResource(applicationContext, R.drawable.shortcut_message_icon_container))
                            .setRank(2)
                            .setIntent(sendMessageShortcutIntent)
                            .build()
                    shortcuts.add(sendMessageShortcutInfo)
                }
            }
            // The flag is consumed first and is cleared on every run. When it returns true,
            // shortcutsChanged is skipped and the update goes ahead unconditionally.
            if (consumeForceShortcutsUpdate() || shortcutsChanged(shortcutManager, shortcuts)) {
                try {
                    val pinnedShortcuts = shortcutManager.pinnedShortcuts
                    if (pinnedShortcuts.size > 0) {
                        // All three ids are disabled, showing the given message on pinned copies,
                        // and then only the ids in the new list are re-enabled. A pinned text-team
                        // shortcut therefore stays disabled once messaging is no longer allowed.
                        shortcutManager.disableShortcuts(
                                getShortcutIds(), applicationContext.getString(
                                R.string.app_shortcut_disabled_pinned_shortcut_message
                        )
                        )
                        val pinnedIds: MutableList<String> = ArrayList()
                        for (shortcut in shortcuts) {
                            pinnedIds.add(shortcut.id)
                        }
                        shortcutManager.enableShortcuts(pinnedIds)
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "Unable to update pinned shortcuts for user!")
                }
                // Removing everything first makes the added list the complete dynamic set, so no
                // shortcut from an earlier run survives.
                shortcutManager.removeAllDynamicShortcuts()
                shortcutManager.addDynamicShortcuts(shortcuts)
            }
        }
        return Result.success()
    }

}
