/*
 * Binds the compose-text screen's views from an inflated layout onto the fields of a
 * ComposePeopleTextFragment. The superclass constructor runs first so the base fragment's own
 * views are bound before these fields are filled. Each lookup uses ButterKnife's
 * `Utils.findRequiredView` helpers, so a missing id fails at bind time rather than leaving a null
 * field. Sections and the help view are kept as plain `View`s, the text fields are cast to
 * `TextView` and the opt-in toggle to `CheckBox`.
 */
package com.elrinix.planningcenteronline.people.sendmessages;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment_ViewBinding;

import butterknife.internal.Utils;

public class ComposePeopleTextFragment_ViewBinding extends PlanningCenterOnlineBaseFragment_ViewBinding {
  private ComposePeopleTextFragment target;

  /**
   * Assigns straight into the target's fields, so those fields must not be private. `target` is
   * stored so the binding keeps a reference to the fragment it filled.
   */
  public ComposePeopleTextFragment_ViewBinding(ComposePeopleTextFragment target, View source) {
    super(target, source);

    this.target = target;

    target.recipientWithoutPhoneNumbersSection = Utils.findRequiredView(source, R.id.recipient_without_phone_numbers_section, "field 'recipientWithoutPhoneNumbersSection'");
    target.recipientWithoutPhoneNumbersSummaryInfo = Utils.findRequiredViewAsType(source, R.id.recipient_without_phone_numbers_summary_info, "field 'recipientWithoutPhoneNumbersSummaryInfo'", TextView.class);
    target.recipientSummarySection = Utils.findRequiredView(source, R.id.recipient_summary_section, "field 'recipientSummarySection'");
    target.recipientCountInfo = Utils.findRequiredViewAsType(source, R.id.recipient_count_info, "field 'recipientCountInfo'", TextView.class);
    target.recipientSummaryInfo = Utils.findRequiredViewAsType(source, R.id.recipient_summary_info, "field 'recipientSummaryInfo'", TextView.class);
    target.messageContent = Utils.findRequiredViewAsType(source, R.id.message_content, "field 'messageContent'", TextView.class);
    target.phoneNumberReferenceInfoSection = Utils.findRequiredView(source, R.id.phone_number_reference_info_section, "field 'phoneNumberReferenceInfoSection'");
    target.phoneNumberReferenceInfo = Utils.findRequiredViewAsType(source, R.id.phone_number_reference_info, "field 'phoneNumberReferenceInfo'", TextView.class);
    target.phoneNumberReferenceHelp = Utils.findRequiredView(source, R.id.phone_number_reference_help, "field 'phoneNumberReferenceHelp'");
    target.includePhoneNumberReferenceCheckbox = Utils.findRequiredViewAsType(source, R.id.include_phone_number_reference_checkbox, "field 'includePhoneNumberReferenceCheckbox'", CheckBox.class);
    // The field name differs from the id it is bound to: `loadingRecipientsIndicator` comes from
    // `loading_recipients_section`.
    target.loadingRecipientsIndicator = Utils.findRequiredView(source, R.id.loading_recipients_section, "field 'loadingRecipientsIndicator'");
  }
}
