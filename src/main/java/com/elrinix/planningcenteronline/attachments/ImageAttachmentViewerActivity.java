/*
 * Hosts the image viewer. It reads the Attachment from the "attachment" intent extra, applies the
 * viewer layout and an action bar titled "Image", and tints the status bar on Lollipop and later.
 * It then places an ImageAttachmentViewerFragment for that attachment in the main container.
 */
package com.elrinix.planningcenteronline.attachments;

import android.content.Intent;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.models.Attachment;
import com.elrinix.pco.utils.AndroidRuntimeUtils;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineBaseNonMenuActivity;

public class ImageAttachmentViewerActivity extends PlanningCenterOnlineBaseNonMenuActivity {

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {

        Intent intent = getIntent();
        Attachment attachment = intent.getParcelableExtra("attachment");
        setContentView(R.layout.main_content_viewer_background);

        setupActionBar();
        setActionBarTitle("Image");

        if (AndroidRuntimeUtils.isLollipopOrHigher()) {
            getWindow().setStatusBarColor(
                    ContextCompat.getColor(this, R.color.content_viewer_status_bar_color));
        }

        // Runs only on a fresh start. After recreation the fragment manager restores the existing
        // fragment, so adding one here would create a second copy.
        if (savedInstanceState == null) {
            Fragment imageViewerFragment = ImageAttachmentViewerFragment.newInstance(attachment);
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.replace(R.id.main_container, imageViewerFragment, ImageAttachmentViewerFragment.FRAGMENT_TAG);
            transaction.commit();
        }

    }
}
