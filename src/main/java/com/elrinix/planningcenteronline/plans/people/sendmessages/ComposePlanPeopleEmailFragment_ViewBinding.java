/*
 * Fills the compose fragment's six view fields from its inflated layout, after the base class's
 * own binding. Each lookup goes through the library's required-view helpers, which expect every id
 * to be present and, where a class is given, of that type.
 */
package com.elrinix.planningcenteronline.plans.people.sendmessages;

import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment_ViewBinding;

public class ComposePlanPeopleEmailFragment_ViewBinding extends PlanningCenterOnlineBaseFragment_ViewBinding {

    /**
     * Keeps the fragment this binding filled.
     */
    private ComposePlanPeopleEmailFragment fragment;

    public ComposePlanPeopleEmailFragment_ViewBinding(ComposePlanPeopleEmailFragment fragment,View source) {
        super(fragment,source);

        this.fragment = fragment;
        // This field is found without a type check, because it is declared only as a View.
        fragment.recipientSummarySection = Utils.findRequiredView(source,R.id.recipient_summary_section,"field 'recipientSummarySection'");
        fragment.recipientCountInfo = Utils.findRequiredViewAsType(source,R.id.recipient_count_info,"field 'recipientCountInfo'",TextView.class);
        fragment.recipientSummaryInfo = Utils.findRequiredViewAsType(source,R.id.recipient_summary_info,"field 'recipientSummaryInfo'",TextView.class);
        fragment.selectEmailTemplateSection = Utils.findRequiredView(source,R.id.select_email_template_section,"field 'selectEmailTemplateSection'");
        fragment.messageSubject = Utils.findRequiredViewAsType(source,R.id.message_subject,"field 'messageSubject'",EditText.class);
        fragment.messageBody = Utils.findRequiredViewAsType(source,R.id.message_body,"field 'messageBody'",WebView.class);
    }
}
