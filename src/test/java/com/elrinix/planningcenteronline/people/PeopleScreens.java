package com.elrinix.planningcenteronline.people;

import android.app.Activity;
import android.view.MenuItem;

import com.elrinix.planningcenteronline.App;
import com.google.android.material.navigation.NavigationBarView;

import java.util.List;

/** The People tab of the home screen, as a user reaches it. */
final class PeopleScreens {

    private PeopleScreens() {
    }

    /** Taps the bottom bar's "People" tab and waits for the list. */
    static List<String> showPeopleTab(Activity home) {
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
}
