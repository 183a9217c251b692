/*
 * Drives the file details screen under Robolectric: a PDF or a link is entered, saving queues an
 * upload service intent that the test runs by hand, and then the media item's attachments are
 * fetched through the API to check what was stored. Each test signs in afresh before it runs. The
 * link test chains adding, renaming through the update screen and deleting twice, so its later
 * steps depend on the server state the earlier steps left. The refusal test checks that an invalid
 * address never reaches the service.
 */
package com.elrinix.planningcenteronline.attachments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.EditText;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.models.Attachment;
import com.elrinix.planningcenteronline.App;
import com.elrinix.planningcenteronline.media.SignedIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Adding a file or link to a media item (upload service), renaming and deleting it. */
@RunWith(RobolectricTestRunner.class)
public class AddAndEditFilesTest {

    /**
     * Id of the media item every test attaches to and reads back; the same id goes to createMedia
     * together with the title Sermon Slides.
     */
    private static final int MEDIA = 401;
    private Context context;

    @Before
    public void signIn() throws Exception {
        // The returned context is the one used below for API lookups and string resources.
        context = SignedIn.signInAfresh();
        // Robolectric's MimeTypeMap starts with no mappings, so without this one the pdf extension
        // resolves to no type, and the first test could not expect application/pdf as the stored
        // content type.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
    }

    /**
     * Fetches the media item again on each call and returns its first attachment whose file name
     * or display name equals name, or null if none does. Matching either name lets callers find
     * uploaded files by file name and renamed links by their new display name.
     */
    private Attachment serverAttachment(String name) {
        for (Attachment a : ApiFactory.getInstance().getMediasApi().getMedia(context, MEDIA).getAttachments()) {
            if (name.equals(a.getFilename()) || name.equals(a.getDisplayName())) {
                return a;
            }
        }
        return null;
    }

    /** Saves the details screen and runs the upload service it started, as the system would. */
    private void saveAndRunUpload(FileDetailsActivity screen, String expectedName) {
        // Save is expected to finish the screen and queue the upload as a started service, which
        // Robolectric records but does not run.
        shadowOf(screen).clickMenuItem(R.id.save);
        assertTrue("the details screen closes once the upload starts", screen.isFinishing());
        Intent upload = shadowOf(screen).getNextStartedService();
        assertNotNull("no upload started", upload);
        // buildIntentService runs the intent's handling on this thread, so the upload has finished
        // and its notifications are posted by the time get returns.
        AddFileService service = Robolectric.buildIntentService(AddFileService.class, upload).create().handleIntent().get();
        List<String> shown = notifications(service);
        // Only the completion text has to appear among the titles and texts of all notifications;
        // the whole list goes into the failure message to show what appeared instead.
        assertTrue(shown.toString(), shown.contains(context.getString(R.string.file_upload_notification_complete_text)));
        // Checks the server side as well, looking the attachment up by the name the caller expects
        // the upload to produce.
        assertNotNull(serverAttachment(expectedName));
    }

    /** The texts of the notifications shown (the upload's progress and outcome). */
    private static List<String> notifications(Context from) {
        List<String> out = new ArrayList<>();
        NotificationManager manager = (NotificationManager) from.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            // Each notification adds two entries, title then text; String.valueOf turns a missing
            // extra into the string null rather than throwing.
            out.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
            out.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        }
        return out;
    }

    @Test
    public void aFileIsUploadedAndAttachedToTheMediaItem() throws Exception {
        // Writing into the app's cache dir gives a plain file Uri that fromUri can read.
        File pdf = new File(context.getCacheDir(), "outline.pdf");
        try (FileOutputStream out = new FileOutputStream(pdf)) {
            out.write("%PDF-1.4 outline".getBytes(StandardCharsets.US_ASCII));
        }
        // The false first argument opens the screen for adding; the edit flow in the link test
        // passes true together with the existing attachment.
        FileDetailsActivity screen = App.open(FileDetailsActivity.class, FileDetailsActivity.newIntent(false,
                FileSourceInfo.fromUri(Uri.fromFile(pdf)), FileDestinationInfo.createMedia(MEDIA, "Sermon Slides"), null, context)).get();
        // The name field is expected to fill in from the file name without its extension, so
        // outline for outline.pdf; waiting for it also means the screen has read the source before
        // the test overwrites the field.
        App.waitFor("the file's name", 10_000, () -> "outline".contentEquals(((EditText) screen.findViewById(R.id.file_name_edit_text)).getText()));
        App.print("Add file", screen);
        ((EditText) screen.findViewById(R.id.file_name_edit_text)).setText("sermon-outline");
        // The typed name has no extension, yet the lookup is for sermon-outline.pdf, so saving is
        // expected to keep the original extension.
        saveAndRunUpload(screen, "sermon-outline.pdf");
        Attachment stored = serverAttachment("sermon-outline.pdf");
        assertEquals("application/pdf", stored.getContentType());
        // The stored URL has to start with the upload host, which shows that the file itself went
        // through the upload.
        assertTrue(stored.getUrl(), stored.getUrl().startsWith("https://upload.app.example/"));
    }

    @Test
    public void aLinkIsAddedRenamedAndDeleted() {
        // A source of kind link with no uri, remote link or name opens the screen in link mode.
        FileDetailsActivity add = App.open(FileDetailsActivity.class, FileDetailsActivity.newIntent(false,
                FileSourceInfo.create("link", null, null, null), FileDestinationInfo.createMedia(MEDIA, "Sermon Slides"), null, context)).get();
        ((EditText) add.findViewById(R.id.link_edit_text)).setText("https://example.org/notes/sermon-notes");
        // The link name is expected to fill in from the typed address: for an address ending in
        // /notes/sermon-notes it becomes sermon-notes.
        assertEquals("sermon-notes", ((EditText) add.findViewById(R.id.link_name_edit_text)).getText().toString());
        saveAndRunUpload(add, "sermon-notes");
        Attachment link = serverAttachment("sermon-notes");
        // isLink tells this attachment apart from uploaded files such as the PDF in the first
        // test.
        assertTrue(link.isLink());

        // edit, as the file's actions dialog opens it
        FileDetailsActivity edit = App.open(FileDetailsActivity.class, FileDetailsActivity.newIntent(true,
                FileSourceInfo.create("link", null, link.getRemoteLink(), link.getFilename()), null, link, context)).get();
        ((EditText) edit.findViewById(R.id.link_name_edit_text)).setText("Sermon Notes (final)");
        // Saving an edit does not queue the upload service; it starts UpdateAttachmentActivity for
        // a result, which the test opens, waits for and hands back to the details screen by hand.
        shadowOf(edit).clickMenuItem(R.id.save);
        UpdateAttachmentActivity update = App.openStartedForResult(edit, UpdateAttachmentActivity.class).get();
        App.waitFor("the update to finish", 30_000, update::isFinishing);
        App.returnResult(edit, update);
        assertTrue(edit.isFinishing());
        // The details screen finishes with RESULT_OK only after the update result comes back to
        // it.
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // Looked up by its new display name, because the file name may stay as it was.
        Attachment renamed = serverAttachment("Sermon Notes (final)");
        assertEquals("Sermon Notes (final)", renamed.getDisplayName());

        // Deletion runs in its own activity, which finishes by itself and reports the outcome as
        // its result code, 1 for this first delete.
        DeleteAttachmentActivity delete = App.open(DeleteAttachmentActivity.class, DeleteAttachmentActivity.newIntent(context, renamed)).get();
        App.waitFor("the delete to finish", 30_000, delete::isFinishing);
        assertEquals(1, shadowOf(delete).getResultCode());
        assertNull(serverAttachment("Sermon Notes (final)"));

        // Deleting the same attachment again, now gone from the server, is expected to end with
        // result code 2 instead.
        DeleteAttachmentActivity again = App.open(DeleteAttachmentActivity.class, DeleteAttachmentActivity.newIntent(context, renamed)).get();
        App.waitFor("the second delete to finish", 30_000, again::isFinishing);
        assertEquals("a file that is gone cannot be deleted again", 2, shadowOf(again).getResultCode());
    }

    @Test
    public void aLinkThatIsNoWebAddressIsRefused() {
        FileDetailsActivity add = App.open(FileDetailsActivity.class, FileDetailsActivity.newIntent(false,
                FileSourceInfo.create("link", null, null, null), FileDestinationInfo.createMedia(MEDIA, "Sermon Slides"), null, context)).get();
        ((EditText) add.findViewById(R.id.link_edit_text)).setText("sermon notes");
        ((EditText) add.findViewById(R.id.link_name_edit_text)).setText("Notes");
        // The address has no scheme and contains a space, so save must refuse it.
        shadowOf(add).clickMenuItem(R.id.save);
        // Lets posted work run, so that a late finish or service start would show up in the checks
        // below.
        App.idle();
        assertFalse(add.isFinishing());
        assertNull(shadowOf(add).getNextStartedService());
        // The invalid-link message has to be among the screen's texts, while the screen stays open
        // and no upload is queued.
        assertTrue(App.texts(add).toString(), App.texts(add).contains(add.getString(R.string.attachment_add_file_link_invalid_link_text)));
    }
}
