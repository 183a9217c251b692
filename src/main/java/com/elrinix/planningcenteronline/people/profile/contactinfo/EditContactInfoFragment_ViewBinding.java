/*
 * Connects an EditContactInfoFragment to the views of its inflated layout: the constructor looks
 * up each view by id in source and stores it in the matching fragment field, after the base class
 * has done its own binding. unbind reverses this by clearing every field so the fragment stops
 * holding the views, then lets the base class clear its own. Butter Knife's Utils lookups throw if
 * a required id is absent or of the wrong type, so binding fails at once rather than leaving a
 * field null.
 */
package com.elrinix.planningcenteronline.people.profile.contactinfo;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment_ViewBinding;

import butterknife.internal.Utils;

public class EditContactInfoFragment_ViewBinding extends PlanningCenterOnlineBaseFragment_ViewBinding {
  /**
   * The fragment whose fields are filled; cleared in unbind so the binding stops referencing it.
   */
  private EditContactInfoFragment target;

  public EditContactInfoFragment_ViewBinding(EditContactInfoFragment target, View source) {
    // The base class binds its fields before this class binds its own.
    super(target, source);

    this.target = target;

    // The quoted text names the field in the error when a lookup fails; the AsType calls also
    // check and cast the view's class, while findRequiredView returns a plain View.
    target.personPhoto = Utils.findRequiredViewAsType(source, R.id.person_photo, "field 'personPhoto'", ImageView.class);
    target.updatingPersonPhotoProgress = Utils.findRequiredView(source, R.id.updating_person_photo_progress, "field 'updatingPersonPhotoProgress'");
    target.updatePhoto = Utils.findRequiredView(source, R.id.update_photo, "field 'updatePhoto'");
    target.firstName = Utils.findRequiredViewAsType(source, R.id.first_name, "field 'firstName'", EditText.class);
    target.lastName = Utils.findRequiredViewAsType(source, R.id.last_name, "field 'lastName'", EditText.class);
    target.emailAddressesRecyclerView = Utils.findRequiredViewAsType(source, R.id.email_addresses_recycler_view, "field 'emailAddressesRecyclerView'", RecyclerView.class);
    target.emailFooter = Utils.findRequiredView(source, R.id.email_addresses_footer, "field 'emailFooter'");
    target.phoneNumbersRecyclerView = Utils.findRequiredViewAsType(source, R.id.phone_numbers_recycler_view, "field 'phoneNumbersRecyclerView'", RecyclerView.class);
    target.phoneNumberFooter = Utils.findRequiredView(source, R.id.phone_numbers_footer, "field 'phoneNumberFooter'");
    target.addressesRecyclerView = Utils.findRequiredViewAsType(source, R.id.addresses_recycler_view, "field 'addressesRecyclerView'", RecyclerView.class);
    target.addressFooter = Utils.findRequiredView(source, R.id.addresses_footer, "field 'addressFooter'");
    target.birthDateContainer = Utils.findRequiredView(source, R.id.birth_date_container, "field 'birthDateContainer'");
    target.birthDate = Utils.findRequiredViewAsType(source, R.id.birth_date, "field 'birthDate'", TextView.class);
    target.removeBirthDate = Utils.findRequiredView(source, R.id.remove_birth_date, "field 'removeBirthDate'");
    target.anniversaryContainer = Utils.findRequiredView(source, R.id.anniversary_container, "field 'anniversaryContainer'");
    target.anniversary = Utils.findRequiredViewAsType(source, R.id.anniversary, "field 'anniversary'", TextView.class);
    target.removeAnniversary = Utils.findRequiredView(source, R.id.remove_anniversary, "field 'removeAnniversary'");
    target.runningPersonContactInfoProcessingIndicator = Utils.findRequiredView(source, R.id.running_person_contact_info_processing_indicator, "field 'runningPersonContactInfoProcessingIndicator'");
  }

  @Override
  public void unbind() {
    // A local copy is taken before clearing this.target so the fragment's fields can still be
    // reached after the binding drops its own reference.
    EditContactInfoFragment target = this.target;
    this.target = null;

    target.personPhoto = null;
    target.updatingPersonPhotoProgress = null;
    target.updatePhoto = null;
    target.firstName = null;
    target.lastName = null;
    target.emailAddressesRecyclerView = null;
    target.emailFooter = null;
    target.phoneNumbersRecyclerView = null;
    target.phoneNumberFooter = null;
    target.addressesRecyclerView = null;
    target.addressFooter = null;
    target.birthDateContainer = null;
    target.birthDate = null;
    target.removeBirthDate = null;
    target.anniversaryContainer = null;
    target.anniversary = null;
    target.removeAnniversary = null;
    target.runningPersonContactInfoProcessingIndicator = null;

    // The base class is cleared last, the reverse of construction order.
    super.unbind();
  }
}
