/*
 * Drives the partial accept and decline screen from My Schedule through to the answer stored on
 * the server. The request lists two times. The test declines the first time and types a reason. It
 * accepts that time again to check that the reason field hides, declines it once more and responds
 * from the menu. It then polls the server until the answer arrives and reads back the stored
 * reason.
 */
package com.elrinix.planningcenteronline.plans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.planningcenteronline.App;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Accepting a request for some of its times only, declining the others with a reason. */
@RunWith(RobolectricTestRunner.class)
public class PartialAcceptDeclineTest {

    @Rule
    public final TestRule server = App.freshServerAndScreens();

    @Test
    public void acceptsTheServiceAndDeclinesTheRehearsal() throws Exception {
        PlanningCenterOnlineActivity home = App.openSignedIn().get();
        App.print("My Schedule", home);
        App.tapText(home, "Accept or Decline");
        // Tapping "Accept or Decline" only asks for the screen; openStarted takes the activity the
        // home screen started and brings it up, and settle gives it up to 10 seconds to load its
        // times.
        ActivityController<PartialAcceptDeclineActivity> partial = App.openStarted(home, PartialAcceptDeclineActivity.class);
        App.settle(partial.get(), 10_000);
        App.print("Partial accept", partial.get());

        ListView times = partial.get().findViewById(android.R.id.list);
        assertEquals(2, times.getAdapter().getCount());
        EditText reason = partial.get().findViewById(R.id.decline_reason);
        assertFalse("the reason field shows with every time accepted", reason.isShown());
        // the rehearsal (7:00 AM) is listed before the service (9:00 AM)
        App.tap(times.getChildAt(0).findViewById(R.id.decline_button));
        // declining a time shows the reason field under the list, where a finger reaches it
        App.tap(reason);
        // The reason is typed only once; accepting and declining again afterwards must keep it,
        // because the final check expects exactly this text on the server.
        reason.setText("Traveling that morning");
        App.tap(times.getChildAt(0).findViewById(R.id.accept_button));
        assertFalse("the reason field still shows with every time accepted", reason.isShown());
        App.tap(times.getChildAt(0).findViewById(R.id.decline_button));
        App.tap(reason);
        // Tapping the reason field again before responding mirrors a user returning to it; the
        // respond menu item is clicked through Robolectric's shadow, as no real menu is drawn.
        shadowOf(partial.get()).clickMenuItem(R.id.respond);
        assertTrue(partial.get().isFinishing());

        // The screen finishes before the answer reaches the server, so the test polls
        // statusOnServer(100, 1) for up to 15 seconds until it returns "C", then reads plan 100's
        // schedule through the people API.
        App.waitFor("the answer on the server", 15_000, () -> "C".equals(MyScheduleScreens.statusOnServer(100, 1)));
        // the reason is kept with the answer
        assertEquals("Traveling that morning", ApiFactory.getInstance().getPeopleApi().fetchSchedules(home).responseData.stream()
                .filter(s -> s.getPlanId() == 100).findFirst().get().getDeclineReason());
    }
}
