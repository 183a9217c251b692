/*
 * Opens profile photo screens. startProfilePhotoUpload builds two intents, one that starts
 * ProfileIntentService with the update-photo action and the person, organization and notification
 * extras, and one that opens ProfilePictureViewerActivity on the current URL. It then hands both,
 * with the dialog title and option flags, to AttachmentsUtils to show the attachment options.
 * startProfilePictureViewer opens the viewer directly.
 */
package com.elrinix.planningcenteronline.people.profile;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.attachments.AttachmentOptionsSettings;
import com.elrinix.planningcenteronline.attachments.AttachmentsUtils;

public class ProfileUtils {

    static public void startProfilePhotoUpload(FragmentActivity activity, int personId, int organizationId, String pictureUrl,
                                               boolean allowRemoveYourPhoto, int titleResId) {
        // With a null activity the method returns without doing anything and throws nothing.
        if (activity != null) {
            Intent attachmentStartIntent = new Intent(activity, ProfileIntentService.class);
            // The action and extra keys are plain string literals, so renaming any of them here
            // means renaming the same literal wherever the service reads it.
            attachmentStartIntent.setAction("ACTION_UPDATE_PROFILE_PHOTO")
                    .putExtra("person_id", personId)
                    .putExtra("organization_id", organizationId)
                    .putExtra("notification_tag", "profile_photo_upload")
                    .putExtra("notification_content_subtitle",
                            activity.getString(
                                    R.string.person_profile_photo_upload_notification_subtitle)
                    );

            // Uses the same "profile_picture_url" extra key as startProfilePictureViewer below.
            Intent viewerIntent = new Intent(activity, ProfilePictureViewerActivity.class);
            viewerIntent.putExtra("profile_picture_url", pictureUrl);

            // Five positional flags; only the first is named by a parameter here, and it passes
            // allowRemoveYourPhoto through unchanged.
            AttachmentOptionsSettings attachmentOptionsSettings =
                    new AttachmentOptionsSettings(
                            allowRemoveYourPhoto,
                            false,
                            true,
                            true,
                            false
                    );

            // titleResId is resolved to a string here, so the value passed must be a valid string
            // resource id.
            AttachmentsUtils.getInstance().showAttachmentOptions(
                    activity.getSupportFragmentManager(),
                    attachmentStartIntent,
                    viewerIntent,
                    null,
                    activity.getString(titleResId),
                    attachmentOptionsSettings
            );
        }
    }

    public static void startProfilePictureViewer(final Context context, String pictureUrl) {
        Intent intent = new Intent(context, ProfilePictureViewerActivity.class);
        // The viewer activity gets the URL under the same key that ProfilePictureViewerFragment
        // uses for its argument.
        intent.putExtra("profile_picture_url", pictureUrl);
        context.startActivity(intent);
    }

}
