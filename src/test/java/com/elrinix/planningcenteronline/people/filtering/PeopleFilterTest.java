package com.elrinix.planningcenteronline.people.filtering;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.App;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineActivity;
import com.elrinix.planningcenteronline.people.PeopleScreens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Filtering people by team and tag from the People tab's filter sheet. */
@RunWith(RobolectricTestRunner.class)
public class PeopleFilterTest {

    @Rule
    public final TestRule server = App.freshServerAndScreens();

    @Test
    public void filtersByATeam() throws Exception {
        PlanningCenterOnlineActivity home = App.openSignedIn().get();
        PeopleScreens.showPeopleTab(home);
        App.tapText(home, "Add Filter");
        App.tapText(home, "Teams");
        App.tapText(home, "Tech  Sunday Morning");
        App.tapText(home, "Done");
        List<String> texts = App.settle(home, 10_000);
        App.print("filtered", home);
        // Sam and Dana serve on Tech; Ana and Jo do not
        assertTrue(texts.toString(), texts.contains("Teams: Tech-SM") && texts.contains("2 Results"));
        assertTrue(texts.toString(), texts.contains("Sam Lee") && texts.contains("Dana Reed"));
        assertFalse(texts.toString(), texts.contains("Ana Cruz") || texts.contains("Jo Reed"));
        // the sheet closed and the list loaded: no refresh spinner is left over the list
        assertFalse("the people list shows the refresh spinner",
                ((SwipeRefreshLayout) home.findViewById(R.id.people_swipe_refresh)).isRefreshing());
    }
}
