package com.elrinix.planningcenteronline.plans;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.models.people.HouseholdMember;
import com.elrinix.pco.models.plans.PlanPerson;
import com.elrinix.planningcenteronline.App;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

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

    /** Taps the row of the showing list popup that shows the text. */
    public static void tapPopupRow(String text) {
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue("no popup is showing", popup != null && popup.isShowing());
        ListView list = App.findView(popup.getContentView(), ListView.class);
        App.frames(list.getRootView());
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (App.texts(row).contains(text)) {
                assertTrue(App.tap(row.findViewById(R.id.container)));
                return;
            }
        }
        throw new AssertionError("\"" + text + "\" is not in the popup");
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
