package com.elrinix.planningcenteronline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.work.WorkManager;

import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineActivity;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineAuthorizationActivity;
import com.elrinix.stubs.server.StubServerProcess;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/**
 * The start command (README): opens the app as a user does, signed out, signs in on the sign-in
 * screen against the stand-in server and prints each screen's visible texts.
 * The home screen opens on My Schedule with the tabs the signed-in person may use.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void startServer() {
        StubServerProcess.ensureRunning();
    }

    @Test
    public void opensSignedOutOnSignInThenOnTheHomeScreenWithThePersonsTabs() throws Exception {
        ActivityController<PlanningCenterOnlineActivity> launcher =
                App.open(PlanningCenterOnlineActivity.class, App.launcherIntent());
        assertTrue("signed out, the launcher hands over to the sign-in screen", launcher.get().isFinishing());

        ActivityController<PlanningCenterOnlineAuthorizationActivity> signIn =
                App.openStarted(launcher.get(), PlanningCenterOnlineAuthorizationActivity.class);
        App.print("Sign-in screen", signIn.get());
        assertTrue(App.texts(signIn.get()).stream().anyMatch(t -> t.startsWith("[web page] https://api.app.example/oauth/authorize")));

        Intent homeIntent = App.signInThroughWebView(signIn.get());
        assertEquals(PlanningCenterOnlineActivity.class.getName(), homeIntent.getComponent().getClassName());

        ActivityController<PlanningCenterOnlineActivity> home = App.open(PlanningCenterOnlineActivity.class, homeIntent);
        assertFalse("signed in, the launcher stays", home.get().isFinishing());
        List<String> texts = App.settle(home.get(), 30_000);
        App.print("Home screen", home.get());

        assertTrue(texts.toString(), texts.contains("[tabs] My Schedule* | Plans | Songs | Media | People |"));
        // the completed sign-in sets the app's services up: the launcher shortcuts are rebuilt
        assertFalse("the launcher shortcuts were not rebuilt after the sign-in", WorkManager.getInstance(home.get())
                .getWorkInfosForUniqueWork("com.elrinix.planningcenteronline.shortcut.UPDATE_SHORTCUTS").get().isEmpty());

        // the next start goes straight to the home screen
        ActivityController<PlanningCenterOnlineActivity> again =
                App.open(PlanningCenterOnlineActivity.class, App.launcherIntent());
        assertFalse(again.get().isFinishing());
        List<String> againTexts = App.settle(again.get(), 30_000);
        assertTrue(againTexts.toString(), againTexts.stream().anyMatch(t -> t.startsWith("[tabs] My Schedule*")));
        App.print("Home screen, app opened again", again.get());
    }
}
