/*
 * Opens the system photo picker through the caller's registered launcher and limits the choice to
 * images, so video files are not offered; the launcher's own callback receives the result.
 */
package com.elrinix.planningcenteronline.attachments

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest

import androidx.activity.result.contract.ActivityResultContracts

class AttachmentOptionsHelper {

    companion object {
        fun launch(activityResultLauncher : ActivityResultLauncher<PickVisualMediaRequest>) {
            val request : PickVisualMediaRequest = PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
            activityResultLauncher.launch(request)
        }
    }
}
