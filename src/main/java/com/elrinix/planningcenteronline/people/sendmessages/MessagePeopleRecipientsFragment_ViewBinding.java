/*
 * Binds the recipients screen's list view onto MessagePeopleRecipientsFragment after the base
 * fragment's views are bound by the superclass. The RecyclerView is looked up by
 * `android.R.id.list` and must be present in the layout.
 */
package com.elrinix.planningcenteronline.people.sendmessages;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment_ViewBinding;

import butterknife.internal.Utils;

public class MessagePeopleRecipientsFragment_ViewBinding extends PlanningCenterOnlineBaseFragment_ViewBinding {
  private MessagePeopleRecipientsFragment target;

  public MessagePeopleRecipientsFragment_ViewBinding(MessagePeopleRecipientsFragment target, View source) {
    super(target, source);

    this.target = target;

    target.peopleRecyclerView = Utils.findRequiredViewAsType(source, android.R.id.list, "field 'peopleRecyclerView'", RecyclerView.class);
  }
}
