/*
 * Hosts the file details screen. newIntent packs the edit flag, source, destination and attachment
 * into extras, and initContent reads them back and hands them to a FileDetailsSummaryFragment in
 * the main container. The fragment reports back through its Listener, and the activity turns that
 * into a result and closes.
 */
package com.elrinix.planningcenteronline.attachments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.models.Attachment;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineBaseNonMenuActivity;

public class FileDetailsActivity extends PlanningCenterOnlineBaseNonMenuActivity implements FileDetailsSummaryFragment.Listener {

    public static Intent newIntent(boolean edit, FileSourceInfo fileSourceInfo, FileDestinationInfo fileDestinationInfo, Attachment attachment, Context callbackContext) {
        Intent intent = new Intent(callbackContext, FileDetailsActivity.class);
        intent.putExtra("edit_mode", edit);
        intent.putExtra("file_source_info", fileSourceInfo);
        intent.putExtra("file_destination_info", fileDestinationInfo);
        intent.putExtra("attachment", attachment);
        return intent;
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {

        setContentView(R.layout.main_no_background_no_side_drawer);

        // Missing extras give false and nulls, which the fragment receives as they are.
        boolean edit = getIntent().getBooleanExtra("edit_mode", false);
        FileSourceInfo fileSourceInfo = getIntent().getParcelableExtra("file_source_info");
        FileDestinationInfo fileDestinationInfo = getIntent().getParcelableExtra("file_destination_info");
        Attachment attachment = getIntent().getParcelableExtra("attachment");

        // On recreation the fragment manager restores the existing fragment, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            FileDetailsSummaryFragment fileDetailsFragment = FileDetailsSummaryFragment.newInstance(
                    edit,
                    fileSourceInfo,
                    fileDestinationInfo,
                    attachment);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.main_container, fileDetailsFragment, FileDetailsSummaryFragment.TAG);
            ft.commit();
        }
        // Set outside the saved-state check, so the title and navigation are applied after
        // recreation as well.
        setToolbarTitle(R.string.attachment_file_details_title);
        getToolbarHelper().setUpNavigation(this);
    }

    @Override
    public void onAttachmentUpdated() {
        // RESULT_OK tells the caller that the attachment changed.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onEditFinished() {
        // No result is set, so the caller sees RESULT_CANCELED, the default.
        finish();
    }
}
