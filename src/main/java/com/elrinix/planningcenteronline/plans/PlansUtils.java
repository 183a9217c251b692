package com.elrinix.planningcenteronline.plans;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.models.plans.Plan;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineAlertDialogFragment;

/**
 * Plan helpers shared by the plan screens: stored plan screen settings, opening a plan on its own
 * screen, the plan locked and not viewable messages, and the music stand companion app checks.
 */
public final class PlansUtils {

    private static final String MUSIC_STAND_PACKAGE = "com.elrinix.musicstand";

    private PlansUtils() {
    }

    /**
     * The section id last selected on the plan screen identified by screenKey; 0 (order of
     * service) when none was stored.
     */
    public static int getSelectedTabIndex(Context context, String screenKey) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("plan_selected_tab_index_" + screenKey, 0);
    }

    public static void saveSelectedTabIndex(Context context, int selectedTabIndex, String screenKey) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt("plan_selected_tab_index_" + screenKey, selectedTabIndex)
                .apply();
    }

    /**
     * Whether the plan people section lists all teams rather than only the teams with people.
     */
    public static boolean getShowAllTeams(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("plan_people_show_all_teams", false);
    }

    public static void setShowAllTeams(Context context, boolean showAllTeams) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("plan_people_show_all_teams", showAllTeams)
                .apply();
    }

    /**
     * Whether the plan times section shows only my times.
     */
    public static boolean isTimesEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("plan_times_my_times_only", false);
    }

    public static void setTimesEnabled(Context context, boolean enabled) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("plan_times_my_times_only", enabled)
                .apply();
    }

    public static boolean isAmazonDevice() {
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * True when the music stand app is installed, so a plan can be handed to it.
     */
    public static boolean canOpenPlanInMusicStand(Context context) {
        try {
            context.getPackageManager().getPackageInfo(MUSIC_STAND_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Offers to install the music stand app; the dialog's positive button posts a
     * MusicStandNotInstalledEvent, which PlanFragment turns into a store page.
     */
    public static void promptMusicStandInstall(Fragment fragment) {
        MusicStandNotInstalledDialogFragment.newInstance()
                .show(fragment.getChildFragmentManager(), MusicStandNotInstalledDialogFragment.TAG);
    }

    /**
     * Opens the plan on its own screen (PlanActivity). Plans the current person may not view only
     * get the not viewable message.
     */
    public static void openPlan(Activity activity, Plan plan) {
        if (activity == null || plan == null) {
            return;
        }
        if (plan.isNotViewable()) {
            showPlanNotViewableMessage(activity, plan);
            return;
        }
        Intent intent = new Intent(activity, PlanActivity.class);
        intent.putExtra("organization_id", plan.getOrganization() != null ? plan.getOrganization().getId() : -1);
        intent.putExtra("service_type_id", plan.getServiceTypeId());
        intent.putExtra("plan_id", plan.getId());
        activity.startActivity(intent);
    }

    public static void showPlan(Activity activity, Plan plan) {
        openPlan(activity, plan);
    }

    public static void showPlanNotViewable(Activity activity, Plan plan) {
        showPlanNotViewableMessage(activity, plan);
    }

    public static void showPlanNotViewableMessage(Activity activity, Plan plan) {
        if (activity instanceof FragmentActivity) {
            PlanningCenterOnlineAlertDialogFragment.newInstance(R.string.plan_not_viewable_title,
                    R.string.plan_not_viewable_message)
                    .show(((FragmentActivity) activity).getSupportFragmentManager(),
                            PlanningCenterOnlineAlertDialogFragment.TAG);
        }
    }

    /**
     * Tells the user that the open plan is locked, so navigation away from it is refused.
     */
    public static void showPlanLockedMessage(FragmentManager fragmentManager) {
        PlanningCenterOnlineAlertDialogFragment.newInstance(R.string.plan_locked_title,
                R.string.plan_locked_message)
                .show(fragmentManager, PlanningCenterOnlineAlertDialogFragment.TAG);
    }
}
