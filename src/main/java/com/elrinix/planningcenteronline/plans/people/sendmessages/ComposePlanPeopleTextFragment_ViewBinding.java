/*
 * Assigns each of the compose fragment's view fields from the inflated layout by resource id,
 * after the base class's bindings run through super. Every lookup is required, so a layout without
 * one of these ids fails at bind time with a message naming the field.
 */
package com.elrinix.planningcenteronline.plans.people.sendmessages;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment_ViewBinding;

public class ComposePlanPeopleTextFragment_ViewBinding extends PlanningCenterOnlineBaseFragment_ViewBinding {
  /**
   * Holds the fragment whose fields this binding filled.
   */
  private ComposePlanPeopleTextFragment target;

  public ComposePlanPeopleTextFragment_ViewBinding(ComposePlanPeopleTextFragment target,
      View source) {
    super(target, source);

    this.target = target;

    // Plain View fields use findRequiredView. TextView and CheckBox fields use
    // findRequiredViewAsType, which also casts the found view to the given class and names the
    // field if that fails.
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
    target.processingIndicator = Utils.findRequiredView(source, R.id.processing_indicator, "field 'processingIndicator'");
  }
}
