/*
 * Binds the compose fragment's annotated view fields. The constructor first lets the base class
 * bind its own views. It then looks up each id in the inflated view and assigns the result to the
 * matching field, cast to TextView, EditText or WebView where the field requires it. A missing
 * view makes the lookup fail with a message naming the field, so layout ids must stay in step with
 * the @BindView annotations.
 */
package com.elrinix.planningcenteronline.people.sendmessages;

import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment_ViewBinding;

public class ComposePeopleEmailFragment_ViewBinding extends PlanningCenterOnlineBaseFragment_ViewBinding {
  private ComposePeopleEmailFragment target;

  public ComposePeopleEmailFragment_ViewBinding(ComposePeopleEmailFragment target, View source) {
    super(target, source);

    this.target = target;

    target.recipientSummarySection = Utils.findRequiredView(source, R.id.recipient_summary_section, "field 'recipientSummarySection'");
    target.loadingRecipientsIndicator = Utils.findRequiredView(source, R.id.loading_recipients_indicator, "field 'loadingRecipientsIndicator'");
    target.recipientCountInfo = Utils.findRequiredViewAsType(source, R.id.recipient_count_info, "field 'recipientCountInfo'", TextView.class);
    target.recipientSummaryInfo = Utils.findRequiredViewAsType(source, R.id.recipient_summary_info, "field 'recipientSummaryInfo'", TextView.class);
    target.selectEmailTemplateSection = Utils.findRequiredView(source, R.id.select_email_template_section, "field 'selectEmailTemplateSection'");
    target.messageSubject = Utils.findRequiredViewAsType(source, R.id.message_subject, "field 'messageSubject'", EditText.class);
    target.messageBody = Utils.findRequiredViewAsType(source, R.id.message_body, "field 'messageBody'", WebView.class);
    target.sendingEmailIndicator = Utils.findRequiredView(source, R.id.processing_indicator, "field 'sendingEmailIndicator'");
  }
}
