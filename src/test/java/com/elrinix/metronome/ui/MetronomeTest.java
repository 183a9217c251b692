package com.elrinix.metronome.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.metronome.BaseMetronomeService;
import com.elrinix.metronome.DeviceAudio;
import com.elrinix.metronome.link.LinkService;
import com.elrinix.metronome.nativemetronome.NativeMetronomeService;
import com.elrinix.metronome.sync.SyncSettingsActivity;
import com.elrinix.planningcenteronline.App;
import com.elrinix.planningcenteronline.audioplayer.LocalService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The metronome runs in its service (on after its screen closes); tempo by tap, within the allowed range. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceAudio.class)
public class MetronomeTest {

    private BaseMetronomeService service;
    private MetronomeActivity screen;

    @Before
    public void open() {
        LocalService.create(LinkService.class);
        service = LocalService.create(NativeMetronomeService.class);
        screen = App.open(MetronomeActivity.class, MetronomeActivity.createIntent(RuntimeEnvironment.getApplication())).get();
        App.waitFor("the metronome to connect", 10_000, () -> screen.findViewById(R.id.H).isEnabled());
        // the service sets its starting tempo once it has looked for a current arrangement (none here):
        // a tempo tapped before that would be replaced
        App.waitFor("the starting tempo, 120", 10_000, () -> shownTempo() == 120);
    }

    private double shownTempo() {
        return Double.parseDouble(((TextView) screen.findViewById(R.id.h)).getText().toString());
    }

    /**
     * A finger through the window on the knob's left side (9 o'clock, a third of its width from its
     * centre), turning it by 10 degrees a move (clockwise for more tempo), then lifting.
     */
    private void turnKnob(int degrees) {
        View knob = screen.findViewById(R.id.d0);
        App.frames(knob);
        int[] at = new int[2];
        knob.getLocationInWindow(at);
        float cx = at[0] + knob.getWidth() / 2f, cy = at[1] + knob.getHeight() / 2f, r = knob.getWidth() / 3f;
        long down = SystemClock.uptimeMillis();
        for (int turned = 0, action = MotionEvent.ACTION_DOWN; ; turned += Integer.signum(degrees) * 10, action = MotionEvent.ACTION_MOVE) {
            double a = Math.toRadians(180 + turned);
            float x = cx + (float) (r * Math.cos(a)), y = cy + (float) (r * Math.sin(a));
            knob.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0));
            if (turned == degrees) {
                knob.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
                break;
            }
        }
        App.idle();
    }

    @Test
    public void playStartsTheMetronomeAndTappingSetsTheTempo() throws Exception {
        App.print("Metronome", screen);
        App.tap(screen, R.id.H);
        App.waitFor("the metronome to play", 5_000, service::isPlaying);

        // taps on a fixed beat of 1.5 s (40 a minute, away from the starting 120) from the first,
        // so the time each tap takes does not add up; the finger does not wait for the screen to draw.
        // The beat is long beside the time a busy machine takes for a tap (up to 0.3 s seen)
        App.tapText(screen, "Tap");
        long first = System.nanoTime();
        for (int i = 1; i < 4; i++) {
            Thread.sleep(Math.max(0, (first + i * 1_500_000_000L - System.nanoTime()) / 1_000_000));
            App.touch(screen.findViewById(R.id.g));
        }
        App.idle();
        assertEquals(40, shownTempo(), 8);

        App.tap(screen, R.id.H);
        App.waitFor("the metronome to pause", 5_000, () -> !service.isPlaying());
    }

    @Test
    public void turningTheKnobStepsTheTempo() {
        // each move of 10 degrees is a fast turn: whole steps, one for every 15 degrees turned
        turnKnob(60);
        assertEquals(123, shownTempo(), 0);
        turnKnob(-60);
        assertEquals(120, shownTempo(), 0);
    }

    @Test
    public void theMeterPageSetsTheMeterAndSyncOpensItsSettings() {
        App.tapText(screen, "Meter");
        App.print("Meters", screen);
        App.tapText(screen, "3/4");
        // back on the first page, with the meter's beats
        assertTrue(App.texts(screen).toString(), App.texts(screen).contains("3/4"));
        assertEquals(3, ((ViewGroup) screen.findViewById(R.id.f)).getChildCount());

        App.forgetStartedScreens();
        App.tap(screen, R.id.a0);
        App.nextStarted(screen, SyncSettingsActivity.class.getName());
    }

    @Test
    public void leavingTheScreenKeepsItPlayingInTheBackground() {
        App.tap(screen, R.id.H);
        App.waitFor("the metronome to play", 5_000, service::isPlaying);
        screen.onBackPressed();
        App.idle();
        assertTrue(screen.isFinishing());
        assertTrue("the metronome stopped with its screen", service.isPlaying());
    }

    @Test
    public void tapsTooCloseTogetherGiveTheHighestTempo() {
        // taps at once, without idling or drawing between them; the first two may be slowed by
        // loading the classes they use, the later ones are not
        App.tapText(screen, "Tap");
        for (int i = 1; i < 5; i++) {
            App.touch(screen.findViewById(R.id.g));
        }
        App.waitFor("the highest tempo, 999", 5_000, () -> shownTempo() == 999);
        assertFalse(service.isPlaying());
    }
}
