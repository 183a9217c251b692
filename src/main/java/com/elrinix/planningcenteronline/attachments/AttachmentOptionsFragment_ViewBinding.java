/*
 * Connects the five option views of the attachment dialog to the fragment's fields and clears them
 * again. The constructor looks up each view by id in the inflated layout, failing with the named
 * field if one is absent; unbind nulls the same fields and may run only once.
 */
package com.elrinix.planningcenteronline.attachments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elrinix.PlanningCenter.R;

public class AttachmentOptionsFragment_ViewBinding implements Unbinder {
    private AttachmentOptionsFragment target;

    public AttachmentOptionsFragment_ViewBinding(AttachmentOptionsFragment target, View source) {
        this.target = target;

        target.viewFile = Utils.findRequiredView(source, R.id.view_file, "field 'viewFile'");
        target.chooseFile = Utils.findRequiredView(source, R.id.choose_file, "field 'chooseFile'");
        target.takePhoto = Utils.findRequiredView(source, R.id.take_photo, "field 'takePhoto'");
        target.choosePhoto = Utils.findRequiredView(source, R.id.choose_photo, "field 'choosePhoto'");
        target.linkFile = Utils.findRequiredView(source, R.id.link_file, "field 'linkFile'");
    }

    @Override
    public void unbind() {
        AttachmentOptionsFragment target = this.target;
        // target doubles as the bound flag, so a second unbind throws instead of clearing twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.viewFile = null;
        target.chooseFile = null;
        target.takePhoto = null;
        target.choosePhoto = null;
        target.linkFile = null;
    }
}
