/*
 * newIntent puts the attachment into the intent, and initContent reads it back and starts loader
 * 1. That loader's callbacks build a DeleteAttachmentLoader from the API and local data helper
 * held in this activity's fields. When the loader delivers the server response code, the activity
 * sets its result and finishes, so it stays open only while the delete runs.
 */
package com.elrinix.planningcenteronline.attachments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import butterknife.ButterKnife;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.api.organization.AttachmentApi;
import com.elrinix.pco.content.SharedDataHelperFactory;
import com.elrinix.pco.content.attachments.AttachmentsDataHelper;
import com.elrinix.pco.models.Attachment;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineBaseNonMenuActivity;

/**
 * Deletes the attachment passed in the intent through a loader and reports the outcome
 * to the caller as the activity result (1 on success, 2 on failure).
 */
public class DeleteAttachmentActivity extends PlanningCenterOnlineBaseNonMenuActivity {

    /**
     * Both collaborators come from shared factories when the activity is constructed and are
     * handed to the loader unchanged.
     */
    private final AttachmentApi attachmentApi = ApiFactory.getInstance().getAttachmentApi();

    private final AttachmentsDataHelper attachmentsDataHelper = SharedDataHelperFactory.getInstance().getAttachmentsDataHelper();

    private Attachment attachment;

    public static Intent newIntent(Context context, Attachment attachment) {
        Intent intent = new Intent(context, DeleteAttachmentActivity.class);
        intent.putExtra("attachment", attachment);
        return intent;
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.process_attachment_activity);
        ButterKnife.bind(this);

        // Must be set before initLoader, because onCreateLoader reads this field.
        attachment = getIntent().getParcelableExtra("attachment");

        // initLoader reuses a loader that already exists for id 1, so after a configuration change
        // the activity reconnects to the running delete instead of sending it again.
        LoaderManager.getInstance(this).initLoader(1, null, loaderCallbacks);
    }

    private final LoaderManager.LoaderCallbacks<Integer> loaderCallbacks = new LoaderManager.LoaderCallbacks<Integer>() {
        @Override
        public Loader<Integer> onCreateLoader(int id, Bundle args) {
            return new DeleteAttachmentLoader(DeleteAttachmentActivity.this, attachment, attachmentApi, attachmentsDataHelper);
        }

        @Override
        public void onLoadFinished(Loader<Integer> loader, Integer responseCode) {
            // A null code, from an exception or a null response, counts as failure in the same way
            // as a non-success code.
            if (responseCode != null && ApiUtils.getInstance().isSuccessCode(responseCode)) {
                setResult(1);
            }
            else {
                setResult(2);
            }
            finish();
        }

        @Override
        public void onLoaderReset(Loader<Integer> loader) {

        }
    };

}
