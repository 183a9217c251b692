package com.elrinix.planningcenteronline.songs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.App;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineActivity;
import com.google.android.material.navigation.NavigationBarView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The ways into the songs screens that the app itself takes, and what App has no hand for. */
public final class SongsScreens {

    private SongsScreens() {
    }

    /** Signs in as a user does and shows the home screen's Songs tab. */
    public static ActivityController<PlanningCenterOnlineActivity> songsTab() throws Exception {
        ActivityController<PlanningCenterOnlineActivity> home = App.openSignedIn();
        NavigationBarView tabs = App.findView(home.get().getWindow().getDecorView(), NavigationBarView.class);
        tabs.setSelectedItemId(R.id.songs);
        App.settle(home.get(), 20_000);
        return home;
    }

    /** Signs in as a user does; the home screen then goes to the background. */
    public static void signIn() throws Exception {
        App.openSignedIn().pause().stop();
    }

    /** Opens a song as a plan item's song row does (PlanItemActivity.onPlanItemSongSelected). */
    public static ActivityController<SongActivity> openSong(int songId, String title) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SongActivity.class);
        intent.putExtra("organization_id", 1);
        intent.putExtra("song_id", songId);
        intent.putExtra("song_title", title);
        intent.putExtra("allow_editing", true);
        ActivityController<SongActivity> song = App.open(SongActivity.class, intent);
        App.settle(song.get(), 20_000);
        return song;
    }

    /** Opens the screen that the screen below started (for a result); the one below pauses. */
    public static <T extends Activity> ActivityController<T> openOver(ActivityController<?> below, Class<T> type) {
        App.waitFor(type.getSimpleName() + " to be started", 10_000, () -> {
            ShadowActivity.IntentForResult next = shadowOf(below.get()).peekNextStartedActivityForResult();
            if (next != null && (next.intent.getComponent() == null
                    || !next.intent.getComponent().getClassName().equals(type.getName()))) {
                System.out.println("[songs test] " + below.get().getClass().getSimpleName() + " also started " + next.intent);
                shadowOf(below.get()).getNextStartedActivityForResult();
                return false;
            }
            return next != null;
        });
        below.pause();
        ActivityController<T> screen = App.openStartedForResult(below.get(), type);
        App.settle(screen.get(), 5_000);
        return screen;
    }

    /** Opens the screen that the screen below started (no result asked); the one below pauses. */
    public static <T extends Activity> ActivityController<T> openStartedOver(ActivityController<?> below, Class<T> type) {
        App.waitFor(type.getSimpleName() + " to be started", 10_000,
                () -> shadowOf(below.get()).peekNextStartedActivity() != null);
        below.pause();
        ActivityController<T> screen = App.openStarted(below.get(), type);
        App.settle(screen.get(), 5_000);
        return screen;
    }

    /** The finished screen (started without a result) closes and the screen below comes back. */
    public static void close(ActivityController<?> below, ActivityController<?> finished) {
        assertTrue(finished.get().isFinishing());
        finished.pause();
        below.resume();
        finished.stop().destroy();
        App.settle(below.get(), 10_000);
    }

    /** The finished screen closes: its result goes to the screen below, which comes back. */
    public static void back(ActivityController<?> below, ActivityController<?> finished) {
        finished.pause();
        App.returnResult(below.get(), finished.get());
        below.resume();
        finished.stop().destroy();
        App.settle(below.get(), 10_000);
    }

    /** Taps the row (a clickable view, also inside a list) that shows the text. */
    public static void tapRow(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull("\"" + text + "\" is not on the screen: " + App.texts(activity), view);
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        assertTrue(App.tap(view));
    }

    /** Waits until the screen shows the text (its data has arrived). */
    public static void waitForText(Activity activity, String text) {
        App.waitFor("\"" + text + "\" on " + activity.getClass().getSimpleName(), 20_000,
                () -> App.texts(activity).contains(text));
    }

    /**
     * Chooses a menu item: in a toolbar of the screen if one holds it, else in the options menu
     * (waits until a shown menu takes it: a screen sliding in may still show the one below).
     */
    public static void menu(Activity activity, int itemId) {
        App.waitFor("menu item " + activity.getResources().getResourceEntryName(itemId), 10_000, () -> {
            Toolbar toolbar = toolbarWith(activity.getWindow().getDecorView(), itemId);
            if (toolbar != null) {
                return toolbar.getMenu().performIdentifierAction(itemId, 0);
            }
            Menu options = shadowOf(activity).getOptionsMenu();
            return options != null && options.findItem(itemId) != null && options.findItem(itemId).isVisible()
                    && shadowOf(activity).clickMenuItem(itemId);
        });
        App.idle();
    }

    private static Toolbar toolbarWith(View view, int itemId) {
        if (view instanceof Toolbar) {
            Menu menu = ((Toolbar) view).getMenu();
            if (view.isShown() && menu.findItem(itemId) != null && menu.findItem(itemId).isVisible()) {
                return (Toolbar) view;
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Toolbar found = toolbarWith(((ViewGroup) view).getChildAt(i), itemId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
