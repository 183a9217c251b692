/*
 * Tests the profile photo change from the contact info screen. pickAsMyPhoto taps Update Photo
 * then Choose Photo, writes the given bytes to a cache file and returns its FileProvider URI as
 * the picker's result. It then finds the ProfileIntentService start among the queued service
 * starts and runs it in place. Last it collects the texts of notifications on the upload channel.
 * The two tests give it an image and a text file, and check both the notification texts and the
 * photo URL the server then reports.
 */
package com.elrinix.planningcenteronline.people.profile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.models.people.Person;
import com.elrinix.planningcenteronline.App;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineActivity;
import com.elrinix.planningcenteronline.people.profile.contactinfo.EditContactInfoActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * Changing my profile photo: on my contact info screen, Update Photo, Choose Photo, and the photo
 * the picker hands back is uploaded by ProfileIntentService, set as my avatar, and the outcome is
 * shown in a notification.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfilePhotoTest {

    /**
     * Image bytes inline, so the test needs no resource file; the first test compares the served
     * photo with them byte for byte.
     */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

    @Rule
    public final TestRule server = App.freshServerAndScreens();

    /**
     * Robolectric's MimeTypeMap has no extension mappings of its own, so without these the type of
     * the picked file could not be resolved from its name.
     */
    @Before
    public void startServer() {
        // the device knows these file types
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png");
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("txt", "text/plain");
    }

    /** Picks the file as my new photo from my contact info screen and runs the upload the screen starts. */
    private static List<String> pickAsMyPhoto(String fileName, byte[] content) throws Exception {
        // Each call signs in afresh; the rule gives each test its own server state.
        PlanningCenterOnlineActivity home = App.openSignedIn().get();
        // The screen is opened with the person read from the server, as openContactInfo does in
        // PeopleScreens.
        Person me = ApiFactory.getInstance().getPeopleApi().getPerson(home, 1);
        EditContactInfoActivity edit = App.open(EditContactInfoActivity.class, EditContactInfoActivity.newIntent(home, 1, me)).get();
        App.forgetStartedScreens();
        App.tapText(edit, edit.getString(R.string.person_contact_info_update_photo_label));
        App.tapText(edit, edit.getString(R.string.attachment_options_choose_photo_text));

        // the photo picker hands back the chosen photo
        File picked = new File(edit.getCacheDir(), fileName);
        Files.write(picked.toPath(), content);
        // The authority must match a provider the app declares, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(edit, "com.elrinix.PlanningCenter.provider", picked);
        // Choose Photo starts the picker for a result; a null here means no picker was started.
        ShadowActivity.IntentForResult picker = shadowOf(edit).getNextStartedActivityForResult();
        assertNotNull("no photo picker", picker);
        // Delivers RESULT_OK with the file's URI as data, the shape a picker's reply takes.
        shadowOf(edit).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
        App.idle();

        // getNextStartedService takes starts off a queue in order, so earlier starts are skipped
        // one by one until the upload appears; running out returns null and fails the assert.
        Intent upload;
        do {
            // the services the app started before (its syncs) are not the upload
            upload = shadowOf(edit.getApplication()).getNextStartedService();
            assertNotNull("no upload started", upload);
        } while (!ProfileIntentService.class.getName().equals(upload.getComponent().getClassName()));
        // Robolectric does not run started services on its own; handleIntent runs the service's
        // work synchronously on the test thread.
        Robolectric.buildIntentService(ProfileIntentService.class, upload).create().handleIntent();
        App.idle();

        List<String> shown = new ArrayList<>();
        NotificationManager notifications = (NotificationManager) edit.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only notifications on the upload channel are kept, so other notifications the app posts
        // do not affect the assertions.
        for (Notification n : shadowOf(notifications).getAllNotifications()) {
            if ("file_upload_notification_channel_id".equals(n.getChannelId())) {
                // String.valueOf turns a notification without text into the string "null" rather
                // than failing.
                shown.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
            }
        }
        return shown;
    }

    /**
     * Reads person 1 from the server on each call, so it reflects the upload's outcome and not a
     * cached copy.
     */
    private static String myPhotoUrl() {
        return ApiFactory.getInstance().getPeopleApi().getPerson(RuntimeEnvironment.getApplication(), 1).getPhotoUrl();
    }

    @Test
    public void thePickedPhotoBecomesMyPhoto() throws Exception {
        List<String> shown = pickAsMyPhoto("me.png", PNG);
        assertEquals(List.of("Upload complete"), shown);
        String photoUrl = myPhotoUrl();
        // Fetching the URL proves the server stores and serves exactly the uploaded bytes.
        try (InputStream served = new URL(photoUrl).openStream()) {
            assertArrayEquals(photoUrl, PNG, served.readAllBytes());
        }
    }

    @Test
    public void aFileThatIsNoImageIsRefused() throws Exception {
        List<String> shown = pickAsMyPhoto("notes.txt", "not a photo".getBytes());
        assertEquals(List.of("The photo format is not supported."), shown);
        // A refused file leaves the seeded avatar URL unchanged.
        assertEquals("https://upload.app.example/files/avatar", myPhotoUrl());
    }
}
