package com.elrinix.planningcenteronline.plans.people.planperson;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseListFragment_ViewBinding;

import v3.a_2;

/**
 * Binds views from `source` into PlanPersonFragment fields. Each id must exist in the inflated
 * layout, and the quoted text names the target field.
 */
public class PlanPersonFragment_ViewBinding extends PlanningCenterOnlineBaseListFragment_ViewBinding {

    private PlanPersonFragment target;

    public PlanPersonFragment_ViewBinding(PlanPersonFragment target, View source) {
        // The base binding runs first, so inherited fields are bound before these.
        super(target, source);
        this.target = target;
        target.name = a_2.d(source, R.id.person_name, "field 'name'", TextView.class);
        target.emailButton = a_2.d(source, R.id.profile_email_button, "field 'emailButton'", ImageView.class);
        target.smsButton = a_2.d(source, R.id.profile_sms_button, "field 'smsButton'", ImageView.class);
        target.phoneButton = a_2.d(source, R.id.profile_phone_button, "field 'phoneButton'", ImageView.class);
        target.personThumbnailSection = a_2.c(source, R.id.person_photo_thumbnail_section, "field 'personThumbnailSection'");
        target.personThumbnail = a_2.d(source, R.id.person_photo_thumbnail, "field 'personThumbnail'", ImageView.class);
        target.personPhotoBackgroundImage = a_2.d(source, R.id.person_photo_background_image, "field 'personPhotoBackgroundImage'", ImageView.class);
        target.loadingPersonInfoIndicator = a_2.c(source, R.id.updating_person_photo_progress, "field 'loadingPersonInfoIndicator'");
    }
}
