/*
 * Looks up the message activity's web view and loading indicator in the source view and assigns
 * them to its fields. Required lookups fail when either id is absent from the layout.
 */
package com.elrinix.planningcenteronline.people.profile.recentmessages;

import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elrinix.PlanningCenter.R;

public class MessageContentActivity_ViewBinding implements Unbinder {
    private MessageContentActivity target;

    public MessageContentActivity_ViewBinding(MessageContentActivity target,
                                              View source) {
        this.target = target;

        target.messageContent = Utils
                .findRequiredViewAsType(source, R.id.message_content, "field 'messageContent'", WebView.class);
        target.loadingIndicator = Utils
                .findRequiredView(source, R.id.loading_indicator, "field 'loadingIndicator'");
    }

    @Override
    public void unbind() {
        // Only the activity reference is cleared; the assigned view fields are left in place.
        target = null;
    }
}
