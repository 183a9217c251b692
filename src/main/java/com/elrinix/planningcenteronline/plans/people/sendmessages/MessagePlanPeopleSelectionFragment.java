/*
 * Shows a dialog listing the people who have the needed contact detail, each row with a checkbox
 * that toggles that person's excluded flag. On dismiss, the excluded flags are copied into the
 * excluded-ID list from the arguments, and that list is posted on the scoped bus as an email or a
 * text done event, chosen by messageType (0 email, 1 text). When allowAddPerson is set, a neutral
 * button opens the add-recipient activity with the IDs of everyone already listed. A returned
 * person joins the list if they have the needed contact detail; otherwise a warning dialog is
 * queued and shown on the next onResume.
 */
package com.elrinix.planningcenteronline.plans.people.sendmessages;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.content.organization.OrganizationDataHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;
import com.elrinix.pco.models.people.Person;
import com.elrinix.planningcenteronline.analytics.AnalyticsManager;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineAlertDialogFragment;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseDialogFragment;
import com.elrinix.planningcenteronline.messaging.AddMessageRecipientActivity;
import com.elrinix.planningcenteronline.messaging.MessagingUtils;
import com.elrinix.planningcenteronline.plans.people.events.EmailPeopleSelectionDoneEvent;
import com.elrinix.planningcenteronline.plans.people.events.TextPeopleSelectionDoneEvent;

import androidx.activity.result.contract.ActivityResultContracts;

import java.util.ArrayList;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class MessagePlanPeopleSelectionFragment extends PlanningCenterOnlineBaseDialogFragment
        implements AdapterView.OnItemClickListener {

    public static final String TAG = "MessagePlanPeopleSelectionFragment";

    /**
     * This list is also the adapter's backing list, so adding to it and calling
     * notifyDataSetChanged shows the new row.
     */
    private ArrayList<Person> peopleWithMessageTargetInfo;
    private ArrayList<Person> peopleWithoutMessageTargetInfo;
    /**
     * IDs of excluded people; it is changed in place in onDismiss and then sent in the done event.
     */
    private ArrayList<Integer> excludedPeople;
    private boolean allowAddPerson;
    /**
     * 0 means email and 1 means text; any other value adds no recipient and posts no event.
     */
    private int messageType;

    /**
     * Set by the add-recipient result and cleared in onResume when the matching alert is shown, so
     * each alert appears once.
     */
    private boolean showNoMobilePhoneNumberAlert = false;
    private boolean showNoEmailAddressAlert = false;

    private MessagePlanPeopleSelectionListAdapter adapter;

    @BindView(android.R.id.list)
    protected ListView peopleListView;

    protected OrganizationDataHelper organizationDataHelper = OrganizationDataHelperFactory.getInstance().getOrganizationDataHelper();

    private final ActivityResultLauncher<Intent> addRecipientLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::onAddRecipientResult
            );

    static MessagePlanPeopleSelectionFragment newInstance(
            ArrayList<Person> peopleWith, ArrayList<Person> peopleWithout, ArrayList<Integer> excludedPeople, boolean allowAdd,
            int messageType
    ) {
        MessagePlanPeopleSelectionFragment f = new MessagePlanPeopleSelectionFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("people_with_message_target_info", peopleWith);
        args.putParcelableArrayList("people_without_message_target_info", peopleWithout);
        args.putIntegerArrayList("excluded_people", excludedPeople);
        args.putBoolean("allow_add_person", allowAdd);
        args.putInt("message_type", messageType);
        f.setArguments(args);
        return f;
    }

    private void onCancelButtonClick(View v) {
        dismiss();
    }

    private void onAddPersonButtonClick(View v) {
        launchAddRecipient();
    }

    /**
     * Both lists are sent so the picker knows who is already included, whether or not they have
     * contact info.
     */
    private void launchAddRecipient() {
        ArrayList<Integer> peopleIds = new ArrayList<Integer>();
        for (Person person : peopleWithMessageTargetInfo) {
            peopleIds.add(person.getId());
        }
        for (Person person : peopleWithoutMessageTargetInfo) {
            peopleIds.add(person.getId());
        }
        boolean isForMessaging = true;
        // The refresh preference is read before it is cleared, so this launch gets the stored
        // value and later launches get false until something sets it again.
        boolean refreshPeople = MessagingUtils.isRefreshPeopleForAddRecipient(getActivity());
        if (MessagingUtils.isRefreshPeopleForAddRecipient(getActivity())) {
            MessagingUtils.setRefreshPeopleForAddRecipient(getActivity(), false);
        }
        Intent intent = AddMessageRecipientActivity.createIntent(
                getActivity(),
                organizationDataHelper.getCurrentOrganizationId(getActivity()),
                peopleIds,
                isForMessaging,
                refreshPeople
        );
        addRecipientLauncher.launch(intent);
    }

    private void onAddRecipientResult(ActivityResult activityResult) {
        // -1 is the value of Activity.RESULT_OK; a cancelled picker changes nothing.
        if (activityResult.getResultCode() == -1) {
            Intent data = activityResult.getData();
            Person newRecipient = data.getParcelableExtra("person");
            if (newRecipient != null) {
                switch(messageType) {
                    // email
                    case 0:
                        // For email, a person with no address joins neither list; only the alert
                        // flag is set.
                        if (newRecipient.hasEmailAddress()) {
                            peopleWithMessageTargetInfo.add(newRecipient);
                            Person.sortPeopleByName(peopleWithMessageTargetInfo);
                        } else {
                            showNoEmailAddressAlert = true;
                        }
                        break;
                    // text
                    case 1:
                        // For text, a person with no mobile number still goes into the
                        // without-number list, re-sorted by name, so later launches of the picker
                        // pass their ID too.
                        if (newRecipient.hasMobilePhoneNumber()) {
                            peopleWithMessageTargetInfo.add(newRecipient);
                            Person.sortPeopleByName(peopleWithMessageTargetInfo);
                        } else {
                            peopleWithoutMessageTargetInfo.add(newRecipient);
                            Person.sortPeopleByName(peopleWithoutMessageTargetInfo);
                            showNoMobilePhoneNumberAlert = true;
                        }
                        break;
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    private static void onPositiveClick(DialogInterface dialog, int which) {}

    private static void onNeutralClick(DialogInterface dialog, int which) {}

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = getActivity().getLayoutInflater().inflate(R.layout.message_plan_people_selection, null);
        ButterKnife.bind(this, v);
        // The resource IDs are 0 because the adapter's getView inflates its own row layout.
        adapter = new MessagePlanPeopleSelectionListAdapter(getActivity(), 0, 0, peopleWithMessageTargetInfo);
        peopleListView.setAdapter(adapter);
        peopleListView.setOnItemClickListener(this);

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity())
                .setTitle("People")
                .setView(v)
                .setPositiveButton(R.string.message_plan_people_selection_positive_label,
                        (dialog, which) -> onPositiveClick(dialog, which)
        );
        // The neutral button exists only when adding people is allowed.
        if (allowAddPerson) {
            builder.setNeutralButton(
                    R.string.message_plan_people_selection_neutral_label,
                    (dialog, which) -> onNeutralClick(dialog, which)
            );
        }
        return builder.create();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        peopleWithMessageTargetInfo = getArguments().getParcelableArrayList("people_with_message_target_info");
        peopleWithoutMessageTargetInfo = getArguments().getParcelableArrayList("people_without_message_target_info");
        excludedPeople = getArguments().getIntegerArrayList("excluded_people");
        allowAddPerson = getArguments().getBoolean("allow_add_person");
        messageType = getArguments().getInt("message_type");
    }

    /**
     * Sync runs over people with message target info only. With excludedPeople [5], a now-included
     * person 5 is removed and a newly excluded person 8 is added, giving [8]. The contains check
     * prevents duplicate IDs.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        for (Person person : peopleWithMessageTargetInfo) {
            if (person.isExcluded()) {
                if (! excludedPeople.contains(Integer.valueOf(person.getId()))) {
                    excludedPeople.add(person.getId());
                }
            } else {
                // Integer.valueOf makes this remove(Object), which removes the ID; remove(int)
                // would treat the ID as a list index.
                excludedPeople.remove(Integer.valueOf(person.getId()));
            }
        }
        switch (messageType) {
            // email
            case 0:
                getScopedBus().post(new EmailPeopleSelectionDoneEvent(excludedPeople));
                break;
            // text
            case 1:
                getScopedBus().post(new TextPeopleSelectionDoneEvent(excludedPeople));
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter returns the same Person object held in the list, so toggling it here is what
        // onDismiss later reads.
        Person person = adapter.getItem(position);
        person.setExcluded(!person.isExcluded());
        adapter.notifyDataSetChanged();
        AnalyticsManager.getInstance().trackEventWithAttributes(getActivity(), "Compose Team Email People With Emails Changed");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Replacing the button click listeners here overrides AlertDialog's default handling,
        // which would dismiss the dialog on every click. The positive button then dismisses
        // explicitly, and the neutral button opens the picker while the dialog stays open.
        AlertDialog alertDialog = (AlertDialog) getDialog();
        if (alertDialog != null) {
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
                    (view) -> onCancelButtonClick(view)
            );
            alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(
                    (view) -> onAddPersonButtonClick(view)
            );
        }

        // The flags are set in the activity-result callback, and the alert is shown here when the
        // fragment resumes after it.
        if (showNoMobilePhoneNumberAlert) {
            showNoMobilePhoneNumberAlert = false;
            PlanningCenterOnlineAlertDialogFragment.newInstance(
                    R.string.message_add_recipient_no_mobile_phone_number_alert_title,
                    R.string.message_add_recipient_no_mobile_phone_number_alert_message
            ).show(getChildFragmentManager(), PlanningCenterOnlineAlertDialogFragment.TAG);
        }

        if (showNoEmailAddressAlert) {
            showNoEmailAddressAlert = false;
            PlanningCenterOnlineAlertDialogFragment.newInstance(
                    R.string.message_add_recipient_no_email_address_alert_title,
                    R.string.message_add_recipient_no_email_address_alert_message
            ).show(getChildFragmentManager(), PlanningCenterOnlineAlertDialogFragment.TAG);
        }
    }
}
