/*
 * Keeps the two notification lists as Gson-serialized JSON strings under separate keys in the
 * default SharedPreferences. An add reads the list, appends the entry unless an equal one is
 * already there, re-serializes the list and applies it. One static lock, shared by all instances
 * and both lists, serializes these read-modify-write steps so two adds in the process cannot drop
 * each other's entry. The getters return null, not an empty list, when nothing is stored.
 */
package com.elrinix.pco.content.organization;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.elrinix.pco.models.organization.SchedulingNotification;
import com.elrinix.pco.models.plans.PlanLiveChatNotification;

import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SharedPreferencesPushNotificationsDataHelper implements PushNotificationsDataHelper {

    /**
     * TypeToken keeps the generic element type, so Gson builds model objects instead of generic
     * maps.
     */
    private static final Type schedulingNotificationListType =
            new TypeToken<ArrayList<SchedulingNotification>>(){}.getType();

    private static final Type planLiveChatNotificationListType =
            new TypeToken<ArrayList<PlanLiveChatNotification>>(){}.getType();

    /**
     * Static because every instance reads and writes the same preference keys.
     */
    private static final Object lock = new Object();

    @Override
    public List<PlanLiveChatNotification> getPlanLiveChatNotifications(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        List<PlanLiveChatNotification> planLiveChatNotifications = null;
        synchronized (lock) {
            String serializedPlanLiveChatNotifications =
                    sharedPreferences.getString("com.elrinix.pco.content.organization.plan_live_chat_notifications", null);
            planLiveChatNotifications =
                    new Gson().fromJson(
                            serializedPlanLiveChatNotifications,
                            planLiveChatNotificationListType);
        }
        return planLiveChatNotifications;
    }

    @Override
    public List<SchedulingNotification> getSchedulingNotifications(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        List<SchedulingNotification> schedulingNotifications = null;
        synchronized (lock) {
            String serializedSchedulingNotifications =
                    sharedPreferences.getString("com.elrinix.pco.content.organization.scheduling_notifications", null);
            schedulingNotifications =
                    new Gson().fromJson(
                            serializedSchedulingNotifications,
                            schedulingNotificationListType);
        }
        return schedulingNotifications;
    }

    @Override
    public void addPlanLiveChatNotification(Context context, PlanLiveChatNotification planLiveChatNotification) {
        if (planLiveChatNotification != null) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            synchronized (lock) {
                String serializedPlanLiveChatNotifications =
                        sharedPreferences.getString("com.elrinix.pco.content.organization.plan_live_chat_notifications", null);
                List<PlanLiveChatNotification> planLiveChatNotifications =
                        new Gson().fromJson(
                                serializedPlanLiveChatNotifications,
                                planLiveChatNotificationListType);
                // First entry: start a one-element list.
                if (planLiveChatNotifications == null) {
                    planLiveChatNotifications = new ArrayList<>();
                    planLiveChatNotifications.add(planLiveChatNotification);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    serializedPlanLiveChatNotifications = new Gson().toJson(planLiveChatNotifications);
                    editor.putString("com.elrinix.pco.content.organization.plan_live_chat_notifications", serializedPlanLiveChatNotifications);
                    // apply updates the in-memory preferences at once and writes to disk in the
                    // background, so the next read under the lock sees the new list.
                    editor.apply();
                } else {
                    boolean found = false;
                    // Duplicates are found with the model's equals; a match leaves the list as it
                    // was.
                    for (PlanLiveChatNotification existingPlanLiveChatNotification : planLiveChatNotifications) {
                        if (existingPlanLiveChatNotification.equals(planLiveChatNotification)) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        planLiveChatNotifications.add(planLiveChatNotification);
                    }
                    // The list is written back even when nothing was added.
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    serializedPlanLiveChatNotifications =
                            new Gson().toJson(planLiveChatNotifications);
                    editor.putString("com.elrinix.pco.content.organization.plan_live_chat_notifications",
                            serializedPlanLiveChatNotifications);
                    editor.apply();
                }
            }
        }


    }

    @Override
    public void addSchedulingNotification(Context context, SchedulingNotification schedulingNotification) {
        if (schedulingNotification != null) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            synchronized (lock) {
                String serializedSchedulingNotifications =
                        sharedPreferences.getString("com.elrinix.pco.content.organization.scheduling_notifications", null);
                List<SchedulingNotification> schedulingNotifications =
                        new Gson().fromJson(
                                serializedSchedulingNotifications,
                                schedulingNotificationListType);
                if (schedulingNotifications == null) {
                    schedulingNotifications = new ArrayList<>();
                    schedulingNotifications.add(schedulingNotification);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    serializedSchedulingNotifications = new Gson().toJson(schedulingNotifications);
                    editor.putString("com.elrinix.pco.content.organization.scheduling_notifications", serializedSchedulingNotifications);
                    editor.apply();
                } else {
                    boolean found = false;
                    for (SchedulingNotification existingSchedulingNotification : schedulingNotifications) {
                        if (existingSchedulingNotification.equals(schedulingNotification)) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        schedulingNotifications.add(schedulingNotification);
                    }
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    serializedSchedulingNotifications =
                            new Gson().toJson(schedulingNotifications);
                    editor.putString("com.elrinix.pco.content.organization.scheduling_notifications",
                            serializedSchedulingNotifications);
                    editor.apply();
                }
            }
        }
    }

    @Override
    public void clearPlanLiveChatNotifications(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        synchronized (lock) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.remove("com.elrinix.pco.content.organization.plan_live_chat_notifications");
            editor.apply();
        }
    }

    @Override
    public void clearSchedulingNotifications(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        synchronized (lock) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.remove("com.elrinix.pco.content.organization.scheduling_notifications");
            editor.apply();
        }
    }
}
