/*
 * Shows a dialog with four toggle rows for one phone number's text notification kinds and reports
 * the final choices when it closes. Starting values come from the newInstance arguments, or from
 * saved state after recreation, and live in the four boolean fields. A row click flips its field
 * and checkbox together. On dismissal the fragment posts a TextNotificationSettingsUpdatedEvent
 * with the position and the four flags on the scoped bus, so a subscriber can apply them to the
 * item at that position.
 */
package com.elrinix.planningcenteronline.people.profile.contactinfo;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.content.organization.OrganizationDataHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseDialogFragment;
import com.elrinix.planningcenteronline.people.profile.contactinfo.events.TextNotificationSettingsUpdatedEvent;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class TextNotificationSelectionFragment extends PlanningCenterOnlineBaseDialogFragment {

    public static final String TAG = "TextNotificationSelectionFragment";

    /**
     * Each bound view is a row whose layout contains a check_box and a notification_type view,
     * which bindNotificationRows and the click handlers look up from it.
     */
    @BindView(R.id.requests)
    protected View requests;
    @BindView(R.id.replies)
    protected View replies;
    @BindView(R.id.general)
    protected View general;
    @BindView(R.id.reminders)
    protected View reminders;

    protected OrganizationDataHelper organizationDataHelper = OrganizationDataHelperFactory.getInstance().getOrganizationDataHelper();

    /**
     * The caller's item position, read only from the arguments and returned unchanged in the
     * event.
     */
    private int position;
    private boolean requestsEnabled;
    private boolean repliesEnabled;
    private boolean generalEnabled;
    private boolean remindersEnabled;


    /**
     * These bundle keys must match the ones read in onCreate and written in onSaveInstanceState.
     */
    static TextNotificationSelectionFragment newInstance(int position,
                                                         boolean schedulingRequestsEnabled,
                                                         boolean schedulingRepliesEnabled,
                                                         boolean generalEmailsEnabled,
                                                         boolean remindersEnabled) {
        TextNotificationSelectionFragment textNotificationSelectionFragment = new TextNotificationSelectionFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putBoolean("scheduling_requests_enabled", schedulingRequestsEnabled);
        args.putBoolean("scheduling_replies_enables", schedulingRepliesEnabled);
        args.putBoolean("general_emails_enabled", generalEmailsEnabled);
        args.putBoolean("reminders_enabled", remindersEnabled);
        textNotificationSelectionFragment.setArguments(args);
        return textNotificationSelectionFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // onCreate has already run when the dialog is created, so the flags are set before
        // bindNotificationRows copies them to the checkboxes; ButterKnife.bind must come first or
        // the row fields are still null.
        View rootView = getActivity().getLayoutInflater().inflate(R.layout.text_notification_settings, null);
        ButterKnife.bind(this, rootView);
        bindNotificationRows();
        setupClickListeners();
        return new MaterialAlertDialogBuilder(getActivity())
                .setTitle("Select Notifications")
                .setView(rootView)
                .setPositiveButton(R.string.message_plan_people_selection_positive_label, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                            // no op - this is just to show the positive button
                    }
                })
                .create();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        position = getArguments().getInt("position");
        // Saved state wins over the arguments, so toggles survive recreation: after the user
        // unchecks Replies and rotates, Replies stays unchecked instead of returning to its
        // original value.
        Bundle state = savedInstanceState != null ? savedInstanceState : getArguments();
        requestsEnabled = state.getBoolean("scheduling_requests_enabled");
        repliesEnabled = state.getBoolean("scheduling_replies_enables");
        generalEnabled = state.getBoolean("general_emails_enabled");
        remindersEnabled = state.getBoolean("reminders_enabled");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("scheduling_requests_enabled", requestsEnabled);
        outState.putBoolean("scheduling_replies_enables", repliesEnabled);
        outState.putBoolean("general_emails_enabled", generalEnabled);
        outState.putBoolean("reminders_enabled", remindersEnabled);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // This is posted from onDismiss, so closing by back press or tapping outside also reports
        // the current values, not only the positive button.
        getScopedBus().post(new TextNotificationSettingsUpdatedEvent(position, requestsEnabled, repliesEnabled, generalEnabled, remindersEnabled));
    }


    /**
     * The field is the source of truth: each click flips it and then pushes it to that row's
     * checkbox.
     */
    private void setupClickListeners() {
        requests.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestsEnabled = !requestsEnabled;
                ((CheckBox) requests.findViewById(R.id.check_box)).setChecked(requestsEnabled);
            }
        });
        replies.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                repliesEnabled = !repliesEnabled;
                ((CheckBox) replies.findViewById(R.id.check_box)).setChecked(repliesEnabled);
            }
        });

        general.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                generalEnabled = !generalEnabled;
                ((CheckBox) general.findViewById(R.id.check_box)).setChecked(generalEnabled);
            }
        });

        reminders.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                remindersEnabled = !remindersEnabled;
                ((CheckBox) reminders.findViewById(R.id.check_box)).setChecked(remindersEnabled);
            }
        });
    }

    /**
     * Sets each row's checkbox from its field and its label from a string resource; the four rows
     * share one layout and differ only by these labels.
     */
    private void bindNotificationRows() {
        ((CheckBox) requests.findViewById(R.id.check_box)).setChecked(requestsEnabled);
        ((TextView) requests.findViewById(R.id.notification_type)).setText(getString(R.string.person_contact_info_scheduling_emails_label));

        ((CheckBox) replies.findViewById(R.id.check_box)).setChecked(repliesEnabled);
        ((TextView) replies.findViewById(R.id.notification_type)).setText(getString(R.string.person_contact_info_scheduling_replies_label));

        ((CheckBox) general.findViewById(R.id.check_box)).setChecked(generalEnabled);
        ((TextView) general.findViewById(R.id.notification_type)).setText(getString(R.string.person_contact_info_general_emails_label));

        ((CheckBox) reminders.findViewById(R.id.check_box)).setChecked(remindersEnabled);
        ((TextView) reminders.findViewById(R.id.notification_type)).setText(getString(R.string.person_contact_info_reminders_label));
    }
}
