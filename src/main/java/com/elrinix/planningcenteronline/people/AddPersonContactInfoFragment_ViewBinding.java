/*
 * Binds the seven @BindView fields of AddPersonContactInfoFragment to views found in the inflated
 * layout, in the form ButterKnife.bind(this, rootView) uses; the base class binding runs first
 * through super.
 */
package com.elrinix.planningcenteronline.people;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment_ViewBinding;

public class AddPersonContactInfoFragment_ViewBinding extends PlanningCenterOnlineBaseFragment_ViewBinding {
  private AddPersonContactInfoFragment fragment;

  public AddPersonContactInfoFragment_ViewBinding(AddPersonContactInfoFragment fragment,
      View source) {
    super(fragment, source);
    // The fragment reference is held so the binding can act on the same instance it filled.
    this.fragment = fragment;
    // findRequiredView methods throw if the id is absent from the layout; the quoted field name
    // appears in that error message, and the AsType variants also check the view's class.
    fragment.firstName = Utils.findRequiredViewAsType(source, R.id.first_name, "field 'firstName'", TextView.class);
    fragment.lastName = Utils.findRequiredViewAsType(source, R.id.last_name, "field 'lastName'", TextView.class);
    fragment.emailAddressesSection = Utils.findRequiredView(source, R.id.person_edit_contact_info_email_address_section, "field 'emailAddressesSection'");
    fragment.welcomeEmailTemplateSection = Utils.findRequiredView(source, R.id.person_add_contact_info_template_section, "field 'welcomeEmailTemplateSection'");
    fragment.welcomeEmailTemplateSelectionSection = Utils.findRequiredView(source, R.id.welcome_email_template_selection_section, "field 'welcomeEmailTemplateSelectionSection'");
    fragment.welcomeEmailTemplateName = Utils.findRequiredViewAsType(source, R.id.welcome_email_template_name, "field 'welcomeEmailTemplateName'", TextView.class);
    fragment.emailAddressesFooter = Utils.findRequiredView(source, R.id.email_addresses_footer, "field 'emailAddressesFooter'");
  }
}
