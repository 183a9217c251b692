/*
 * Binds PlanPersonFragment's view fields from its inflated layout using Butter Knife's internal
 * utilities, after the base list fragment's binding has filled the inherited fields. Each lookup
 * is required: a missing id fails at bind time, and the quoted field description is what appears
 * in that error. The typed variant also casts the found view, so a layout whose view has the wrong
 * class fails here rather than later.
 */
package com.elrinix.planningcenteronline.plans.people.planperson;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseListFragment_ViewBinding;

import butterknife.internal.Utils;

public class PlanPersonFragment_ViewBinding extends PlanningCenterOnlineBaseListFragment_ViewBinding {

    private PlanPersonFragment target;

    public PlanPersonFragment_ViewBinding(PlanPersonFragment target, View source) {
        // The superclass binds the fields declared in the base list fragment before this class
        // binds its own.
        super(target, source);
        this.target = target;
        target.name = Utils.findRequiredViewAsType(source, R.id.person_name, "field 'name'", TextView.class);
        target.emailButton = Utils.findRequiredViewAsType(source, R.id.profile_email_button, "field 'emailButton'", ImageView.class);
        target.smsButton = Utils.findRequiredViewAsType(source, R.id.profile_sms_button, "field 'smsButton'", ImageView.class);
        target.phoneButton = Utils.findRequiredViewAsType(source, R.id.profile_phone_button, "field 'phoneButton'", ImageView.class);
        // The thumbnail section and the loading indicator are bound as plain View because only
        // their visibility or position is needed, not a specific class.
        target.personThumbnailSection = Utils.findRequiredView(source, R.id.person_photo_thumbnail_section, "field 'personThumbnailSection'");
        target.personThumbnail = Utils.findRequiredViewAsType(source, R.id.person_photo_thumbnail, "field 'personThumbnail'", ImageView.class);
        target.personPhotoBackgroundImage = Utils.findRequiredViewAsType(source, R.id.person_photo_background_image, "field 'personPhotoBackgroundImage'", ImageView.class);
        target.loadingPersonInfoIndicator = Utils.findRequiredView(source, R.id.updating_person_photo_progress, "field 'loadingPersonInfoIndicator'");
    }
}
