/*
 * Fills the fragment's seven bound view fields from its inflated layout, after the base binding
 * has filled the inherited ones. Each lookup uses ButterKnife's required-view helpers, which throw
 * with the quoted field name when the id is missing from the layout or, for the typed lookups, the
 * view has the wrong type.
 */
package com.elrinix.planningcenteronline.plans;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment_ViewBinding;

import butterknife.internal.Utils;

public class ComposeTeamLeaderMessageFragment_ViewBinding extends PlanningCenterOnlineBaseFragment_ViewBinding {

    /**
     * Holds the fragment whose fields this constructor assigns.
     */
    private ComposeTeamLeaderMessageFragment target36;

    public ComposeTeamLeaderMessageFragment_ViewBinding(ComposeTeamLeaderMessageFragment target, View view) {
        super(target, view);
        this.target36 = target;

        target36.recipientSummarySection = Utils.findRequiredView(view, R.id.recipient_summary_section, "field 'recipientSummarySection'");
        target36.recipientAnchorView = Utils.findRequiredView(view, R.id.recipient_anchor_view, "field 'recipientAnchorView'");
        target36.loadingTeamLeadersIndicator = Utils.findRequiredView(view, R.id.loading_team_leaders_indicator, "field 'loadingTeamLeadersIndicator'");
        // The typed lookups cast to TextView or EditText; the untyped ones above and below leave
        // the fields as plain View.
        target36.recipientSummaryInfo = Utils.findRequiredViewAsType(view, R.id.recipient_summary_info, "field 'recipientSummaryInfo'", TextView.class);
        target36.messageSubject = Utils.findRequiredViewAsType(view, R.id.message_subject, "field 'messageSubject'", EditText.class);
        target36.messageBody = Utils.findRequiredViewAsType(view, R.id.message_body, "field 'messageBody'", EditText.class);
        target36.sendingEmailIndicator = Utils.findRequiredView(view, R.id.processing_indicator, "field 'sendingEmailIndicator'");
    }
}
