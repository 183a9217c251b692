/*
 * Contract for pending push notifications of two kinds, scheduling and plan live chat, each kept
 * as its own list that can be read whole, added to one entry at a time, or cleared.
 */
package com.elrinix.pco.content.organization;

import android.content.Context;

import com.elrinix.pco.models.organization.SchedulingNotification;
import com.elrinix.pco.models.plans.PlanLiveChatNotification;

import java.util.List;

public interface PushNotificationsDataHelper {

    List<SchedulingNotification> getSchedulingNotifications(Context context);

    List<PlanLiveChatNotification> getPlanLiveChatNotifications(Context context);

    void addSchedulingNotification(Context context, SchedulingNotification schedulingNotification);

    void addPlanLiveChatNotification(Context context, PlanLiveChatNotification planLiveChatNotification);

    void clearSchedulingNotifications(Context context);

    void clearPlanLiveChatNotifications(Context context);

}
