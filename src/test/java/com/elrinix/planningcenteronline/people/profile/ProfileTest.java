/*
 * Checks a person's profile: the call, text and email buttons, the photo viewer, and which toolbar
 * items the menu offers. menuItemIds collects item ids from every Toolbar in a view tree. The
 * first test opens another person's profile as an administrator, where the profile replaces the
 * People list. openMyProfile taps the signed-in person's own row, which instead starts
 * ProfileActivity, and the last two tests check its sign-out item and its pages.
 */
package com.elrinix.planningcenteronline.people.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.App;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineActivity;
import com.elrinix.planningcenteronline.people.PeopleScreens;
import com.elrinix.planningcenteronline.people.profile.blockoutdates.BlockoutDateActivity;
import com.elrinix.planningcenteronline.people.sendmessages.ComposePeopleEmailActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** A person's profile: call, text or email the person, view the photo; what the menu offers whom. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Rule
    public final TestRule server = App.freshServerAndScreens();

    /**
     * Walks the tree depth first. A Toolbar's own items are added before those of its children,
     * since Toolbar is also a ViewGroup and the recursion enters it too. The same out list is
     * filled and returned so callers can build and read it in one expression.
     */
    private static List<Integer> menuItemIds(View view, List<Integer> out) {
        if (view instanceof Toolbar) {
            Menu menu = ((Toolbar) view).getMenu();
            for (int i = 0; i < menu.size(); i++) {
                out.add(menu.getItem(i).getItemId());
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                menuItemIds(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    /**
     * Telephony is switched on before the profile opens, since the call button's presence depends
     * on it.
     */
    @Test
    public void callsTextsOrEmailsThePersonAndShowsThePhoto() throws Exception {
        // a phone: the call button shows
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        // "Editor" is a tab label of the profile, used to tell that it has replaced the list.
        PlanningCenterOnlineActivity profile = PeopleScreens.openProfile("Sam Lee", "Editor");
        // the buttons wait for the contact details
        App.waitFor("Sam's contact details", 20_000, () -> profile.findViewById(R.id.profile_phone_button).isEnabled()
                && profile.findViewById(R.id.profile_sms_button).isEnabled() && profile.findViewById(R.id.profile_email_button).isEnabled());
        // an administrator may edit Sam, but signing out is only on one's own profile
        List<Integer> samItems = menuItemIds(profile.getWindow().getDecorView(), new ArrayList<>());
        // Edit appears for an administrator looking at someone else.
        assertTrue(samItems.toString(), samItems.contains(R.id.edit));
        // Sign out is absent on another person's profile.
        assertFalse(samItems.toString(), samItems.contains(R.id.profile_summary_logout));

        // Start records taken before this point are not read by the following taps.
        App.forgetStartedScreens();
        App.tap(profile, R.id.profile_phone_button);
        // getNextStartedActivity takes the oldest recorded start, so each button's intent is read
        // right after its tap.
        Intent call = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel", call.getData().getScheme());
        // The number reaches the dialer in its displayed format, parentheses and dash included.
        assertEquals("(555) 010-0002", call.getData().getSchemeSpecificPart());

        App.tap(profile, R.id.profile_sms_button);
        Intent sms = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("sms", sms.getData().getScheme());
        assertEquals("(555) 010-0002", sms.getData().getSchemeSpecificPart());

        // an administrator writes the email in the app
        App.tap(profile, R.id.profile_email_button);
        // For an administrator, email opens the app's own compose screen instead of an outside
        // mail app.
        Intent email = App.nextStarted(profile, ComposePeopleEmailActivity.class.getName());
        // The compose screen gets the profiled person's id, 2, as a one-element list.
        assertEquals(List.of(2), email.getIntegerArrayListExtra("people_ids"));

        App.tap(profile, R.id.person_photo_thumbnail_section);
        Intent photo = App.nextStarted(profile, ProfilePictureViewerActivity.class.getName());
        // Robolectric does not launch started activities by itself, so the viewer is built from
        // the recorded intent.
        ProfilePictureViewerActivity viewer = App.open(ProfilePictureViewerActivity.class, photo).get();
        // The image loads asynchronously; a non-null drawable means it arrived.
        App.waitFor("the photo", 30_000, () -> ((ImageView) viewer.findViewById(R.id.image_view)).getDrawable() != null);
    }

    /** Signs in and taps my own row on the People tab, which opens my profile screen. */
    private static ProfileActivity openMyProfile() throws Exception {
        // Unlike another person's row, the own row starts a separate ProfileActivity.
        PlanningCenterOnlineActivity home = App.openSignedIn().get();
        PeopleScreens.showPeopleTab(home);
        App.forgetStartedScreens();
        App.tapText(home, "Dana Reed");
        // App.nextStarted picks the recorded start of that class, and App.open turns it into a
        // running screen.
        return App.open(ProfileActivity.class, App.nextStarted(home, ProfileActivity.class.getName())).get();
    }

    @Test
    public void onlyMyOwnProfileOffersSignOut() throws Exception {
        ProfileActivity me = openMyProfile();
        // The menu is filled after the profile loads; the edit item's presence marks it ready
        // before sign out is checked.
        App.waitFor("my profile's menu", 20_000, () -> menuItemIds(me.getWindow().getDecorView(), new ArrayList<>()).contains(R.id.edit));
        App.print("my profile", me);
        List<Integer> myItems = menuItemIds(me.getWindow().getDecorView(), new ArrayList<>());
        assertTrue(myItems.toString(), myItems.contains(R.id.profile_summary_logout));
    }

    @Test
    public void myProfileShowsItsPagesUnderTheHeader() throws Exception {
        ProfileActivity me = openMyProfile();
        // The schedule page is the one shown first, and a scheduled date appearing marks it
        // loaded.
        App.waitFor("my schedule page", 20_000, () -> App.texts(me).contains("Dec 20"));
        App.print("my profile", me);

        // The page tabs are switched by tapping their labels, each then polled for its own
        // content.
        App.tapText(me, "Messages");
        App.waitFor("my messages page", 20_000, () -> App.texts(me).containsAll(List.of("Received", "Sent")));
        App.tapText(me, "Blockouts");
        App.waitFor("my blockouts page", 20_000, () -> App.texts(me).contains("Vacation"));
        App.print("my blockouts", me);
        App.tapText(me, "Add Blockout");
        // Only the start of the blockout editor is checked; the returned intent is not used.
        App.nextStarted(me, BlockoutDateActivity.class.getName());
    }
}
