/*
 * Screen for editing an arrangement's lyrics and chords, identified by a song id and an
 * arrangement id that createIntent stores as intent extras. getLaunchOptions reads them back into
 * fields and into the launch bundle, and onInitialize then uses those fields to start loading the
 * arrangement. So onInitialize depends on getLaunchOptions having run first; otherwise both ids
 * are still 0. For the chord chart preview, cachePdf downloads a PDF into the cache directory
 * under one fixed name, and previewPdf hands that file to an outside viewer through a content URI.
 */
package com.elrinix.planningcenteronline.songs.arrangements;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiServiceHelper;
import com.elrinix.planningcenteronline.activities.BaseReactNativeActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;

public class EditLyricsAndChordsActivity extends BaseReactNativeActivity implements ChordChartPreviewParent {

    private static final String TAG = "EditLyricsAndChordsActivity";

    /**
     * Set by getLaunchOptions from the intent, and -1 when the extra is missing.
     */
    private int songId;
    private int arrangementId;

    /**
     * Taken from the shared factory when the activity object is constructed.
     */
    private ApiServiceHelper apiServiceHelper = ApiFactory.getInstance().getServiceHelper();

    /**
     * The extra keys here must match the keys getLaunchOptions reads, or both ids come back as -1.
     */
    public static Intent createIntent(Context context, int songId, int arrangementId) {
        Intent intent = new Intent(context, EditLyricsAndChordsActivity.class);
        intent.putExtra("song_id", songId);
        intent.putExtra("arrangement_id", arrangementId);
        return intent;
    }

    private void showPdfPreviewFailed() {
        String message = getResources().getString(R.string.pdf_preview_failed_text);
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Inserts the MIME type into the resource format string. The US locale keeps the formatting
     * the same on every device.
     */
    private void showNoActivityFound(String type) {
        String messageFormatString = getResources().getString(R.string.no_activity_found_to_handle_intent_text);
        String messageFormatted = String.format(Locale.US, messageFormatString, type);
        Toast.makeText(this, messageFormatted, Toast.LENGTH_SHORT).show();
    }

    /**
     * Copies the HTTP response body to disk on the calling thread and returns the file's absolute
     * path, or null on failure. A failure also shows a toast and logs the URL and message.
     */
    @Override
    public String cachePdf(String pdfUrl) {

        // Fixed name, so each call overwrites the previous preview. previewPdf takes its MIME type
        // from this same name.
        String fileName = "pdf_preview.pdf";

        File file = null;
        InputStream input = null;
        OutputStream output = null;
        try {
            URL url = new URL(pdfUrl);
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();

            File dirSave = getCacheDir();
            file = new File(dirSave, fileName);

            // Both streams are wrapped in 8 KB buffers, so the byte-at-a-time loop below does not
            // hit the network or disk on every byte.
            input = new BufferedInputStream(httpURLConnection.getInputStream(), 8192);

            output = new BufferedOutputStream(new FileOutputStream(file.getAbsolutePath()), 8192);

            int dataByte;
            while ((dataByte = input.read()) != -1) {
                // writing bytes to file
                output.write(dataByte);
            }
        } catch (Exception e) {
            // Any failure, including a malformed URL or an HTTP error, makes the method return
            // null even if a partial file was written.
            file = null;
            showPdfPreviewFailed();
            Log.e(TAG, "Error downloading file " + pdfUrl);
            Log.e(TAG, String.valueOf(e.getMessage()));
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    Log.e(TAG, "Error closing input stream: " + e);
                }
            }
            // Closing the buffered output flushes its last bytes. A failure here means the file
            // may be incomplete, so it counts as a failed download.
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    Log.e(TAG, "Error closing output stream: " + e);
                    file = null;
                }
            }
        }

        // Stays null when the URL cannot be parsed or opened, or when the download or the final
        // write fails, since the file object is cleared on any error.
        String location = null;
        if (file != null) {
            location = file.getAbsolutePath();
        }
        return location;
    }

    @Override
    protected String getScreenName() {
        return "EditLyricsAndChords";
    }

    /**
     * Wraps the path in a content URI under the provider authority, which must cover the cache
     * directory or getUriForFile throws. It then grants the viewer read access and opens it.
     */
    @Override
    public void previewPdf(String pdfPath) {
        File pdfFile = new File(pdfPath);
        Uri uri = FileProvider.getUriForFile(this, "com.elrinix.PlanningCenter.provider", pdfFile);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The MIME type comes from the fixed file name's pdf extension, not from pdfPath.
        intent.setDataAndType(uri, MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl("pdf_preview.pdf")));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        PackageManager packageManager = getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);

        // Checking for a handler first avoids the exception startActivity throws when nothing
        // matches; otherwise a toast names the type.
        if(list.size() > 0) {
            startActivity(intent);
        } else {
            showNoActivityFound(intent.getType());
        }
    }

    @Override
    public void onInitialize() {
        // Starts loading the arrangement before the base class initializes, using the ids stored
        // by getLaunchOptions.
        apiServiceHelper.loadArrangementAndScheduledInstances(this, songId, arrangementId, true, true, true);
        super.onInitialize();
    }

    @Override
    protected Bundle getLaunchOptions() {
        // Also stores the ids on the activity for onInitialize.
        songId = getIntent().getIntExtra("song_id", -1);
        arrangementId = getIntent().getIntExtra("arrangement_id", -1);
        // The ids are added as strings under songID and arrangementID, on top of the base header
        // options.
        Bundle headerOptions = buildHeaderOptions();
        headerOptions.putString("songID", String.valueOf(songId));
        headerOptions.putString("arrangementID", String.valueOf(arrangementId));
        return headerOptions;
    }

}
