package com.elrinix.planningcenteronline.people;

import android.app.Activity;
import android.view.MenuItem;

import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.models.people.Person;
import com.elrinix.planningcenteronline.App;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineActivity;
import com.elrinix.planningcenteronline.people.profile.contactinfo.EditContactInfoActivity;
import com.google.android.material.navigation.NavigationBarView;

import java.util.List;

/** The People tab of the home screen, as a user reaches it. */
public final class PeopleScreens {

    private PeopleScreens() {
    }

    /** Taps the bottom bar's "People" tab and waits for the list. */
    public static List<String> showPeopleTab(Activity home) {
        // the tabs follow the signed-in person's permissions, which the first sync brings
        App.waitFor("the People tab", 30_000, () -> App.texts(home).stream().anyMatch(t -> t.contains("| People |")));
        NavigationBarView nav = App.findView(home.getWindow().getDecorView(), NavigationBarView.class);
        for (int i = 0; i < nav.getMenu().size(); i++) {
            MenuItem item = nav.getMenu().getItem(i);
            if ("People".contentEquals(item.getTitle())) {
                nav.setSelectedItemId(item.getItemId());
                App.idle();
                return App.settle(home, 20_000);
            }
        }
        throw new AssertionError("no People tab: " + App.texts(home));
    }

    /**
     * Signs in, opens the People tab and taps the person, as a user opens a profile; for an
     * editor or administrator the tab shows the profile in place of the list.
     */
    public static PlanningCenterOnlineActivity openProfile(String name, String shownText) throws Exception {
        PlanningCenterOnlineActivity home = App.openSignedIn().get();
        showPeopleTab(home);
        App.forgetStartedScreens();
        App.tapText(home, name);
        App.settle(home, 10_000);
        if (!App.texts(home).contains(shownText)) {
            App.print("no " + shownText, home);
        }
        App.waitFor(name + "'s profile", 10_000, () -> App.texts(home).contains(shownText));
        App.print(name, home);
        return home;
    }

    /** Opens the person's contact info screen (as their profile's edit button does) with the person read from the server. */
    public static EditContactInfoActivity openContactInfo(PlanningCenterOnlineActivity home, int personId) {
        Person person = ApiFactory.getInstance().getPeopleApi().getPerson(home, personId);
        EditContactInfoActivity edit = App.open(EditContactInfoActivity.class, EditContactInfoActivity.newIntent(home, 1, person)).get();
        App.settle(edit, 10_000);
        App.print("Edit contact info", edit);
        return edit;
    }
}
