/*
 * ButterKnife-style binding for the received messages fragment. The constructor first lets the
 * base binding set its own fields, then finds four views in source by id and stores them on the
 * target fragment. Utils.findRequiredView and findRequiredViewAsType throw if a view is missing.
 */
package com.elrinix.planningcenteronline.people.profile.recentmessages;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment_ViewBinding;

/**
 * Binds the received messages list and its empty state after the base class binds its own fields.
 */
public class ReceivedMessagesFragment_ViewBinding extends PlanningCenterOnlineBaseFragment_ViewBinding {
    private ReceivedMessagesFragment target;

    public ReceivedMessagesFragment_ViewBinding(ReceivedMessagesFragment target, View source) {
        super(target, source);
        this.target = target;
        // findRequiredViewAsType also casts the view to RecyclerView. The quoted text names the
        // field in the error raised when the view is missing or has the wrong type.
        target.messagesRecyclerView = Utils.findRequiredViewAsType(source, R.id.recent_messages_list, "field 'messagesRecyclerView'", RecyclerView.class);
        target.emptyView = Utils.findRequiredView(source, android.R.id.empty, "field 'emptyView'");
        target.emptyImage = Utils.findRequiredView(source, R.id.empty_image, "field 'emptyImage'");
        target.emptyText = Utils.findRequiredViewAsType(source, R.id.empty_text, "field 'emptyText'", TextView.class);
    }
}
