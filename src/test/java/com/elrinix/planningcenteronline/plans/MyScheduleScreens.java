package com.elrinix.planningcenteronline.plans;

import android.view.View;

import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.models.people.HouseholdMember;
import com.elrinix.pco.models.plans.PlanPerson;

import org.robolectric.RuntimeEnvironment;

/** Test hands for My Schedule and what the server keeps of a person's schedule. */
public final class MyScheduleScreens {

    private MyScheduleScreens() {
    }

    /** The status of the person's plan person in the plan (service type 20), as the server gives it. */
    public static String statusOnServer(int planId, int personId) {
        PlanPerson p = planPersonOnServer(planId, personId);
        return p == null ? null : p.getStatus();
    }

    public static PlanPerson planPersonOnServer(int planId, int personId) {
        for (PlanPerson p : ApiFactory.getInstance().getPlansApi().fetchTeamMembers(RuntimeEnvironment.getApplication(), 20, planId)) {
            if (p.getPersonId() == personId) {
                return p;
            }
        }
        return null;
    }

    /** The schedule permission the signed-in person (1) has for the household member, as the server gives it. */
    public static String permissionOnServer(int memberPersonId) {
        for (HouseholdMember m : ApiFactory.getInstance().getPeopleApi().getHouseholdMembers(RuntimeEnvironment.getApplication(), 1)) {
            if (m.getPersonId() == memberPersonId) {
                return m.getScheduleManageePermission();
            }
        }
        return null;
    }

    /** The shown view with the id that passes the test (a row's button among many alike). */
    public static View shownView(View root, int id, java.util.function.Predicate<View> test) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root.getId() == id && test.test(root)) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = shownView(group.getChildAt(i), id, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
