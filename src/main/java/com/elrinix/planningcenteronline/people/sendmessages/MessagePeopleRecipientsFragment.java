/*
 * Lets the user review, add and remove the recipients of an email or text before sending. The
 * recipients arrive in the arguments as two lists, people who can receive this message type and
 * people who cannot, and the first list is shown in a RecyclerView through `recipients`. Adding
 * goes through a picker activity whose result is checked against the message type, and a missing
 * email or mobile number is reported by an alert deferred to `onResume`. People added here are
 * tracked by id in `addedPeople`, saved across recreation, and posted with the kept ids in
 * `DoneEditingMessageRecipientsEvent` when the user taps done.
 */
package com.elrinix.planningcenteronline.people.sendmessages;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.people.PeopleApi;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.elrinix.pco.models.people.Person;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineAlertDialogFragment;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment;
import com.elrinix.planningcenteronline.messaging.AddMessageRecipientActivity;
import com.elrinix.planningcenteronline.people.sendmessages.events.DoneEditingMessageRecipientsEvent;
import com.elrinix.planningcenteronline.views.DefaultRecyclerViewItemDecorator;
import com.elrinix.planningcenteronline.views.RecyclerViewUILPauseOnScrollListener;

import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.nostra13.universalimageloader.core.ImageLoader;

public class MessagePeopleRecipientsFragment extends PlanningCenterOnlineBaseFragment {

  // data
  private int organizationId;
  /**
   * 0 means email and 1 means text in `onRecipientPicked`; picked people are ignored for any other
   * value.
   */
  private int messageType;
  /**
   * Reachable recipients; this list is changed in place by add and remove, drives the list
   * display, is capped at 300 for new additions and supplies the ids returned on done.
   */
  private ArrayList<Person> recipientsWithTargetInfo;
  /**
   * Text recipients without a mobile number; they are not displayed and only feed the picker's
   * list of current ids.
   */
  private ArrayList<Person> recipientsWithoutTargetInfo;

  /**
   * Rows the adapter was built with; `updateRecipientList` replaces its contents as a whole.
   */
  private final List<Person> recipients = new ArrayList<>();
  /**
   * People picked during this screen, keyed by id so picking the same person twice keeps one
   * entry.
   */
  private final Map<Integer, Person> addedPeople = new HashMap<>();

  /**
   * Set from the picker result and cleared in `onResume` when the matching alert is shown.
   */
  private boolean pendingMobilePhoneAlert = false;
  private boolean pendingEmailAlert = false;

  private MessagePeopleRecipientsRecyclerAdapter adapter;

  protected PeopleDataHelper peopleDataHelper = PeopleDataHelperFactory.getInstance().getPeopleDataHelper();
  protected PeopleApi peopleApi = ApiFactory.getInstance().getPeopleApi();

  // views
  @BindView(android.R.id.list)
  protected RecyclerView peopleRecyclerView;

  // listener
  private final View.OnClickListener removeRecipientListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // The clicked view's tag must hold the person id as an Integer; only the first person with
      // that id is removed before the list is redrawn.
      Integer recipientId = (Integer) v.getTag();
      for (Iterator<Person> iterator = recipientsWithTargetInfo.iterator(); iterator.hasNext(); ) {
        Person person = iterator.next();
        if (person.getId() == recipientId.intValue()) {
          iterator.remove();
          break;
        }
      }
      updateRecipientList(recipientsWithTargetInfo);
      // Dropping the id here keeps a person who was added and then removed from being reported as
      // added on done.
      if (addedPeople.containsKey(recipientId)) {
        addedPeople.remove(recipientId);
      }
    }
  };

  public MessagePeopleRecipientsFragment() {
  }

  static MessagePeopleRecipientsFragment newInstance(int organizationId, ArrayList<Person> recipientsWithTargetInfo, ArrayList<Person> recipientsWithoutTargetInfo, int messageType) {
    MessagePeopleRecipientsFragment fragment = new MessagePeopleRecipientsFragment();
    Bundle args = new Bundle();
    args.putInt("organization_id", organizationId);
    args.putParcelableArrayList("recipients_with_target_info", recipientsWithTargetInfo);
    args.putParcelableArrayList("recipients_without_target_info", recipientsWithoutTargetInfo);
    args.putInt("message_type", messageType);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The lists taken from the arguments are the ones later mutated by add and remove.
    organizationId = getArguments().getInt("organization_id");
    recipientsWithTargetInfo = getArguments().getParcelableArrayList("recipients_with_target_info");
    recipientsWithoutTargetInfo = getArguments().getParcelableArrayList("recipients_without_target_info");
    messageType = getArguments().getInt("message_type");
    // Needed for the add and done menu items to appear.
    setHasOptionsMenu(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = getActivity().getLayoutInflater().inflate(R.layout.message_people_recipients, null);
    ButterKnife.bind(this, view);
    return view;
  }

  @Override
  public void onResume() {
    super.onResume();
    // The action bar controller may be absent, so the title is set only when it exists.
    if (actionBarController != null) {
      actionBarController.setTitle("Selected People");
    }
    // The flags are set in the picker callback and acted on here, so each alert is shown at most
    // once per pick.
    if (pendingMobilePhoneAlert) {
      pendingMobilePhoneAlert = false;
      PlanningCenterOnlineAlertDialogFragment dialog =
          PlanningCenterOnlineAlertDialogFragment.newInstance(R.string.message_add_recipient_no_mobile_phone_number_alert_title,
              R.string.message_add_recipient_no_mobile_phone_number_alert_message);
      dialog.show(getChildFragmentManager(), PlanningCenterOnlineAlertDialogFragment.TAG);
    }
    if (pendingEmailAlert) {
      pendingEmailAlert = false;
      PlanningCenterOnlineAlertDialogFragment dialog =
          PlanningCenterOnlineAlertDialogFragment.newInstance(R.string.message_add_recipient_no_email_address_alert_title,
              R.string.message_add_recipient_no_email_address_alert_message);
      dialog.show(getChildFragmentManager(), PlanningCenterOnlineAlertDialogFragment.TAG);
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Only the added people are saved, and nothing is written when there are none; `onViewCreated`
    // reads them back.
    if (addedPeople.size() > 0) {
      outState.putParcelableArrayList("saved_added_people", new ArrayList<Person>(addedPeople.values()));
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Restores added people by id before the list is built, so done still reports people added
    // before recreation.
    if (savedInstanceState != null) {
      ArrayList<Person> savedAddedPeople = savedInstanceState.getParcelableArrayList("saved_added_people");
      if (savedAddedPeople != null && savedAddedPeople.size() > 0) {
        for (Person person : savedAddedPeople) {
          addedPeople.put(person.getId(), person);
        }
      }
    }
    adapter = new MessagePeopleRecipientsRecyclerAdapter(recipients, removeRecipientListener);
    RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
    peopleRecyclerView.setLayoutManager(layoutManager);
    peopleRecyclerView.addItemDecoration(new DefaultRecyclerViewItemDecorator(getActivity()));
    peopleRecyclerView.setAdapter(adapter);
    // Clearing first keeps a single pause-on-scroll listener even if the view is created again.
    peopleRecyclerView.clearOnScrollListeners();
    ImageLoader imageLoader = ImageLoader.getInstance();
    RecyclerViewUILPauseOnScrollListener recyclerViewUILPauseOnScrollListener = new RecyclerViewUILPauseOnScrollListener(imageLoader, true);
    peopleRecyclerView.addOnScrollListener(recyclerViewUILPauseOnScrollListener);

    // First fill of the list from the argument list; the diff starts from an empty `recipients`.
    updateRecipientList(recipientsWithTargetInfo);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(R.menu.message_people_recipients, menu);
  }

  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    super.onPrepareOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.add_person:
        launchAddRecipient();
        return true;
      case R.id.done:
        finishEditing();
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  private void launchAddRecipient() {
    // The cap counts only reachable recipients: with 300 already listed the picker is not opened
    // and an alert is shown instead, while 299 still allows one more.
    if (recipientsWithTargetInfo.size() >= 300) {
      showTooManyRecipientsAlert();
    } else {
      // Ids from both lists are passed to the picker so it knows everyone already chosen,
      // including people without target info.
      ArrayList<Integer> currentRecipientIds = new ArrayList<>();
      for (Person recipient : recipientsWithTargetInfo) {
        currentRecipientIds.add(recipient.getId());
      }
      for (Person recipient : recipientsWithoutTargetInfo) {
        currentRecipientIds.add(recipient.getId());
      }
      Intent intent = AddMessageRecipientActivity.createIntent(getActivity(), organizationId, currentRecipientIds, true, false);
      recipientPickerLauncher.launch(intent);
    }

  }

  private void showTooManyRecipientsAlert() {
    PlanningCenterOnlineAlertDialogFragment dialog =
        PlanningCenterOnlineAlertDialogFragment.newInstance(R.string.person_email_too_many_recipients_alert_title,
            R.string.person_email_too_many_recipients_alert_message);
    dialog.show(getChildFragmentManager(), PlanningCenterOnlineAlertDialogFragment.TAG);
  }

  private void finishEditing() {
    // Added people are sent as they are, so for text this can include people without a mobile
    // number, whose ids are not in `recipientIds`.
    ArrayList<Person> addedPeopleList = new ArrayList<>(addedPeople.values());
    ArrayList<Integer> recipientIds = new ArrayList<>();
    for (Person person : recipientsWithTargetInfo) {
      recipientIds.add(person.getId());
    }
    // The hosting activity turns this event into its result and finishes.
    getScopedBus().post(new DoneEditingMessageRecipientsEvent(recipientIds, addedPeopleList));
  }

  /**
   * Registered in a field initializer so registration happens before the fragment is started, as
   * `registerForActivityResult` requires.
   */
  private final ActivityResultLauncher<Intent> recipientPickerLauncher =
      registerForActivityResult(new StartActivityForResult(), this::onRecipientPicked);

  private void onRecipientPicked(ActivityResult result) {
    // Only an OK result with a non-null "person" extra changes anything; cancelled picks are
    // ignored.
    if (result.getResultCode() == Activity.RESULT_OK) {
      Person person = result.getData().getParcelableExtra("person");
      if (person != null) {
        switch (messageType) {
          // email
          case 0:
            // For email, a person without an address is neither listed nor tracked as added; only
            // the alert flag is set.
            if (person.hasEmailAddress()) {
              addRecipient(person);
              if (!addedPeople.containsKey(person.getId())) {
                addedPeople.put(person.getId(), person);
              }
            } else {
              pendingEmailAlert = true;
            }
            break;
          // text
          case 1:
            // For text, the person is always tracked as added, but is listed only with a mobile
            // number; otherwise they go to the unreachable list and the alert flag is set.
            if (person.hasMobilePhoneNumber()) {
              addRecipient(person);
            } else {
              addRecipientWithoutPhone(person);
              pendingMobilePhoneAlert = true;
            }
            if (!addedPeople.containsKey(person.getId())) {
              addedPeople.put(person.getId(), person);
            }
            break;
        }
      }
    }
  }

  private void addRecipient(Person person) {
    // The list is sorted by name after each addition so the diffed rows stay in name order.
    recipientsWithTargetInfo.add(person);
    Person.sortPeopleByName(recipientsWithTargetInfo);
    updateRecipientList(recipientsWithTargetInfo);
  }

  private void addRecipientWithoutPhone(Person person) {
    // No list refresh is needed because this list is never displayed.
    recipientsWithoutTargetInfo.add(person);
    Person.sortPeopleByName(recipientsWithoutTargetInfo);
  }

  private void updateRecipientList(List<Person> newValues) {
    // The diff is computed and dispatched before `recipients` is overwritten, since the adapter
    // was given `recipients` and reordering these steps could change what the diff compares
    // against; a null argument just empties the rows.
    if (newValues != null) {
      adapter.calculateDiff(newValues).dispatchUpdatesTo(adapter);
    }
    recipients.clear();
    if (newValues != null) {
      recipients.addAll(newValues);
    }
  }

}
