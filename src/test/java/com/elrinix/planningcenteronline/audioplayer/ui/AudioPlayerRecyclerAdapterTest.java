/*
 * Hosts AudioPlayerRecyclerAdapter in a bare RecyclerView and submits a playlist twice, the second
 * time with a new item at the top. It then checks that tapping a row's album art reports the id of
 * the item the row now shows. Only the listener passed after the two no-op ones records taps,
 * collecting each tapped view's tag as an id.
 */
package com.elrinix.planningcenteronline.audioplayer.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.models.Attachment;
import com.elrinix.pco.models.media.AudioPlayListItem;
import com.elrinix.planningcenteronline.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The playlist rows of the audio player's list, as its fragment submits them. */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerRecyclerAdapterTest {

    @Test
    public void aRowThatAnInsertedRowMovesDownPlaysTheItemItShows() {
        // A plain AppCompatActivity is enough to host the list; no app screen is involved.
        AppCompatActivity screen = App.open(AppCompatActivity.class, new Intent()).get();
        RecyclerView list = new RecyclerView(screen);
        list.setLayoutManager(new LinearLayoutManager(screen));
        List<Integer> played = new ArrayList<>();
        View.OnClickListener none = v -> { };
        AudioPlayerRecyclerAdapter adapter = new AudioPlayerRecyclerAdapter(screen, null, list, none, none,
                v -> played.add((Integer) v.getTag()), none);
        list.setAdapter(adapter);
        screen.setContentView(list);

        adapter.submitList(Arrays.asList(item(1, "Opening.mp3"), item(2, "Closing.mp3")));
        // submitList works out the changes asynchronously, so the test waits until both rows are
        // laid out.
        App.waitFor("the playlist", 10_000, () -> list.getChildCount() == 2);
        // the playlist gains an item at its top; the two rows below keep their content
        adapter.submitList(Arrays.asList(item(3, "Welcome.mp3"), item(1, "Opening.mp3"), item(2, "Closing.mp3")));
        App.waitFor("the longer playlist", 10_000, () -> list.getChildCount() == 3);

        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Rows show file names without the .mp3 extension, so the row for Closing.mp3 is found
            // by Closing.
            if ("Closing".equals(((TextView) row.findViewById(R.id.filename)).getText().toString())) {
                App.tap(row.findViewById(R.id.album_art));
            }
        }
        // Exactly one tap has to be recorded, carrying 2, the id of Closing.mp3, even though that
        // row moved from second to third place.
        assertEquals(List.of(2), played);
    }

    /**
     * Builds a playlist item with only an id and an attachment file name, the two fields the rows
     * and the click tag depend on here.
     */
    private static AudioPlayListItem item(int id, String filename) {
        AudioPlayListItem item = new AudioPlayListItem();
        item.setId(id);
        Attachment attachment = new Attachment();
        attachment.setFilename(filename);
        item.setAttachment(attachment);
        return item;
    }
}
