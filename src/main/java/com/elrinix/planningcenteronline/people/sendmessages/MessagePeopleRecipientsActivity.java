/*
 * Hosts the recipient editor for a message and returns the edited recipients to its caller.
 * `createIntent` packs the organization id, both recipient lists and the message type into extras
 * under the same keys the fragment's arguments use. `onInitialize` unpacks them into a
 * MessagePeopleRecipientsFragment and registers on the scoped bus. When the fragment posts
 * `DoneEditingMessageRecipientsEvent`, the activity finishes with RESULT_OK, the kept recipient
 * ids and the newly added people. Back finishes with RESULT_CANCELED and no data.
 */
package com.elrinix.planningcenteronline.people.sendmessages;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.models.people.Person;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineBaseNonMenuActivity;
import com.elrinix.planningcenteronline.people.sendmessages.events.DoneEditingMessageRecipientsEvent;

import java.util.ArrayList;

import com.squareup.otto.Subscribe;

public class MessagePeopleRecipientsActivity extends PlanningCenterOnlineBaseNonMenuActivity {

  @Override
  protected void onInitialize(Bundle savedInstanceState) {

    organizationId = getIntent().getIntExtra("organization_id", -1);
    ArrayList<Person> recipientsWithPhones = getIntent().getParcelableArrayListExtra("recipients_with_target_info");
    ArrayList<Person> recipientsWithoutPhones = getIntent().getParcelableArrayListExtra("recipients_without_target_info");
    // -1 is the fallback when no type was given; the fragment adds no picked people for a type
    // other than 0 or 1.
    int messageType = getIntent().getIntExtra("message_type", -1);

    setContentView(R.layout.main_no_background_no_side_drawer);
    setActionBarTitle("");

    // The fragment is added only on a fresh start; after recreation the fragment manager restores
    // the existing one, and replacing it again would drop its state.
    if (savedInstanceState == null) {
      MessagePeopleRecipientsFragment fragment = MessagePeopleRecipientsFragment.newInstance(organizationId, recipientsWithPhones, recipientsWithoutPhones, messageType);
      FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
      fragmentTransaction.replace(R.id.main_container, fragment);
      fragmentTransaction.commit();
    }

    // Registration is what lets `onDoneEditingMessageRecipients` receive the fragment's done
    // event.
    getScopedBus().register(this);
  }

  @Override
  public void onBackPressed() {
    // Back never returns partial edits; it always cancels.
    cancelSelection();
  }

  @Subscribe
  public void onDoneEditingMessageRecipients(DoneEditingMessageRecipientsEvent event) {
    finishWithResult(event.recipientPersonIds, event.addedPeople);
  }

  private void finishWithResult(ArrayList<Integer> recipientIds, ArrayList<Person> addedPeople) {
    Intent data = new Intent();
    // The id list is stored through `putExtra`'s Serializable overload, while the people go in as
    // a parcelable list.
    data.putExtra("recipient_ids_result", recipientIds);
    data.putParcelableArrayListExtra("added_people_result", addedPeople);
    setResult(Activity.RESULT_OK, data);
    finish();
  }

  private void cancelSelection() {
    setResult(Activity.RESULT_CANCELED);
    finish();
  }

  /**
   * Builds the launch intent; the extra keys must match the ones `onInitialize` reads.
   */
  public static Intent createIntent(int organizationId, ArrayList<Person> recipientsWithPhones, ArrayList<Person> recipientsWithoutPhones, int messageType, Context context) {
    Intent intent = new Intent(context, MessagePeopleRecipientsActivity.class);
    intent.putExtra("organization_id", organizationId);
    intent.putParcelableArrayListExtra("recipients_with_target_info", recipientsWithPhones);
    intent.putParcelableArrayListExtra("recipients_without_target_info", recipientsWithoutPhones);
    intent.putExtra("message_type", messageType);
    return intent;
  }
}
