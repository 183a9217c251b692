/*
 * Turns a link, already split into path segments, into a flat key-value map, and offers one entry
 * point for each screen or dialog such a link can lead to. buildLinkParams only parses. Callers
 * read its "type", "action" and id keys and then pick a show or start method, which builds an
 * Intent or dialog fragment and hands it to the supplied Context, Activity or FragmentManager. One
 * shared instance is reached through getInstance. It has no fields, so calls may come in any
 * order.
 */
package com.elrinix.planningcenteronline.applinking;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentManager;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.models.plans.PlanPerson;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineAlertDialogFragment;
import com.elrinix.planningcenteronline.people.profile.blockoutdates.BlockoutDatesActivity;
import com.elrinix.planningcenteronline.people.profile.blockoutdates.SendBlockoutNotificationsNoneConfirmationActivity;
import com.elrinix.planningcenteronline.plans.AcceptConfirmationFragment;
import com.elrinix.planningcenteronline.plans.DeclineReasonFragment;
import com.elrinix.planningcenteronline.plans.signupsheets.ShowSignupsInBrowserConfirmationActivity;
import com.elrinix.planningcenteronline.plans.signupsheets.SignupSheetsActivity;

import java.util.HashMap;
import java.util.List;

public class AppLinkingUtils {
    /**
     * The instance lives in the nested holder class, so it is created on the first call, and JVM
     * class-initialisation locking makes that happen once even across threads.
     */
    public static final AppLinkingUtils getInstance() {
        return AppLinkingUtilsHolder.instance;
    }

    /**
     * Returns an empty map for null input. Otherwise linkParts must hold at least one segment, and
     * the first segment becomes "type" unless the last one is "signup_sheet". An unknown type
     * yields a map holding only "type". Ids stay raw segment strings.
     */
    public HashMap<String, String> buildLinkParams(List<String> linkParts) {
        HashMap<String, String> params = new HashMap<String, String>();
        if (linkParts != null) {
            String type = linkParts.get(0);
            String lastParam = linkParts.get(linkParts.size() - 1);
            // A trailing "signup_sheet" overrides the first segment: ["plans", "17",
            // "signup_sheet"] gives type "signup_sheet" and, below, service_type_id "17", with no
            // plans entry.
            if ("signup_sheet".equals(lastParam)) {
                type = "signup_sheet";
            }
            params.put("type", type);
            if ("scheduling_request".equals(type)) {
                String action = linkParts.get(1);
                params.put("action", action);
                // These actions read the fifth segment without a size check, so the link needs at
                // least five parts. For ["scheduling_request", "accept", x, y, "42"] the map holds
                // type, action "accept" and plan_id "42".
                if ("accept".equals(action) || "respond".equals(action)) {
                    String planId = linkParts.get(4);
                    params.put("plan_id", planId);
                } else if ("view".equals(action)) {
                    String planId = null;
                    // Unlike the other actions, "view" accepts a short link and then leaves
                    // plan_id out.
                    if (linkParts.size() > 4) {
                        planId = linkParts.get(4);
                        params.put("plan_id", planId);
                    }
                } else if ("pick_and_choose".equals(action)) {
                    String planId = linkParts.get(4);
                    params.put("plan_id", planId);
                }
            } else if ("blockout_notifications".equals(type)) {
                String action = linkParts.get(1);
                params.put("action", action);
            } else if ("signup_sheet".equals(type)) {
                String serviceTypeId = linkParts.get(1);
                params.put("service_type_id", serviceTypeId);
            } else if ("plans".equals(type)) {
                String planId = linkParts.get(1);
                params.put("plan_id_for_plans", planId);
            }
        }
        return params;

    }

    /**
     * Shows nothing when planPerson is null; the same holds for showDeclineReason below.
     */
    public void showAcceptConfirmation(FragmentManager fragmentManager, PlanPerson planPerson) {
        if (planPerson != null) {
            AcceptConfirmationFragment acceptConfirmationFragment = AcceptConfirmationFragment.newInstance(planPerson);
            acceptConfirmationFragment.show(fragmentManager, AcceptConfirmationFragment.TAG);
        }
    }

    public void startBlockoutDatesActivity(Context context, int organizationId, int personId) {
        Intent intent = BlockoutDatesActivity.createIntent(context, organizationId, personId);
        context.startActivity(intent);
    }

    /**
     * The confirmation screen's result returns to the given activity's onActivityResult under
     * requestCode. The lookup string travels as the "scheduler_id" extra.
     */
    public void startBlockoutNotificationsNoneConfirmation(
            Activity activity,
            int requestCode,
            String schedulerLookupString) {
        Intent intent = new Intent(activity, SendBlockoutNotificationsNoneConfirmationActivity.class);
        intent.putExtra("scheduler_id", schedulerLookupString);
        activity.startActivityForResult(intent, requestCode);
    }

    public void showBlockoutNotificationsNoneError(FragmentManager fragmentManager) {
        PlanningCenterOnlineAlertDialogFragment planningCenterOnlineAlertDialogFragment = PlanningCenterOnlineAlertDialogFragment.newInstance(R.string.blockout_notifications_none_error_title, R.string.blockout_notifications_none_error_message);
        planningCenterOnlineAlertDialogFragment.show(fragmentManager, PlanningCenterOnlineAlertDialogFragment.TAG);
    }

    public void showDeclineReason(FragmentManager fragmentManager, PlanPerson planPerson) {
        if (planPerson != null) {
            DeclineReasonFragment declineReasonFragment = DeclineReasonFragment.newInstanceForPerson(planPerson);
            declineReasonFragment.show(fragmentManager, DeclineReasonFragment.TAG);
        }
    }

    public void startSignupSheetsActivity(Context context, int serviceTypeId, int planId, String planShortDateFormat) {
        Intent intent = SignupSheetsActivity.createIntent(context, serviceTypeId, planId, planShortDateFormat);
        context.startActivity(intent);
    }

    public void showSignupsInBrowserConfirmation(Context context, int orgId) {
        Intent intent = new Intent(context, ShowSignupsInBrowserConfirmationActivity.class);
        intent.putExtra("service_type_id", orgId);
        context.startActivity(intent);
    }

    /**
     * Private, so getInstance is the only way to obtain the instance.
     */
    private AppLinkingUtils() {
    }

    private static class AppLinkingUtilsHolder {
        private static AppLinkingUtils instance = new AppLinkingUtils();
    }
}
