/*
 * Sends AddToServicesActivity the plain-text intent another app would share, then walks the two
 * picker screens it starts for results, first the kind of target and then the media item, and
 * saves. Each picker is opened from the recorded intent, tapped, and its result handed back to the
 * sharing screen with App.returnResult. Saving queues an upload service intent that the test runs
 * itself. Success means the shared address is found as the remote link of an attachment on media
 * item 401.
 */
package com.elrinix.planningcenteronline.attachments;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.models.Attachment;
import com.elrinix.planningcenteronline.App;
import com.elrinix.planningcenteronline.attachments.attachto.AttachToMediaSelectionActivity;
import com.elrinix.planningcenteronline.attachments.attachto.AttachToTypeSelectionActivity;
import com.elrinix.planningcenteronline.media.SignedIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A web link shared from another app is attached to a media item the user picks. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp") // a phone tall enough to show the whole media list
public class ShareIntoServicesTest {

    /**
     * The shared text is exactly this address, and the finished attachment is matched by a remote
     * link equal to it.
     */
    private static final String LINK = "https://example.org/worship/setlist";
    private Context context;

    @Before
    public void signIn() throws Exception {
        // Each run starts signed in afresh, so attachments added by other tests do not affect the
        // lookup.
        context = SignedIn.signInAfresh();
    }

    @Test
    public void aSharedLinkIsAttachedToTheChosenMediaItem() {
        // ACTION_SEND with type text/plain and the address in EXTRA_TEXT is what a sharing app
        // sends; setClass routes the intent straight to this screen.
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, LINK)
                .setClass(context, AddToServicesActivity.class);
        AddToServicesActivity screen = App.open(AddToServicesActivity.class, share).get();
        // The screen is expected to show the shared address before any target is picked.
        App.waitFor("the shared link", 30_000, () -> App.texts(screen).contains(LINK));
        App.print("Add to Services", screen);

        App.tap(screen, R.id.attach_to_type);
        AttachToTypeSelectionActivity types = App.openStartedForResult(screen, AttachToTypeSelectionActivity.class).get();
        App.waitFor("the kinds of things", 30_000, () -> App.texts(types).contains("Media"));
        App.tapText(types, "Media");
        // The chosen type only reaches the sharing screen through the returned result, and the
        // media picker is opened after it.
        App.returnResult(screen, types);

        App.tap(screen, R.id.attach_to_name);
        AttachToMediaSelectionActivity medias = App.openStartedForResult(screen, AttachToMediaSelectionActivity.class).get();
        App.waitFor("the media", 30_000, () -> App.texts(medias).contains("Sermon Slides"));
        App.tapText(medias, "Sermon Slides");
        App.returnResult(screen, medias);
        // After both picks, the sharing screen has to show the chosen media item's name.
        assertTrue(App.texts(screen).toString(), App.texts(screen).contains("Sermon Slides"));

        shadowOf(screen).clickMenuItem(R.id.save);
        Intent upload = shadowOf(screen).getNextStartedService();
        assertNotNull("no upload started", upload);
        // Runs the upload on this thread, so the server holds the attachment once the call
        // returns.
        Robolectric.buildIntentService(AddFileService.class, upload).create().handleIntent();
        Attachment added = null;
        // Checks every attachment and keeps the last one whose remote link matches; 401 is the id
        // given as Sermon Slides in the upload tests as well.
        for (Attachment a : ApiFactory.getInstance().getMediasApi().getMedia(context, 401).getAttachments()) {
            if (LINK.equals(a.getRemoteLink())) {
                added = a;
            }
        }
        assertNotNull("the link is not on Sermon Slides", added);
    }
}
