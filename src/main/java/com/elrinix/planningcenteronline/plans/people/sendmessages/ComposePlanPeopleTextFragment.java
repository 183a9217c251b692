/*
 * Composes a text message to a plan's people who have mobile numbers and sends it through loaders.
 * onCreate reads recipients and plan details from the arguments. onViewCreated starts loader 0 for
 * the plan's people by id and loader 1 for the signed-in person, and sending stays disabled until
 * both finish. A send checks recipients and text, then either confirms and runs loader 2 to email
 * prepared notifications before loader 3, or goes straight to loader 3. Loader 3 records the plan
 * email and on success hands the text to MessagingUtils for SMS. Sending flags and peopleToEmail
 * are saved so a recreated fragment reattaches to a send in progress.
 */
package com.elrinix.planningcenteronline.plans.people.sendmessages;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiConstants;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.api.plans.PlansApi;
import com.elrinix.pco.content.organization.OrganizationDataHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.elrinix.pco.content.plans.PlanDataHelperFactory;
import com.elrinix.pco.content.plans.PlansDataHelper;
import com.elrinix.pco.content.plans.loaders.SendPlanEmailLoader;
import com.elrinix.pco.content.plans.loaders.SendPlanPreparedNotificationsEmailLoader;
import com.elrinix.pco.models.organization.PlanPersonCategory;
import com.elrinix.pco.models.people.Person;
import com.elrinix.pco.models.plans.PlanTexters;
import com.elrinix.planningcenteronline.animation.PCOAnimationUtils;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineAlertDialogFragment;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment;
import com.elrinix.planningcenteronline.messaging.MessagingUtils;
import com.elrinix.planningcenteronline.messaging.MobileMissingActivity;
import com.elrinix.planningcenteronline.messaging.PhoneNumberReferenceInfoFormatter;
import com.elrinix.planningcenteronline.plans.people.events.TextPeopleSelectionDoneEvent;
import com.elrinix.planningcenteronline.plans.people.sendmessages.events.ConfirmSendPreparedNotificationsEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import com.squareup.otto.Subscribe;

public class ComposePlanPeopleTextFragment extends PlanningCenterOnlineBaseFragment {

    @BindView(R.id.recipient_without_phone_numbers_section)
    protected View recipientWithoutPhoneNumbersSection;

    @BindView(R.id.recipient_without_phone_numbers_summary_info)
    protected TextView recipientWithoutPhoneNumbersSummaryInfo;

    @BindView(R.id.recipient_summary_section)
    protected View recipientSummarySection;

    @BindView(R.id.recipient_count_info)
    protected TextView recipientCountInfo;

    @BindView(R.id.recipient_summary_info)
    protected TextView recipientSummaryInfo;

    @BindView(R.id.message_content)
    protected TextView messageContent;

    @BindView(R.id.phone_number_reference_info_section)
    protected View phoneNumberReferenceInfoSection;

    @BindView(R.id.phone_number_reference_info)
    protected TextView phoneNumberReferenceInfo;

    @BindView(R.id.phone_number_reference_help)
    protected View phoneNumberReferenceHelp;

    @BindView(R.id.include_phone_number_reference_checkbox)
    protected CheckBox includePhoneNumberReferenceCheckbox;

    @BindView(R.id.processing_indicator)
    protected View processingIndicator;

    /**
     * Recipients split into people with and without mobile numbers. The lists are changed in place
     * by the selection dialog and the mobile-missing screen, and each person's excluded flag
     * decides who counts as included.
     */
    private PlanTexters planTexters;
    private int planId;
    private String whoDescription;
    private ArrayList<PlanPersonCategory> planPersonCategories;
    private boolean myTeamsOnly;

    private MessageRecipientInfoFormatter recipientInfoFormatter;
    private PhoneNumberReferenceInfoFormatter phoneNumberReferenceFormatter;

    /**
     * Ids the user unchecked in the selection dialog. They are replaced from the arguments in
     * onCreate and from TextPeopleSelectionDoneEvent, and passed back into the dialog so it
     * reopens with the same choices.
     */
    private ArrayList<Integer> excludedPeopleIds = new ArrayList<>();

    /**
     * Plan people from loader 0, keyed by person id. While this is empty, collectPeopleToMessage
     * finds no one and a send skips the prepared-notification stage.
     */
    private Map<Integer, Person> peopleById = new HashMap<>();
    /**
     * Set by attemptSend and saved in onSaveInstanceState, so the confirmation event and a resumed
     * loader 2 still have the list after recreation.
     */
    private ArrayList<Person> peopleToEmail;
    /**
     * Signed-in person from loader 1, used by the phone-number reference formatter. It is null
     * until that load finishes.
     */
    private Person referencePerson;

    /**
     * Inflated once in onCreateView and shown as the send item's action view while either sending
     * flag is set.
     */
    private View refreshProgressView;

    /**
     * These flags mark loader 2 and loader 3 as running. Either one disables the message field and
     * swaps the send item for a progress view. The two loading flags below only disable the send
     * item.
     */
    private boolean sendingPreparedEmail;
    private boolean sendingExternally;
    private boolean loadingPeople = false;
    private boolean loadingPerson = false;

    protected PlansDataHelper plansDataHelper = PlanDataHelperFactory.getInstance().getPlans();
    protected PlansApi plansApi = ApiFactory.getInstance().getPlansApi();
    protected PeopleDataHelper peopleDataHelper = PeopleDataHelperFactory.getInstance().getPeopleDataHelper();
    protected OrganizationDataHelper organizationDataHelper = OrganizationDataHelperFactory.getInstance().getOrganizationDataHelper();

    private final LoaderManager.LoaderCallbacks<Map<Integer, Person>> peopleMapLoaderCallbacks =
            new LoaderManager.LoaderCallbacks<Map<Integer, Person>>() {
                @Override
                public Loader<Map<Integer, Person>> onCreateLoader(int id, Bundle args) {
                    // Setting the flag before returning the loader rebuilds the menu with send
                    // disabled until onLoadFinished clears it.
                    setLoadingPeople(true);
                    return plansDataHelper.getPlanPeopleLiveData(planId, getActivity());
                }

                @Override
                public void onLoadFinished(Loader<Map<Integer, Person>> loader,
                                           Map<Integer, Person> people) {
                    setLoadingPeople(false);
                    peopleById = people;
                }

                @Override
                public void onLoaderReset(Loader<Map<Integer, Person>> loader) {

                }
            };

    private final LoaderManager.LoaderCallbacks<Person> personLoaderCallbacks =
            new LoaderManager.LoaderCallbacks<Person>() {
                @Override
                public Loader<Person> onCreateLoader(int id, Bundle args) {
                    setLoadingPerson(true);
                    // Both the organization id and the person id are read through getActivity, so
                    // the fragment must be attached when loader 1 is created.
                    return peopleDataHelper.getPersonLoader(organizationDataHelper.getCurrentOrganizationId(getActivity()), peopleDataHelper.getCurrentPersonId(getActivity()), getActivity());
                }

                @Override
                public void onLoadFinished(Loader<Person> loader, Person person) {
                    setLoadingPerson(false);
                    referencePerson = person;
                    // The reference text depends on referencePerson, so it is refreshed as soon as
                    // the person arrives.
                    updatePhoneNumberReferenceInfo();
                }

                @Override
                public void onLoaderReset(Loader<Person> loader) {

                }
            };

    private final LoaderManager.LoaderCallbacks<Integer> sendPreparedEmailCallbacks =
            new LoaderManager.LoaderCallbacks<Integer>() {

                @Override
                public Loader<Integer> onCreateLoader(int id, Bundle args) {

                    setSendingPreparedEmail(true);

                    // The args bundle must carry "people_to_email", as built in
                    // onConfirmSendPreparedNotifications or onViewCreated.
                    ArrayList<Person> peopleToEmail = args.getParcelableArrayList("people_to_email");

                    return new SendPlanPreparedNotificationsEmailLoader(getActivity(), peopleToEmail, planId, plansApi, plansDataHelper);
                }

                @Override
                public void onLoadFinished(Loader<Integer> loader, Integer response) {

                    // On success the toast uses the single string for a count of 1, or formats the
                    // plural one (3 people gives "3"). It then starts loader 3, so the SMS stage
                    // runs only after the notification email succeeds.
                    if (ApiUtils.getInstance().isSuccessCode(response)) {
                        int count = countIncludedPeople();
                        Toast.makeText(getActivity(), count == 1 ? getString(R.string.email_people_success_message_single) : String.format(getString(R.string.email_people_success_message_plural), count), Toast.LENGTH_SHORT).show();

                        Bundle peopleBundle = buildPeopleBundle();
                        LoaderManager.getInstance(ComposePlanPeopleTextFragment.this).initLoader(3, peopleBundle, sendMessagesCallbacks);

                    } else {
                        Toast.makeText(getActivity(), R.string.email_people_failure_message, Toast.LENGTH_SHORT).show();
                    }

                    // Loader 2 is destroyed on both outcomes so the next initLoader(2, ...) builds
                    // a fresh loader. Otherwise LoaderManager would reuse this finished one and
                    // redeliver its old result instead of sending again.
                    LoaderManager.getInstance(ComposePlanPeopleTextFragment.this).destroyLoader(2);
                    setSendingPreparedEmail(false);
                }

                @Override
                public void onLoaderReset(Loader<Integer> loader) {

                }

            };

    /**
     * Keeps each non-excluded person with a phone who also appears in peopleById. A kept person
     * with no plan-person ids gets them copied from the loaded copy, which changes the shared
     * Person object. Example: A (included, in map), B (excluded), C (included, not in map) gives
     * [A].
     */
    private ArrayList<Person> collectPeopleToMessage() {
        ArrayList<Person> filteredPeople = new ArrayList<>();
        if (planTexters != null && planTexters.getPeopleWithPhoneNumbers() != null && planTexters.getPeopleWithPhoneNumbers().size() > 0) {
            for (Person person : planTexters.getPeopleWithPhoneNumbers()) {
                if (!person.isExcluded()) {
                    if (peopleById.containsKey(person.getId())) {
                        if (person.getPlanPersonIds().size() == 0) {
                            person.getPlanPersonIds().addAll(peopleById.get(person.getId()).getPlanPersonIds());
                        }
                        filteredPeople.add(person);
                    }
                }
            }
        }
        return filteredPeople;
    }

    /**
     * Counts the non-excluded entries in peopleToEmail, giving 0 for a null or empty list.
     */
    private int countIncludedPeople() {
        int count = 0;
        if (peopleToEmail != null && peopleToEmail.size() > 0) {
            for (Person person : peopleToEmail) {
                if (!person.isExcluded()) {
                    count++;
                }
            }
        }
        return count;
    }

    private final LoaderManager.LoaderCallbacks<Integer> sendMessagesCallbacks =
            new LoaderManager.LoaderCallbacks<Integer>() {

                @Override
                public Loader<Integer> onCreateLoader(int id, Bundle args) {

                    setSendingExternally(true);

                    // Reads the list under the key set by buildPeopleBundle.
                    ArrayList<Person> peopleToEmail = args.getParcelableArrayList("people_to_email");
                    String subject = getString(R.string.plan_people_text_send_email_subject_text);
                    // The body joins the typed text, the reference text currently held by
                    // phoneNumberReferenceInfo, and the plan's message identifier. The reference
                    // text is read whether or not its section is visible.
                    String body = MessagingUtils.buildSmsBody(getActivity(), messageContent.getText().toString(), phoneNumberReferenceInfo.getText().toString(), getMessageIdentifier());
                    return new SendPlanEmailLoader(getActivity(), peopleToEmail, subject, body, planId, whoDescription, true, plansApi);
                }

                @Override
                public void onLoadFinished(Loader<Integer> loader, Integer response) {

                    if (ApiUtils.getInstance().isSuccessCode(response)) {
                        // The SMS stage gets the whole with-phone list and the same three text
                        // parts used for the email body.
                        MessagingUtils.sendSmsToPeople(getActivity(), planTexters.getPeopleWithPhoneNumbers(), messageContent.getText().toString(), phoneNumberReferenceInfo.getText().toString(), getMessageIdentifier());
                    } else {
                        Toast.makeText(getActivity(), R.string.email_people_failure_message, Toast.LENGTH_SHORT).show();
                    }

                    // Destroyed for the same reason as loader 2, so a later send creates a new
                    // loader 3.
                    LoaderManager.getInstance(ComposePlanPeopleTextFragment.this).destroyLoader(3);
                    setSendingExternally(false);
                }

                @Override
                public void onLoaderReset(Loader<Integer> loader) {

                }

            };

    /**
     * Appends the plan id to the plans URL, so plan 42 gives that URL followed by "42".
     */
    protected String getMessageIdentifier() {
        return ApiConstants.getPlansUrl() + planId;
    }

    private boolean hasIncludedPeople() {
        // Returns true at the first non-excluded person with a phone, and false for a null or
        // empty list.
        if (planTexters != null && planTexters.getPeopleWithPhoneNumbers() != null && planTexters.getPeopleWithPhoneNumbers().size() > 0) {
            for (Person person : planTexters.getPeopleWithPhoneNumbers()) {
                if (!person.isExcluded()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them. Data
     * arrives through the arguments set in newInstance.
     */
    public ComposePlanPeopleTextFragment() {
    }

    /**
     * Each setter calls invalidateOptionsMenu so onPrepareOptionsMenu sees the new flag, which
     * needs an attached activity. The two sending setters also refresh the processing indicator.
     */
    protected void setLoadingPerson(boolean loadingPerson) {
        this.loadingPerson = loadingPerson;
        getActivity().invalidateOptionsMenu();
    }

    protected void setLoadingPeople(boolean loadingPeople) {
        this.loadingPeople = loadingPeople;
        getActivity().invalidateOptionsMenu();
    }

    protected void setSendingExternally(boolean sendingExternally) {
        this.sendingExternally = sendingExternally;
        getActivity().invalidateOptionsMenu();
        updateProcessingState();
    }

    protected void setSendingPreparedEmail(boolean sendingPreparedEmail) {
        this.sendingPreparedEmail = sendingPreparedEmail;
        getActivity().invalidateOptionsMenu();
        updateProcessingState();
    }

    protected Bundle buildPeopleBundle() {
        Bundle args = new Bundle();
        // Packs every with-phone person, excluded ones included, under the key loader 3 reads. The
        // cast requires the stored list to be an ArrayList.
        args.putParcelableArrayList("people_to_email", (ArrayList<Person>) planTexters.getPeopleWithPhoneNumbers());
        return args;
    }

    protected void openMobileMissingScreen() {
        Intent launchMobileMissing = new Intent(getActivity(), MobileMissingActivity.class);
        launchMobileMissing.putParcelableArrayListExtra("people", (ArrayList<Person>) planTexters.getPeopleWithoutPhoneNumbers());
        // The screen's result comes back through mobileMissingLauncher to
        // handleMobileMissingResult.
        mobileMissingLauncher.launch(launchMobileMissing);
    }

    protected void showPeopleSelection() {
        // Create and show the dialog.
        FragmentTransaction selectionTx = getChildFragmentManager().beginTransaction();
        // Removing any earlier dialog with this tag keeps only one selection dialog. The
        // back-stack entry lets Back dismiss it.
        Fragment prev = getChildFragmentManager().findFragmentByTag(MessagePlanPeopleSelectionFragment.TAG);
        if (prev != null) {
            selectionTx.remove(prev);
        }
        selectionTx.addToBackStack(null);
        MessagePlanPeopleSelectionFragment.newInstance((ArrayList<Person>) planTexters.getPeopleWithPhoneNumbers(), (ArrayList<Person>) planTexters.getPeopleWithoutPhoneNumbers(), excludedPeopleIds, false, 1).show(selectionTx, MessagePlanPeopleSelectionFragment.TAG);
    }

    /**
     * Registered as a field initializer, before the fragment is created, which is when
     * registerForActivityResult must be called.
     */
    private final ActivityResultLauncher<Intent> mobileMissingLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> handleMobileMissingResult(result)
    );


    private void handleMobileMissingResult(ActivityResult result) {
        // Only RESULT_OK with a non-null list changes anything. The without-phone list is rebuilt
        // from the returned people, and those who now have a mobile are appended to the with-phone
        // list, which is re-sorted by name. Example: 3 returned and 2 now have mobiles means 2 are
        // appended and 1 stays.
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent data = result.getData();
            ArrayList<Person> mobileAdded = data.getParcelableArrayListExtra("people");
            if (mobileAdded != null) {
                planTexters.getPeopleWithoutPhoneNumbers().clear();
                for (Person person : mobileAdded) {
                    if (person.hasMobilePhoneNumber()) {
                        planTexters.getPeopleWithPhoneNumbers().add(person);
                    } else {
                        planTexters.getPeopleWithoutPhoneNumbers().add(person);
                    }
                }
                Person.sortPeopleByName(planTexters.getPeopleWithPhoneNumbers());
                updateRecipientSummary();
                updatePhoneNumberReferenceInfo();
            }

        }
    }

    private void onRecipientWithoutPhoneClick(View view) {
        openMobileMissingScreen();
    }

    private void onRecipientSummaryClick(View view) {
        showPeopleSelection();
    }

    private void onPhoneNumberReferenceHelpClick(View view) {
        PlanningCenterOnlineAlertDialogFragment.newInstance(R.string.compose_text_phone_number_reference_help_title, R.string.compose_text_phone_number_reference_help_message)
                .show(getChildFragmentManager(), PlanningCenterOnlineAlertDialogFragment.TAG);
    }

    private void onIncludePhoneNumberReferenceChanged(CompoundButton view, boolean isChecked) {
        // Persists the choice so onCreateView restores the checkbox on the next visit.
        MessagingUtils.setIncludePhoneNumberReference(getActivity(), isChecked);
        if (isChecked) {
            phoneNumberReferenceInfoSection.setVisibility(View.VISIBLE);
        } else {
            phoneNumberReferenceInfoSection.setVisibility(View.GONE);
        }
    }

    public static ComposePlanPeopleTextFragment newInstance(PlanTexters texters, int planId, String who, ArrayList<PlanPersonCategory> categories, ArrayList<Integer> excludedPeopleIds, boolean myTeams) {
        ComposePlanPeopleTextFragment f = new ComposePlanPeopleTextFragment();
        // These keys must match the ones read in onCreate.
        Bundle args = new Bundle();
        args.putParcelable("plan_texters", texters);
        args.putInt("plan_id", planId);
        args.putString("who", who);
        args.putParcelableArrayList("categories", categories);
        args.putIntegerArrayList("excluded_people", excludedPeopleIds);
        args.putBoolean("my_teams", myTeams);
        f.setArguments(args);
        return f;
    }

    private void attemptSend() {
        // Checks run in order: no included recipient, then empty text, each showing its own alert
        // before anything is sent.
        if (!hasIncludedPeople()) {
            MessagingUtils.showNoRecipientsAlert(getChildFragmentManager());
        } else if (!MessagingUtils.hasText(messageContent.getText())) {
            MessagingUtils.showNoMessageContentAlert(getChildFragmentManager());
        } else {
            peopleToEmail = collectPeopleToMessage();
            // A non-empty list asks for confirmation with its size, and the confirmation event
            // leads to loader 2. An empty list goes straight to loader 3 without the notification
            // email.
            if (peopleToEmail.size() > 0) {
                showConfirmSendDialog(peopleToEmail.size());
            } else {
                Bundle peopleBundle = buildPeopleBundle();
                LoaderManager.getInstance(this).initLoader(3, peopleBundle, sendMessagesCallbacks);
            }
        }
    }

    private void showConfirmSendDialog(int notificationCount) {
        ConfirmSendPreparedNotificationsDialogFragment.newInstance(notificationCount).show(getChildFragmentManager(), ConfirmSendPreparedNotificationsDialogFragment.TAG);
    }

    /**
     * Handled after the user confirms the dialog. It uses the peopleToEmail that attemptSend
     * stored.
     */
    @Subscribe
    public void onConfirmSendPreparedNotifications(ConfirmSendPreparedNotificationsEvent event) {
        Bundle fragmentArgs = new Bundle();
        fragmentArgs.putParcelableArrayList("people_to_email", peopleToEmail);
        LoaderManager.getInstance(this).initLoader(2, fragmentArgs, sendPreparedEmailCallbacks);
    }

    private void updatePhoneNumberReferenceInfo() {
        // referencePerson may still be null here if loader 1 hasn't finished.
        phoneNumberReferenceFormatter.setReferenceText(planTexters.getPeopleWithPhoneNumbers(), referencePerson, phoneNumberReferenceInfo);
    }

    private void updateProcessingState() {
        // While either send runs, the indicator shows and the message field is locked, so the text
        // read by loader 3 can't change.
        if (sendingPreparedEmail || sendingExternally) {
            PCOAnimationUtils.showLoading(processingIndicator);
            messageContent.setEnabled(false);
        } else {
            PCOAnimationUtils.hideLoading(processingIndicator);
            messageContent.setEnabled(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        planTexters = getArguments().getParcelable("plan_texters");
        planId = getArguments().getInt("plan_id");
        whoDescription = getArguments().getString("who");
        planPersonCategories = getArguments().getParcelableArrayList("categories");
        excludedPeopleIds = getArguments().getIntegerArrayList("excluded_people");
        myTeamsOnly = getArguments().getBoolean("my_teams");
        recipientInfoFormatter = new MessageRecipientInfoFormatter(getActivity());
        phoneNumberReferenceFormatter = new PhoneNumberReferenceInfoFormatter(getActivity());
        setHasOptionsMenu(true);
        // Subscribing to the scoped bus lets the @Subscribe handlers receive the dialog events.
        getScopedBus().subscribe(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.compose_text, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.compose_text, container, false);
        // Views must be bound before the listeners and visibility below touch them.
        ButterKnife.bind(this, view);

        recipientWithoutPhoneNumbersSection.setOnClickListener(v -> onRecipientWithoutPhoneClick(v));
        // Stays hidden until updateRecipientSummary in onViewCreated finds people without phones.
        recipientWithoutPhoneNumbersSection.setVisibility(View.GONE);
        recipientSummarySection.setOnClickListener(v -> onRecipientSummaryClick(v));
        refreshProgressView = inflater.inflate(R.layout.refresh_progress_layout, null, false);

        final boolean includePhoneNumberReference = MessagingUtils.isIncludePhoneNumberReference(getActivity());

        phoneNumberReferenceHelp.setOnClickListener(v -> onPhoneNumberReferenceHelpClick(v));
        // The saved state is applied before the listener is attached, so restoring it doesn't fire
        // onIncludePhoneNumberReferenceChanged.
        includePhoneNumberReferenceCheckbox.setChecked(includePhoneNumberReference);
        includePhoneNumberReferenceCheckbox.setOnCheckedChangeListener((button, isChecked) -> onIncludePhoneNumberReferenceChanged(button, isChecked));

        if (includePhoneNumberReference) {
            phoneNumberReferenceInfoSection.setVisibility(View.VISIBLE);
        } else {
            phoneNumberReferenceInfoSection.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.send) {
            attemptSend();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem sendItem = menu.findItem(R.id.send);
        if (sendItem != null) {
            // Send is enabled only once loaders 0 and 1 have both finished. A running send shows
            // the progress view instead of the icon.
            sendItem.setEnabled(!(loadingPeople || loadingPerson));
            if (sendingPreparedEmail || sendingExternally) {
                sendItem.setActionView(refreshProgressView);
            } else {
                sendItem.setActionView(null);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These values are read back in onViewCreated to resume an unfinished send.
        outState.putBoolean("saved_sending_prepared_notifications_email", sendingPreparedEmail);
        outState.putBoolean("saved_sending_plan_messages_externally", sendingExternally);
        outState.putParcelableArrayList("saved_people_to_email", peopleToEmail);
    }

    @Subscribe
    public void onTextPeopleSelectionDoneEvent(TextPeopleSelectionDoneEvent event) {
        // Marks each with-phone person excluded or not from the new id list and counts the
        // excluded ones. For example, 5 people with 2 ids listed gives a count of 2, and the
        // summary then shows 3.
        excludedPeopleIds = event.excludedPeople;
        int count = 0;
        for (Person person : planTexters.getPeopleWithPhoneNumbers()) {
            if (excludedPeopleIds.contains(person.getId())) {
                person.setExcluded(true);
                count++;
            } else {
                person.setExcluded(false);
            }
        }
        planTexters.setExcludedPeopleCount(count);
        updateRecipientSummary();

        updatePhoneNumberReferenceInfo();
    }

    private void updateRecipientSummary() {
        // The recipient count is the with-phone size minus the excluded count, for example 5 − 2 =
        // 3.
        recipientInfoFormatter.updateRecipientInfo(getActivity(), planTexters.getPeopleWithPhoneNumbers().size() - planTexters.getExcludedPeopleCount(), whoDescription, planPersonCategories, myTeamsOnly, recipientCountInfo, recipientSummaryInfo);

        if (planTexters.getPeopleWithoutPhoneNumbers().size() > 0) {
            int missingCount = planTexters.getPeopleWithoutPhoneNumbers().size();
            // A count of 1 uses the single string and any larger count the multiple one, each
            // formatted with the count.
            recipientWithoutPhoneNumbersSummaryInfo.setText(String.format(missingCount == 1 ? getString(R.string.compose_text_message_no_mobile_numbers_single_text) : getString(R.string.compose_text_message_no_mobile_numbers_multiple_text), missingCount));
            recipientWithoutPhoneNumbersSection.setVisibility(View.VISIBLE);
        } else {
            recipientWithoutPhoneNumbersSection.setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The summary is drawn from the arguments first, then loaders 0 and 1 start. Their
        // callbacks set the loading flags that gate sending.
        updateRecipientSummary();
        LoaderManager.getInstance(this).initLoader(0, null, peopleMapLoaderCallbacks);
        LoaderManager.getInstance(this).initLoader(1, null, personLoaderCallbacks);

        // Flags from a recreated instance override the defaults so an unfinished send can be
        // resumed.
        if (savedInstanceState != null) {
            sendingPreparedEmail = savedInstanceState.getBoolean("saved_sending_prepared_notifications_email");
            sendingExternally = savedInstanceState.getBoolean("saved_sending_plan_messages_externally");
            peopleToEmail = savedInstanceState.getParcelableArrayList("saved_people_to_email");
        }

        // The setter is called again to redraw the menu and indicator for the restored flag. If
        // the loader was retained, initLoader with the same id reconnects to it rather than
        // starting a new one. The prepared email takes precedence over the external send.
        if (sendingPreparedEmail) {
            setSendingPreparedEmail(true);
            Bundle fragmentArgs = new Bundle();
            fragmentArgs.putParcelableArrayList("people_to_email", peopleToEmail);
            LoaderManager.getInstance(this).initLoader(2, fragmentArgs, sendPreparedEmailCallbacks);
        } else if (sendingExternally) {
            setSendingExternally(true);
            Bundle peopleBundle = buildPeopleBundle();
            LoaderManager.getInstance(this).initLoader(3, peopleBundle, sendMessagesCallbacks);
        }

    }
}
