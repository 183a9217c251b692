/*
 * A Robolectric test of the media tab's type filter. Before the test, SignedIn.openHome signs in
 * without resetting the store and opens home. The setup then switches to the media tab and
 * requires both "Welcome Loop" and "Easter Countdown" to show, so the filter has something to
 * remove and something to keep. The test opens the filter sheet, expands the media types section,
 * taps the Countdown chip through tapMediaType, checks the filtered list and its count, and resets
 * the filter.
 */
package com.elrinix.planningcenteronline.media.filtering;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.App;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineActivity;
import com.elrinix.planningcenteronline.media.SignedIn;
import com.google.android.material.navigation.NavigationBarView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** The media tab's filter: choosing a media type lists only media of that type, and clearing it lists all again. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp") // a phone tall enough to show the whole list
public class MediaFilterTest {

    private PlanningCenterOnlineActivity home;

    @Before
    public void openMediaTab() throws Exception {
        // openHome calls signIn, not signInAfresh, so the server store is not reset here.
        home = SignedIn.openHome();
        App.settle(home, 20_000);
        App.findView(home.getWindow().getDecorView(), NavigationBarView.class).setSelectedItemId(R.id.media);
        List<String> texts = App.settle(home, 30_000);
        assertTrue(texts.toString(), texts.contains("Welcome Loop") && texts.contains("Easter Countdown"));
    }

    /** Taps the type in the filter sheet's media type choices. */
    private void tapMediaType(String name) {
        // Scans the chips of the type section; each child is cast to TextView and compared with
        // contentEquals, since getText returns a CharSequence.
        ViewGroup types = home.findViewById(R.id.media_type_selection_options_container);
        for (int i = 0; i < types.getChildCount(); i++) {
            View chip = types.getChildAt(i);
            if (name.contentEquals(((TextView) chip).getText())) {
                // A chip counts only while shown, so the types section must be expanded before
                // this helper is called.
                assertTrue(chip.isShown());
                App.tap(chip);
                return;
            }
        }
        // Reached only when no chip's text equals the name.
        throw new AssertionError("no media type " + name);
    }

    @Test
    public void choosingAMediaTypeListsOnlyThatType() {
        App.tapText(home, home.getString(R.string.filter_add_filter_large_label));
        // Expands the types section so the chips pass the isShown check.
        App.tap(home, R.id.media_types_header_section);
        tapMediaType("Countdown");
        // The filtered list is ready once Welcome Loop is gone.
        App.waitFor("the filtered list", 30_000, () -> !App.texts(home).contains("Welcome Loop"));
        List<String> texts = App.settle(home, 10_000);
        App.print("Media of type Countdown", home);
        assertTrue(texts.toString(), texts.contains("Easter Countdown"));
        assertFalse(texts.toString(), texts.contains("Sermon Slides"));
        // The count line is the singular format string filled with 1, so exactly one Countdown
        // item must match.
        assertTrue(texts.toString(), texts.contains(String.format(home.getString(R.string.filter_results_count_info_singular_text), 1)));

        // Resetting the filter must bring back the full list, with Welcome Loop shown again.
        App.tap(home, R.id.reset_filter_button);
        App.waitFor("the whole list again", 30_000, () -> App.texts(home).contains("Welcome Loop"));
    }
}
