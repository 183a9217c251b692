/*
 * Lets the user write an email to the team leaders loaded for one person and send it through the
 * view model. onCreate reads the person id, registers with the scoped bus and observes four
 * view-model streams: the leader list, a loading flag, a sending flag and the send result. Each
 * TeamLeaderSelectedEvent from the selection popup flips one leader's excluded flag, then rebuilds
 * the recipient id list and the summary text together. Sending runs from the send menu item
 * through validation and a confirmation dialog; the ConfirmSendPeopleEmailEvent that follows
 * triggers the real send, and a successful result shows a toast and finishes the activity with
 * RESULT_OK.
 */
package com.elrinix.planningcenteronline.plans;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.models.people.Person;
import com.elrinix.planningcenteronline.animation.PCOAnimationUtils;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineAlertDialogFragment;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment;
import com.elrinix.planningcenteronline.people.sendmessages.ConfirmSendPeopleEmailDialogFragment;
import com.elrinix.planningcenteronline.people.sendmessages.events.ConfirmSendPeopleEmailEvent;
import com.elrinix.planningcenteronline.plans.events.TeamLeaderSelectedEvent;

import java.util.ArrayList;
import java.util.List;

import com.nostra13.universalimageloader.core.ImageLoader;

import com.squareup.otto.Subscribe;

public class ComposeTeamLeaderMessageFragment extends PlanningCenterOnlineBaseFragment {

    @BindView(R.id.recipient_summary_section)
    protected View recipientSummarySection;

    @BindView(R.id.recipient_anchor_view)
    protected View recipientAnchorView;

    @BindView(R.id.loading_team_leaders_indicator)
    protected View loadingTeamLeadersIndicator;

    @BindView(R.id.recipient_summary_info)
    protected TextView recipientSummaryInfo;

    @BindView(R.id.message_subject)
    protected EditText messageSubject;

    @BindView(R.id.message_body)
    protected EditText messageBody;

    @BindView(R.id.processing_indicator)
    protected View sendingEmailIndicator;

    /**
     * Person whose team leaders are loaded; read from the "person_id" argument set by newInstance.
     */
    private int personId;
    private ComposeTeamLeaderMessageViewModel viewModel;

    /**
     * The fragment's own list of leaders; each leader's excluded flag is changed in place by
     * toggleRecipientExclusion.
     */
    private List<Person> teamLeaders = new ArrayList<>();

    /**
     * Ids of every leader not excluded, rebuilt only by updateRecipientSummary; the send call and
     * the sent count in the success toast both read it.
     */
    private ArrayList<Integer> selectedPersonIds = new ArrayList<>();

    /**
     * True from the moment a send starts until the view model reports sending false;
     * sendEmailIfIdle checks it so a second confirmation does not send twice.
     */
    private boolean sendingEmail = false;
    private boolean loadingTeamLeaders = false;


    private ImageLoader imageLoader = ImageLoader.getInstance();

    private ComposeTeamLeaderMessageTeamLeaderSelectionPopup teamLeaderSelectionPopup;


    /**
     * The id travels in the arguments bundle, so onCreate can read it again when the fragment is
     * recreated.
     */
    public static ComposeTeamLeaderMessageFragment newInstance(int personId) {
        ComposeTeamLeaderMessageFragment composeEmailFragment = new ComposeTeamLeaderMessageFragment();
        Bundle args = new Bundle();
        args.putInt("person_id", personId);
        composeEmailFragment.setArguments(args);
        return composeEmailFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        personId = args.getInt("person_id");

        setHasOptionsMenu(true);
        // Registration lets the two @Subscribe methods below receive the team leader selection
        // event and the send confirmation event.
        getScopedBus().register(this);

        viewModel = new ViewModelProvider(this).get(ComposeTeamLeaderMessageViewModel.class);

        // The observers use the fragment as lifecycle owner, so values arrive only once it is
        // started, which is after onCreateView has bound the views that setTeamLeaders and
        // updateRecipientSummary write to.
        viewModel.loadTeamLeaders(personId).observe(this, new Observer<List<Person>>() {
            @Override
            public void onChanged(List<Person> personList) {
                setTeamLeaders(personList);
            }
        });

        viewModel.getLoadingTeamLeaders().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean loading) {
                // A null value counts as not loading.
                setLoadingTeamLeaders(loading != null && loading);
            }
        });

        viewModel.getSendingEmail().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean sending) {
                // A null value counts as not sending, which clears the sendingEmail guard.
                setSendingEmailIndicator(sending != null ? sending : false);
            }
        });

        viewModel.getSendResult().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer sendResult) {
                showSendResult(sendResult);
            }
        });

        // Created once per fragment; it keeps its own copy of the leaders and gets a fresh copy
        // after each change.
        teamLeaderSelectionPopup = new ComposeTeamLeaderMessageTeamLeaderSelectionPopup();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.compose_email, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            // Send only validates and asks for confirmation; the email goes out after
            // ConfirmSendPeopleEmailEvent arrives.
            case R.id.send:
                attemptSend();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.compose_team_leader_email,
                container, false);

        ButterKnife.bind(this, view);


        // Applies the current loadingTeamLeaders value to the newly bound views, because
        // setLoadingTeamLeaders only updates them when the value changes.
        updateLoadingIndicator();

        recipientSummarySection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup is rebuilt on every click and anchored to recipientAnchorView rather
                // than to the clicked section.
                teamLeaderSelectionPopup.show(recipientAnchorView, getActivity(), imageLoader);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (actionBarController != null) {
            actionBarController.setTitleResource(R.string.compose_message_team_leader_title);
        }
    }


    @Subscribe
    public void onTeamLeaderSelected(final TeamLeaderSelectedEvent event) {
        toggleRecipientExclusion(event.teamLeader);
    }

    /**
     * Matches leaders by id rather than by object, so a Person from the event that is a different
     * instance still toggles the right entry. For example, with A (id 1) and B (id 2) both
     * included, toggling B leaves summary "A" and selectedPersonIds [1].
     */
    private void toggleRecipientExclusion(Person toggledTeamLeader) {
        for(Person teamLeader : teamLeaders) {
            if(teamLeader.getId() == toggledTeamLeader.getId()) {
                teamLeader.setExcluded(!teamLeader.isExcluded());
            }
        }
        // Pushes the changed flags back to the popup so an open popup redraws its indicators.
        teamLeaderSelectionPopup.setTeamLeaders(teamLeaders);
        updateRecipientSummary();

    }


    @Subscribe
    public void onConfirmSendPeopleEmail(final ConfirmSendPeopleEmailEvent event) {
        sendEmailIfIdle();
    }

    private void sendEmailIfIdle() {
        if(!sendingEmail) {
            sendEmail();
        }
    }

    private void sendEmail() {
        // The guard is set here rather than waiting for the view model's sending LiveData, so a
        // confirmation that arrives before that update is ignored.
        setSendingEmailIndicator(true);
        // Uses the ids as last rebuilt by updateRecipientSummary and the field text as it is at
        // this moment.
        viewModel.sendEmail(
                selectedPersonIds,
                messageSubject.getText().toString(),
                messageBody.getText().toString()
        );
    }

    private void setSendingEmailIndicator(boolean active) {
        sendingEmail = active;
        if(active) {
            PCOAnimationUtils.showLoading(sendingEmailIndicator);
        } else {
            PCOAnimationUtils.hideLoading(sendingEmailIndicator);
        }
    }

    /**
     * A null result is shown as a failure.
     */
    private void showSendResult(Integer resultCode) {
        if(resultCode != null) {
            boolean success = ApiUtils.getInstance().isSuccessCode(resultCode);
            if(success) {
                // Counts selectedPersonIds at the moment the result arrives. One id uses the
                // singular string; three ids use the plural format string with 3.
                int numberSent = selectedPersonIds.size();
                String message = numberSent == 1 ?
                        getString(R.string.people_email_send_success_message_single) :
                        String.format(
                                getString(R.string.people_email_send_success_message_plural),
                                numberSent
                        );
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                // Sets RESULT_OK for the calling activity before finishing.
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            } else {
                Toast.makeText(getActivity(), R.string.people_email_send_failure_message, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getActivity(), R.string.people_email_send_failure_message, Toast.LENGTH_SHORT).show();
        }
    }


    private void showInvalidEmailAlert() {
        PlanningCenterOnlineAlertDialogFragment
                .newInstance(
                        R.string.email_people_invalid_email_title,
                        R.string.email_people_invalid_email_message
                )
                .show(getChildFragmentManager(), PlanningCenterOnlineAlertDialogFragment.TAG);
    }

    private void showNoRecipientsAlert() {
        PlanningCenterOnlineAlertDialogFragment
                .newInstance(
                        R.string.person_email_no_recipients_alert_title,
                        R.string.person_email_no_recipients_alert_message
                )
                .show(getChildFragmentManager(), PlanningCenterOnlineAlertDialogFragment.TAG);
    }

    private void showConfirmSendDialog() {
        ConfirmSendPeopleEmailDialogFragment
                .newInstance(selectedPersonIds.size())
                .show(getChildFragmentManager(), ConfirmSendPeopleEmailDialogFragment.TAG);
    }

    /**
     * A null list leaves the fragment with no leaders, and the summary then shows the
     * select-leaders hint.
     */
    private void setTeamLeaders(List<Person> teamLeaderList) {
        teamLeaders.clear();
        if(teamLeaderList != null) {
            teamLeaders.addAll(teamLeaderList);
        }
        // When there is only one leader, that leader is always included, so the message has a
        // recipient without opening the popup.
        if(teamLeaders.size() == 1) {
            teamLeaders.get(0).setExcluded(false);
        }
        teamLeaderSelectionPopup.setTeamLeaders(teamLeaders);
        updateRecipientSummary();
    }

    /**
     * Only an actual change refreshes the indicator and the summary.
     */
    private void setLoadingTeamLeaders(boolean loading) {
        if (loadingTeamLeaders != loading) {
            loadingTeamLeaders = loading;
            updateLoadingIndicator();
            updateRecipientSummary();
        }
    }

    private void updateLoadingIndicator() {
        // The recipient section is disabled while loading, so the popup cannot open on a list that
        // is still incomplete.
        recipientSummarySection.setEnabled(!loadingTeamLeaders);
        if (loadingTeamLeaders) {
            if (loadingTeamLeadersIndicator.getVisibility() != View.VISIBLE) {
                loadingTeamLeadersIndicator.setVisibility(View.VISIBLE);
            }
        } else {
            loadingTeamLeadersIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the comma-separated first names and selectedPersonIds in the same pass and in list
     * order, so the text shown always matches the ids that will be sent.
     */
    private void updateRecipientSummary() {

        selectedPersonIds.clear();

        StringBuilder summary = new StringBuilder();
        for(Person teamLeader : teamLeaders) {
            if(!teamLeader.isExcluded()) {
                if(summary.length() > 0) {
                    summary.append(", ");
                }
                summary.append(teamLeader.getFirstName());
                selectedPersonIds.add(teamLeader.getId());
            }
        }
        // While loading, the loading text replaces any names; once loading ends, an empty
        // selection shows the hint instead of a blank.
        if (loadingTeamLeaders) {
            recipientSummaryInfo.setText(R.string.compose_message_team_leader_assigned_team_leaders_loading_text);
        } else {
            recipientSummaryInfo.setText(summary.length() > 0 ? summary.toString() : getString(R.string.compose_message_team_leader_select_leaders_hint));
        }

    }

    /**
     * The checks run in order: recipients first, then subject and body, and only then the
     * confirmation dialog.
     */
    private void attemptSend() {
        if (selectedPersonIds.size() > 0) {
            if (isMessageComplete()) {
                showConfirmSendDialog();
            } else {
                showInvalidEmailAlert();
            }
        } else {
            showNoRecipientsAlert();
        }
    }

    private boolean isMessageComplete() {
        // Both fields must have at least one character; text made only of spaces still passes.
        return !(TextUtils.isEmpty(messageSubject.getText()) || TextUtils.isEmpty(messageBody.getText()));
    }
}
