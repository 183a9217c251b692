/*
 * Runs one attachment update and shows no controls of its own. createIntent packs the attachment
 * and its new parameters as extras, and onCreateContent unpacks them and starts a loader. The
 * loader calls the attachment API off the main thread and saves the result. When it finishes, the
 * activity sets result code 1 for a success response or 2 otherwise, then finishes.
 */
package com.elrinix.planningcenteronline.attachments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;

import butterknife.ButterKnife;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.api.organization.AttachmentApi;
import com.elrinix.pco.content.SharedDataHelperFactory;
import com.elrinix.pco.content.attachments.AttachmentsDataHelper;
import com.elrinix.pco.models.Attachment;
import com.elrinix.pco.models.AttachmentParams;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineBaseNonMenuActivity;

import androidx.loader.content.Loader;

public class UpdateAttachmentActivity extends PlanningCenterOnlineBaseNonMenuActivity {

    private Attachment attachment;
    private AttachmentParams attachmentParams;
    /**
     * Both are obtained once per activity instance and passed to the loader, which does the
     * network and storage work.
     */
    private final AttachmentApi attachmentApi = ApiFactory.getInstance().getAttachmentApi();
    private final AttachmentsDataHelper dataHelper
            = SharedDataHelperFactory.getInstance().getAttachmentsDataHelper();

    public static Intent createIntent(Context context, Attachment attachment, AttachmentParams params) {
        Intent intent = new Intent(context, UpdateAttachmentActivity.class);
        intent.putExtra("attachment", attachment);
        intent.putExtra("attachment_params", params);
        return intent;
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.process_attachment_activity);
        ButterKnife.bind(this);
        attachment = getIntent().getParcelableExtra("attachment");
        attachmentParams = getIntent().getParcelableExtra("attachment_params");
        // Uses loader id 1 on this activity's LoaderManager. On recreation the running or finished
        // loader is reused, so the update request is not sent twice.
        LoaderManager.getInstance(this).initLoader(1, null, loaderCallbacks);
    }

    private final LoaderManager.LoaderCallbacks<Integer> loaderCallbacks = new LoaderManager.LoaderCallbacks<Integer>() {
        @Override
        public Loader<Integer> onCreateLoader(int id, Bundle args) {
            return new UpdateAttachmentLoader(
                    UpdateAttachmentActivity.this,
                    attachment,
                    attachmentParams,
                    attachmentApi,
                    dataHelper);
        }

        @Override
        public void onLoadFinished(Loader<Integer> loader, Integer responseCode) {
            // A null code means the loader got no response or hit an exception; it is handled the
            // same as a non-success code.
            if (responseCode != null && ApiUtils.getInstance().isSuccessCode(responseCode)) {
                setResult(1);
            } else {
                setResult(2);
            }
            finish();
        }

        @Override
        public void onLoaderReset(Loader<Integer> loader) {

        }
    };
}
