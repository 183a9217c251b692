/*
 * Checks the Java side of the profile's Teams button. The test opens Sam Lee's profile, waits for
 * the button to be enabled and taps it. It then asserts that the started screen names the module
 * "TeamAssignment" and passes person 2, signed-in person 1, organization 1 and the title "Sam's
 * Teams" as string launch options. The Config shadows and the native library folder installed
 * before each test let the React Native screen be created under Robolectric.
 */
package com.elrinix.planningcenteronline.people.profile.teams;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.App;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineActivity;
import com.elrinix.planningcenteronline.activities.ReactNativeOffDevice;
import com.elrinix.planningcenteronline.people.PeopleScreens;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The Java side of a person's team assignments (its JavaScript is not in the project): the
 * profile's Teams button opens the React Native screen "TeamAssignment" with the person's ids and
 * title as launch options.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ReactNativeOffDevice.NoJsEngine.class, ReactNativeOffDevice.NoJsExecutor.class,
        ReactNativeOffDevice.JavaOnlyArguments.class},
        instrumentedPackages = "com.facebook.react")
public class TeamAssignmentTest {

    @Rule
    public final TestRule server = App.freshServerAndScreens();

    @Before
    public void startServer() {
        // Runs before each test, so the library folder is in place before the test opens any
        // screen.
        ReactNativeOffDevice.installNativeLibraryFolder(RuntimeEnvironment.getApplication());
    }

    @Test
    public void theTeamsButtonOpensTheScreenForThatPerson() throws Exception {
        PlanningCenterOnlineActivity profile = PeopleScreens.openProfile("Sam Lee", "Editor");
        // Waiting for isEnabled before tapping keeps the tap from landing on a button that cannot
        // act yet.
        App.waitFor("the Teams button", 20_000, () -> profile.findViewById(R.id.teams_button).isEnabled());
        App.tap(profile, R.id.teams_button);

        TeamAssignmentActivity screen = App.openStartedForResult(profile, TeamAssignmentActivity.class).get();
        assertEquals("TeamAssignment", screen.getModuleName());
        Bundle options = screen.getLaunchOptions();
        // The ids arrive as strings in the launch options, so they are compared with "2" and "1",
        // not with ints.
        assertEquals("2", options.getString("personID"));
        assertEquals("1", options.getString("loggedInPersonID"));
        assertEquals("1", options.getString("organizationID"));
        assertEquals("Sam's Teams", options.getString("title"));
    }
}
