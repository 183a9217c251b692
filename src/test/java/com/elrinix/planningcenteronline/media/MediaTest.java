/*
 * Robolectric tests of the media tab against the stub server's seeded media. They cover the
 * grid/list toggle, thumbnail reuse when a row is rebound, following an item's schedule to its
 * plan, an item's details, and a successful and a failed delete. The @Before method resets the
 * server store and signs in before every test, so the item deleted in one test is back for the
 * next. Tests that start at the home screen open it from the launcher intent, select the media tab
 * on the bottom NavigationBarView and wait for seeded titles. The tall-screen qualifier keeps the
 * rows the tests look up laid out on screen.
 */
package com.elrinix.planningcenteronline.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.planningcenteronline.App;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineActivity;
import com.elrinix.planningcenteronline.songs.SongsScreens;
import com.google.android.material.navigation.NavigationBarView;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** Browsing the media tab, a media item's details and the plan it is scheduled in, deleting a media item. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp") // a phone tall enough to show the whole media item
public class MediaTest {

    /**
     * The context returned by the sign-in. It is used to build explicit intents and for the API
     * check after the delete; tests that declare a local home activity shadow it.
     */
    private Context home;

    @Before
    public void signIn() throws Exception {
        // Resets the server's seeded store, then signs in and waits until the current organization
        // and person ids are above zero.
        home = SignedIn.signInAfresh();
    }

    @Test
    public void theMediaTabListsTheMediaAndSwitchesBetweenGridAndList() {
        PlanningCenterOnlineActivity home = App.open(PlanningCenterOnlineActivity.class, App.launcherIntent()).get();
        // Lets the home screen load before the tab switch, so the media tab starts from a settled
        // screen.
        App.settle(home, 20_000);
        NavigationBarView tabs = App.findView(home.getWindow().getDecorView(), NavigationBarView.class);
        tabs.setSelectedItemId(R.id.media);
        List<String> texts = App.settle(home, 30_000);
        App.print("Media tab", home);
        assertTrue(texts.toString(), texts.contains("Welcome Loop"));
        assertTrue(texts.toString(), texts.contains("Sermon Slides"));

        RecyclerView list = home.findViewById(R.id.media_recycler_view);
        // Records the starting layout, so the test holds for either start: after one toggle the
        // layout must be the other one.
        boolean grid = list.getLayoutManager() instanceof GridLayoutManager;
        App.tap(home, R.id.media_index_view_toggle_button);
        assertEquals(!grid, list.getLayoutManager() instanceof GridLayoutManager);
        // The list still shows the media after the layout change.
        assertTrue(App.settle(home, 10_000).contains("Sermon Slides"));
    }

    @Test
    public void aRowReusedForAMediaWithoutThumbnailKeepsNoImageFromTheMediaBefore() {
        PlanningCenterOnlineActivity home = App.open(PlanningCenterOnlineActivity.class, App.launcherIntent()).get();
        App.settle(home, 20_000);
        App.findView(home.getWindow().getDecorView(), NavigationBarView.class).setSelectedItemId(R.id.media);
        App.waitFor("the media", 30_000, () -> App.texts(home).contains("Sermon Slides"));
        RecyclerView list = home.findViewById(R.id.media_recycler_view);
        MediaIndexRecyclerAdapter adapter = (MediaIndexRecyclerAdapter) list.getAdapter();
        // Positions stay -1 until the loop finds the title; if a title repeats, the last match
        // wins.
        int withThumbnail = -1;
        int withoutThumbnail = -1;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            String title = adapter.getCurrentList().get(i).getTitle();
            if (title.equals("Welcome Loop")) withThumbnail = i;
            if (title.equals("Sermon Slides")) withoutThumbnail = i;
        }
        // The holder of the row currently on screen for Welcome Loop; it exists only while that
        // row is laid out.
        MediaIndexRecyclerAdapter.MediaViewHolder row =
                (MediaIndexRecyclerAdapter.MediaViewHolder) list.findViewHolderForAdapterPosition(withThumbnail);

        // the row starts loading its thumbnail again and is rebound to a media with none before the load ends
        ImageLoader.getInstance().clearMemoryCache();
        adapter.onBindViewHolder(row, withThumbnail);
        // Rebinding the same holder before the load from the line above completes.
        adapter.onBindViewHolder(row, withoutThumbnail);
        // Lets the pending load finish; the check then shows that the late image did not land in
        // the reused row.
        App.settle(home, 10_000);
        assertNull(row.thumbnailView.getDrawable());
    }

    @Test
    public void aMediaItemsScheduleLeadsToThePlan() {
        PlanningCenterOnlineActivity home = App.open(PlanningCenterOnlineActivity.class, App.launcherIntent()).get();
        App.settle(home, 20_000);
        App.findView(home.getWindow().getDecorView(), NavigationBarView.class).setSelectedItemId(R.id.media);
        App.waitFor("the media", 30_000, () -> App.texts(home).contains("Welcome Loop"));
        App.tapText(home, "Welcome Loop");
        // Waits for any text containing "Sunday Morning", then takes the whole row text, because
        // the row shows more than the plan name.
        App.waitFor("the media item's schedule", 30_000, () -> App.texts(home).stream().anyMatch(t -> t.contains("Sunday Morning")));
        String planRow = App.texts(home).stream().filter(t -> t.contains("Sunday Morning")).findFirst().get();
        App.tapText(home, planRow);
        List<String> texts = App.settle(home, 30_000);
        App.print("Plan from the media item", home);
        // The tab-bar text line must show Plans with the asterisk marker, and the plan's title and
        // date must be shown.
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.startsWith("[tabs]") && t.contains("Plans*")));
        assertTrue(texts.toString(), texts.contains("Advent Sunday") && texts.contains("Dec 20"));
    }

    @Test
    public void aMediaItemShowsItsDetailsTagsAndSchedule() {
        // Opens the item screen directly with organization 1 and media 400, without going through
        // the tab.
        Intent intent = new Intent(home, MediaActivity.class)
                .putExtra("organization_id", 1)
                .putExtra("media_id", 400)
                .putExtra("media_title", "Welcome Loop");
        MediaActivity screen = App.open(MediaActivity.class, intent).get();
        List<String> texts = App.settle(screen, 30_000);
        App.print("Media item", screen);
        // Texts the screen must show for item 400, including its length as 0:30 and one row
        // containing Sunday Morning.
        assertTrue(texts.toString(), texts.contains("Background Video"));
        assertTrue(texts.toString(), texts.contains("Sam Lee"));
        assertTrue(texts.toString(), texts.contains("0:30"));
        assertTrue(texts.toString(), texts.contains("Calm"));
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.contains("Sunday Morning")));
    }

    @Test
    public void deletingAMediaItemRemovesItOnTheServer() {
        PlanningCenterOnlineActivity home = App.open(PlanningCenterOnlineActivity.class, App.launcherIntent()).get();
        App.settle(home, 20_000);
        App.findView(home.getWindow().getDecorView(), NavigationBarView.class).setSelectedItemId(R.id.media);
        App.waitFor("the media", 30_000, () -> App.texts(home).contains("Old Announcement"));
        App.tapText(home, "Old Announcement");
        App.settle(home, 10_000);
        // the signed-in person may edit media: the item's menu offers Delete
        SongsScreens.menu(home, R.id.delete);
        App.tapText(home, home.getString(R.string.media_delete_positive_label));

        // The delete runs in its own screen, started for result by home.
        DeleteMediaActivity screen = App.openStartedForResult(home, DeleteMediaActivity.class).get();
        App.waitFor("the delete to finish", 30_000, screen::isFinishing);
        // Code 1 reports success here, while the failed delete below ends with RESULT_CANCELED.
        assertEquals(1, shadowOf(screen).getResultCode());
        App.returnResult(home, screen);
        // The API call returns null for id 403 once the delete has reached the server.
        assertNull(ApiFactory.getInstance().getMediasApi().getMedia(home, 403));
    }

    @Test
    public void aFailedDeleteSaysSoAndGoesBackCancelled() {
        // Media id 9999 is used as an id the server cannot delete, so the screen goes down the
        // failure path.
        Intent intent = new Intent(home, DeleteMediaActivity.class).putExtra("media_id", 9999);
        DeleteMediaActivity screen = App.open(DeleteMediaActivity.class, intent).get();
        // "[dialog]" is how App.texts marks a shown dialog; the screen stays open until the dialog
        // is answered.
        App.waitFor("the failure to show", 30_000, () -> App.texts(screen).contains("[dialog]"));
        App.print("Delete failed", screen);
        assertFalse(screen.isFinishing());
        App.tapText(screen, screen.getString(R.string.unable_to_delete_media_positive_label));
        // Answering the dialog finishes the screen with RESULT_CANCELED.
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }
}
