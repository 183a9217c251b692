/*
 * Opens the shared attachment-options dialog set up for adding a media file. It builds a media
 * destination from the sub-item id and the task description, then shows the dialog on the
 * activity's support fragment manager under the add-media title.
 */
package com.elrinix.planningcenteronline.media;

import androidx.fragment.app.FragmentActivity;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.attachments.AttachmentOptionsSettings;
import com.elrinix.planningcenteronline.attachments.AttachmentsUtils;
import com.elrinix.planningcenteronline.attachments.FileDestinationInfo;

public class MediaUtils {


    /**
     * Show a dialog with media file attachment options.
     *
     * @param activity - the activity from which the dialog is shown
     */
    static public void showAddMediaFileDialog(FragmentActivity activity, int organizationId, int subItemId, String taskDescription) {
        // A null activity makes the call do nothing, because both the fragment manager and the
        // title string come from it.
        if (activity != null) {
            FileDestinationInfo fileDestinationInfo = FileDestinationInfo.createMedia(
                    subItemId,
                    taskDescription
            );
            // The first option flag is off and the other four are on; what each flag enables is
            // defined by AttachmentOptionsSettings.
            AttachmentOptionsSettings settings = new AttachmentOptionsSettings(
                    false,
                    true,
                    true,
                    true,
                    true
            );
            // The destination info travels with the dialog so a chosen file is tied to this
            // sub-item and task description.
            AttachmentsUtils.getInstance().showAttachmentOptions(
                    activity.getSupportFragmentManager(),
                    null,
                    null,
                    fileDestinationInfo,
                    activity.getString(R.string.add_media_file_options_dialog_title),
                    settings
            );
        }
    }
}
