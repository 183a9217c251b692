/*
 * Hosts a React Native screen and serves as its native side for printing plan reports.
 * createIntent stores the service type and plan ids as extras, and getLaunchOptions hands them to
 * the "PlanPrinting" component as string props. Through PlanReportPreviewHelperModule, the script
 * side asks cachePdf to download a report into the cache directory and previewPdf to open a local
 * file in an outside viewer. Both methods report failures with a toast posted to the main thread.
 */
package com.elrinix.planningcenteronline.plans.printing;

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

public class PlanPrintingActivity extends BaseReactNativeActivity implements PlanReportPreviewParent {

    private static final String TAG = "PlanPrintingActivity";

    /**
     * Builds the launch intent; getLaunchOptions reads these two extras back by the same keys.
     */
    public static Intent createIntent(Context context, int serviceTypeId, int planId) {

        Intent intent = new Intent(context, PlanPrintingActivity.class);
        intent.putExtra("service_type_id", serviceTypeId);
        intent.putExtra("plan_id", planId);

        return intent;
    }

    /*
     * Base class overrides
     */

    /**
     * The React Native component this screen shows.
     */
    @Override
    protected String getMainComponentName() {
        return "PlanPrinting";
    }

    /**
     * BaseReactNativeActivity has no content hook of its own: React Native builds the content.
     */
    public void onCreateContent() {
    }

    @Override
    protected Bundle getLaunchOptions() {
        // A missing extra falls back to -1, so the component receives "-1" rather than no prop at
        // all.
        int serviceTypeId = getIntent().getIntExtra("service_type_id", -1);
        int planId = getIntent().getIntExtra("plan_id", -1);
        // The ids are added on top of the options from buildHeaderOptions, so the component gets
        // both sets in one bundle.
        Bundle options = buildHeaderOptions();
        // Ids are passed as strings, so planId 42 arrives as "42".
        options.putString("serviceTypeID", String.valueOf(serviceTypeId));
        options.putString("planID", String.valueOf(planId));
        return options;
    }

    /*
     * Other overrides
     */

    @Override
    public void previewPdf(String filename) {
        // Treats the argument as a local file path and exposes it through the FileProvider
        // authority as a content URI that another app can read.
        File toShow = new File(filename);
        Uri uriTarget = FileProvider.getUriForFile(
                this,
                "com.elrinix.PlanningCenter.provider",
                toShow);
        Intent previewPdfIntent = new Intent(Intent.ACTION_VIEW);
        // The MIME type comes from the file's extension: "report.pdf" gives "pdf", which maps to
        // "application/pdf".
        String extensionFromUri = MimeTypeMap.getFileExtensionFromUrl(Uri.encode(filename));
        previewPdfIntent.setDataAndType(uriTarget,
                MimeTypeMap.getSingleton().getMimeTypeFromExtension(extensionFromUri));
        // Without this flag, the receiving viewer could not open the content URI.
        previewPdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        PackageManager pm = getPackageManager();
        // startActivity throws ActivityNotFoundException when nothing matches, so the code checks
        // for a handler first and shows a toast naming the type instead.
        List<ResolveInfo> activitiesThatCanHandleIntent = pm.queryIntentActivities(previewPdfIntent, 0);
        if (activitiesThatCanHandleIntent.size() > 0) {
            startActivity(previewPdfIntent);
        } else {
            showNoActivityFound(previewPdfIntent.getType());
        }
    }

    @Override
    public String       cachePdf(String urlString, String fileName) {

        InputStream inputStream = null;
        OutputStream outputStream = null;
        File outputFile = null;
        try {
            HttpURLConnection urlConnection = (HttpURLConnection) new URL(urlString).openConnection();
            // determine the file name -- create a local file in the app's cache directory
            outputFile = new File(getCacheDir(), fileName + ".pdf");
            inputStream = new BufferedInputStream(urlConnection.getInputStream(), 8192);
            outputStream = new BufferedOutputStream(new FileOutputStream(outputFile.getAbsolutePath()), 8192);
            // Copies one byte at a time through the 8 KB buffers until read returns -1 at end of
            // stream.
            int next = inputStream.read();
            while (next != -1) {
                outputStream.write(next);
                next = inputStream.read();
            }
        } catch (Exception e) {
            showPdfPreviewFailed();
            Log.e(TAG, "Error downloading file " + urlString);
            Log.e(TAG, String.valueOf(e.getMessage()));
            // Clearing the file here makes the method return null, so callers learn of the failure
            // without catching anything.
            outputFile = null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log.e(TAG, "Error closing input stream: " + e);
                }
            }
            // Closing the buffered output stream flushes its last bytes to the file.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    Log.e(TAG, "Error closing output stream: " + e);
                    // A failed close may leave the file incomplete, so it is treated as a failed
                    // download.
                    outputFile = null;
                }
            }
        }
        return outputFile != null ? outputFile.getAbsolutePath() : null;
    }

    private void showPdfPreviewFailed() {
        // The bridge calls cachePdf on its own thread; a toast needs the main thread.
        runOnUiThread(() -> Toast.makeText(this, getResources().getString(R.string.pdf_preview_failed_text),
                Toast.LENGTH_SHORT).show());
    }

    private void showNoActivityFound(String type) {
        runOnUiThread(() -> Toast.makeText(
                this,
                String.format(Locale.US, getResources().getString(R.string.no_activity_found_to_handle_intent_text), type),
                Toast.LENGTH_SHORT
        ).show());
    }
}
