/*
 * Lets the user write a text message to the people matched by a filter and send it through
 * MessagingUtils. A view model loads a PersonTexter that splits recipients into people with and
 * without mobile numbers, and a loader fetches the current person for the phone-number reference
 * line. The send menu item stays disabled while either load is running. Two activity-result
 * launchers let the user edit recipients or add missing numbers; both results update the texter
 * and the two id lists, then redraw the summary and reference text. The texter, the id lists and
 * the loading flag survive recreation through saved state.
 */
package com.elrinix.planningcenteronline.people.sendmessages;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.lifecycle.ViewModelProvider;
import androidx.loader.app.LoaderManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.people.PeopleApi;
import com.elrinix.pco.content.organization.OrganizationDataHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;
import com.elrinix.pco.content.people.ContactDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.elrinix.pco.models.people.PeopleFilter;
import com.elrinix.pco.models.people.Person;
import com.elrinix.pco.models.people.PersonTexter;
import com.elrinix.planningcenteronline.analytics.AnalyticsManager;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineAlertDialogFragment;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment;
import com.elrinix.planningcenteronline.messaging.MessagingUtils;
import com.elrinix.planningcenteronline.messaging.MobileMissingActivity;
import com.elrinix.planningcenteronline.messaging.PhoneNumberReferenceInfoFormatter;
import com.elrinix.planningcenteronline.people.sendmessages.events.ConfirmSendPeopleTextEvent;

import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;

import java.util.ArrayList;
import java.util.List;

import androidx.loader.content.Loader;

import com.squareup.otto.Subscribe;

public class ComposePeopleTextFragment extends PlanningCenterOnlineBaseFragment {

    private static final String ARG_PEOPLE_FILTER = "people_filter";
    /**
     * When true, sending first shows a confirmation dialog, and the actual send happens when
     * ConfirmSendPeopleTextEvent arrives on the scoped bus.
     */
    private static final String ARG_SHOW_SEND_TEXT_CONFIRMATION = "show_send_text_confirmation";

    /**
     * These keys are read back in onCreateView, not onCreate. After recreation the texter comes
     * from here, unless it was still loading, in which case loadPersonTexters runs again.
     */
    private static final String SAVED_PERSON_TEXTER = "saved_person_texter";
    private static final String SAVED_PEOPLE_WITH_PHONE_NUMBER_IDS = "saved_people_with_phone_number_ids";
    private static final String SAVED_PEOPLE_WITHOUT_PHONE_NUMBER_IDS = "saved_people_without_phone_number_ids";
    /**
     * Read both in onCreate, to decide whether to reload, and in onCreateView, to restore the flag
     * that keeps the send item disabled.
     */
    private static final String SAVED_PEOPLE_TEXTER_LOADING = "saved_people_texter_loading";


    private PeopleFilter peopleFilter;
    private boolean showSendConfirmation;
    /**
     * The person returned by the loader, passed to the reference formatter; it stays null until
     * the loader finishes.
     */
    private Person referencePerson;

    //UI bindings
    @BindView(R.id.loading_recipients_section)
    protected View loadingRecipientsIndicator;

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

    @BindView(R.id.phone_number_reference_help)
    protected View phoneNumberReferenceHelp;

    @BindView(R.id.include_phone_number_reference_checkbox)
    protected CheckBox includePhoneNumberReferenceCheckbox;

    @BindView(R.id.phone_number_reference_info_section)
    protected View phoneNumberReferenceInfoSection;

    @BindView(R.id.phone_number_reference_info)
    protected TextView phoneNumberReferenceInfo;

    // Controllers and state
    private ArrayList<Integer> peopleWithPhoneNumberIds = new ArrayList<>();
    /**
     * These id lists mirror the texter's two person lists; updateRecipientSummary takes its
     * recipient count from peopleWithPhoneNumberIds, not from the texter.
     */
    private ArrayList<Integer> peopleWithoutPhoneNumberIds = new ArrayList<>();

    /**
     * The two flags are independent: recipientsLoading tracks the texter load and messageLoading
     * tracks the person loader. The send item is enabled only when both are false.
     */
    private boolean recipientsLoading = false;
    private boolean messageLoading = false;

    /**
     * Null until the view model delivers a result or saved state restores one, and null again
     * after a failed load; hasRecipientsWithPhoneNumbers, openRecipientPicker, updateReferenceInfo
     * and updateRecipientSummary check for this.
     */
    private PersonTexter texter;

    private PhoneNumberReferenceInfoFormatter phoneNumberReferenceFormatter;

    // ViewModels
    private ComposePeopleTextViewModel viewModel;

    /**
     * Registered at field initialization because activity-result launchers must be registered
     * before the fragment is created.
     */
    private final ActivityResultLauncher<Intent> recipientPickerLauncher = registerForActivityResult(new StartActivityForResult(),
            result -> onRecipientsPicked(result));

    /**
     * Applies the picker's result in two steps. If recipient_ids_result is present, the texter's
     * with-number list is cut down to the kept ids; for example, ids [3, 5] keep persons 3 and 5
     * out of 3, 5 and 8. Each person in added_people_result is then filed by whether they have a
     * mobile number. Those with one are added only if not already present; those without are
     * appended to both without-number lists. A non-OK result changes nothing.
     */
    private void onRecipientsPicked(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            ArrayList<Integer> newPeopleWithPhoneNumberIdsResult = result.getData()
                    .getIntegerArrayListExtra("recipient_ids_result");
            if (newPeopleWithPhoneNumberIdsResult != null) {
                peopleWithPhoneNumberIds.clear();
                peopleWithPhoneNumberIds.addAll(newPeopleWithPhoneNumberIdsResult);
                ArrayList<Person> newPeopleWithPhoneNumbers = new ArrayList<>();
                // Filters the texter's existing person objects, so a returned id with no matching
                // person here is kept in the id list but adds no person.
                for (Person person : texter.getPeopleWithPhoneNumbers()) {
                    if (peopleWithPhoneNumberIds.contains(person.getId())) {
                        newPeopleWithPhoneNumbers.add(person);
                    }
                }
                texter.setPeopleWithPhoneNumbers(newPeopleWithPhoneNumbers);
                Person.sortPeopleByName(texter.getPeopleWithPhoneNumbers());
            }
            ArrayList<Person> newlyAddedPeople = result.getData()
                    .getParcelableArrayListExtra("added_people_result");
            if (newlyAddedPeople != null && newlyAddedPeople.size() > 0) {
                // Ids are taken before the loop and used to skip people already in the with-number
                // list.
                List<Integer> existingPeopleWithContactInfoIds = texter.getPeopleWithPhoneNumbersIds();
                for (Person person : newlyAddedPeople) {
                    if (person.hasMobilePhoneNumber()) {
                        if (!existingPeopleWithContactInfoIds.contains(person.getId())) {
                            texter.getPeopleWithPhoneNumbers().add(person);
                        }
                    } else {
                        peopleWithoutPhoneNumberIds.add(person.getId());
                        texter.getPeopleWithoutPhoneNumbers().add(person);
                    }
                }
                Person.sortPeopleByName(texter.getPeopleWithPhoneNumbers());
                Person.sortPeopleByName(texter.getPeopleWithoutPhoneNumbers());
            }
            // Both refreshes run for every OK result, even when neither extra was present.
            updateRecipientSummary();
            updateReferenceInfo();
        }
    }

    // API
    protected PeopleApi peopleApi = ApiFactory.getInstance().getPeopleApi();
    protected OrganizationDataHelper organizationDataHelper = OrganizationDataHelperFactory.getInstance().getOrganizationDataHelper();
    protected ContactDataHelper contactDataHelper = PeopleDataHelperFactory.getInstance().getContactDataHelper();
    protected PeopleDataHelper peopleDataHelper = PeopleDataHelperFactory.getInstance().getPeopleDataHelper();

    public static ComposePeopleTextFragment newInstance(PeopleFilter peopleFilter, boolean showSendTextConfirmation) {
        ComposePeopleTextFragment fragment = new ComposePeopleTextFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PEOPLE_FILTER, peopleFilter);
        args.putBoolean(ARG_SHOW_SEND_TEXT_CONFIRMATION, showSendTextConfirmation);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        peopleFilter = getArguments().getParcelable(ARG_PEOPLE_FILTER);
        showSendConfirmation = getArguments().getBoolean(ARG_SHOW_SEND_TEXT_CONFIRMATION);
        phoneNumberReferenceFormatter = new PhoneNumberReferenceInfoFormatter(getActivity());
        setHasOptionsMenu(true);
        // Registration lets onConfirmSendPeopleText receive ConfirmSendPeopleTextEvent from the
        // scoped bus.
        getScopedBus().register(this);

        // The view model is scoped to this fragment, so it and its loading LiveData outlive
        // configuration changes.
        viewModel = new ViewModelProvider(this).get(ComposePeopleTextViewModel.class);
        // Each loading change toggles the send item and the recipient sections.
        viewModel.getLoading().observe(this, loading -> handleRecipientsLoading(loading));

        // Loads the texters on first creation, or again if they were still loading when saved. A
        // restored fragment otherwise already has its texter from saved state.
        if (savedInstanceState == null || savedInstanceState.getBoolean(SAVED_PEOPLE_TEXTER_LOADING)) {
            viewModel.loadPersonTexters(peopleFilter, true).observe(this, personTexter -> onTexterLoaded(personTexter));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.compose_text, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Guarded because findItem returns null when the menu has no send item.
        MenuItem sendItem = menu.findItem(R.id.send);
        if (sendItem != null) {
            // setRecipientsLoading and setMessageLoading call invalidateOptionsMenu, so this check
            // reruns whenever either flag changes.
            if (recipientsLoading || messageLoading) {
                sendItem.setEnabled(false);
            } else {
                sendItem.setEnabled(true);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int menuItemId = item.getItemId();
        // Only the send item is handled here; every other item goes to the base class.
        if (menuItemId != R.id.send) {
            return super.onOptionsItemSelected(item);
        }
        onSendClicked();
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // State is restored here rather than in onCreate, and the saved id lists replace the empty
        // ones created at field initialization.
        if (savedInstanceState != null) {
            texter = savedInstanceState.getParcelable(SAVED_PERSON_TEXTER);
            peopleWithPhoneNumberIds = savedInstanceState.getIntegerArrayList(SAVED_PEOPLE_WITH_PHONE_NUMBER_IDS);
            peopleWithoutPhoneNumberIds = savedInstanceState.getIntegerArrayList(SAVED_PEOPLE_WITHOUT_PHONE_NUMBER_IDS);
            recipientsLoading = savedInstanceState.getBoolean(SAVED_PEOPLE_TEXTER_LOADING);
        }

        View rootView = inflater.inflate(R.layout.compose_text, container, false);
        ButterKnife.bind(this, rootView);

        recipientWithoutPhoneNumbersSection.setOnClickListener(v -> onRecipientsWithoutNumbersClicked(v));
        // Both recipient sections start hidden; updateRecipientSummary shows them once a texter is
        // known.
        recipientWithoutPhoneNumbersSection.setVisibility(View.GONE);

        recipientSummarySection.setOnClickListener(v -> onRecipientSummaryClicked(v));
        recipientSummarySection.setVisibility(View.GONE);
        // After recreation the restored texter is shown at once, without waiting for the view
        // model.
        if (texter != null) {
            updateRecipientSummary();
        }

        // The checkbox reflects a stored preference read through MessagingUtils, and
        // onIncludePhoneNumberReferenceChanged writes each toggle back.
        boolean includePhoneNumberReference = MessagingUtils.isIncludePhoneNumberReference(getActivity());

        phoneNumberReferenceHelp.setOnClickListener(v -> onPhoneNumberHelpClicked(v));
        // The checked state is set before the listener is attached, so restoring it does not write
        // the preference again.
        includePhoneNumberReferenceCheckbox.setChecked(includePhoneNumberReference);
        includePhoneNumberReferenceCheckbox.setOnCheckedChangeListener((v, c) -> onIncludePhoneNumberReferenceChanged(v, c));
        if (includePhoneNumberReference) {
            phoneNumberReferenceInfoSection.setVisibility(View.VISIBLE);
        } else {
            phoneNumberReferenceInfoSection.setVisibility(View.GONE);
        }
        return rootView;
    }

    private void handleRecipientsLoading(Boolean loading) {
        // LiveData can deliver null; it is treated as false so that unboxing cannot throw.
        boolean recipientsLoading = loading != null ? loading : false;
        setRecipientsLoading(recipientsLoading);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loader id 1 is this fragment's only loader. After recreation, initLoader reuses the
        // existing loader with that id instead of starting a new load.
        LoaderManager.getInstance(this).initLoader(1, null, personLoaderCallbacks);
    }

    private final LoaderManager.LoaderCallbacks<Person> personLoaderCallbacks =
            new LoaderManager.LoaderCallbacks<Person>() {

                @Override
                public Loader<Person> onCreateLoader(int id, Bundle args) {
                    // Marks the message side as loading as soon as the loader is created, so send
                    // stays disabled until onLoadFinished.
                    setMessageLoading(true);
                    // Loads the person for the current person id within the current organization.
                    return peopleDataHelper.getPersonLoader(organizationDataHelper.getCurrentOrganizationId(getActivity()),
                            peopleDataHelper.getCurrentPersonId(getActivity()), getActivity());
                }

                @Override
                public void onLoadFinished(Loader<Person> loader, Person person) {
                    setMessageLoading(false);
                    // Kept so that later recipient changes can rebuild the reference text with the
                    // same person.
                    referencePerson = person;
                    updateReferenceInfo();
                }

                @Override
                public void onLoaderReset(Loader<Person> loader) {

                }
            };

    @Override
    public void onResume() {
        super.onResume();
        // Sets the title only when this fragment stands alone; inside the parent's pager, the
        // parent fills the action bar with its tab strip.
        if (actionBarController != null && getParentFragment() == null) {
            actionBarController.setTitleResource(R.string.email_people_compose_title);
        }
    }

    @Override
    protected void onInitialize() {
        AnalyticsManager.getInstance().trackItemEvent(getActivity(), ComposePeopleTextFragment.class, "Compose People Text", null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The loading flag is saved so that a fragment recreated mid-load reloads in onCreate
        // instead of relying on a possibly incomplete texter.
        outState.putParcelable(SAVED_PERSON_TEXTER, texter);
        outState.putIntegerArrayList(SAVED_PEOPLE_WITH_PHONE_NUMBER_IDS, peopleWithPhoneNumberIds);
        outState.putIntegerArrayList(SAVED_PEOPLE_WITHOUT_PHONE_NUMBER_IDS, peopleWithoutPhoneNumberIds);
        outState.putBoolean(SAVED_PEOPLE_TEXTER_LOADING, recipientsLoading);
    }

    //// Visual updates ////

    protected void setMessageLoading(boolean messageLoading) {
        this.messageLoading = messageLoading;
        // Update the loaded status of the message send button
        getActivity().invalidateOptionsMenu();
        // The recipient sections are then refreshed to show or hide the loading indicator.
        updateRecipientSections();
    }

    protected void setRecipientsLoading(boolean recipientsLoading) {
        this.recipientsLoading = recipientsLoading;
        // Update the loaded status of the message send button
        getActivity().invalidateOptionsMenu();
        updateRecipientSections();
    }

    /**
     * While loading, the indicator shows and both sections are hidden and disabled. When idle, the
     * indicator is hidden and the sections are enabled, but making them visible is left to
     * updateRecipientSummary.
     */
    protected void updateRecipientSections() {
        // Disable the recipients section if loading
        recipientSummarySection.setEnabled(!(recipientsLoading));
        // Either flag counts as loading; for example, recipients that have loaded still stay
        // hidden while the person loader runs.
        if (recipientsLoading || messageLoading) {
            loadingRecipientsIndicator.setVisibility(View.VISIBLE);
            recipientWithoutPhoneNumbersSection.setVisibility(View.GONE);
            recipientSummarySection.setVisibility(View.GONE);
            recipientWithoutPhoneNumbersSection.setEnabled(false);
            recipientSummarySection.setEnabled(false);

        } else {
            loadingRecipientsIndicator.setVisibility(View.GONE);
            recipientWithoutPhoneNumbersSection.setEnabled(true);
            recipientSummarySection.setEnabled(true);
        }
    }

    /**
     * Checks run in order: recipients with numbers first, then non-empty message text, and only
     * then confirmation or a direct send.
     */
    private void onSendClicked() {
        if (!hasRecipientsWithPhoneNumbers()) {
            MessagingUtils.showNoRecipientsAlert(getChildFragmentManager());
        } else if (!MessagingUtils.hasText(messageContent.getText())) {
            MessagingUtils.showNoMessageContentAlert(getChildFragmentManager());
        } else {
            if (showSendConfirmation) {
                showConfirmSendDialog();
            } else {
                sendTextMessage();
            }
        }
    }

    private void showConfirmSendDialog() {
        // The dialog is given the number of people who will receive the text.
        ConfirmSendPeopleTextDialogFragment dialogFragment =
                ConfirmSendPeopleTextDialogFragment.newInstance(texter.getPeopleWithPhoneNumbers().size());
        dialogFragment.show(getChildFragmentManager(),
                ConfirmSendPeopleTextDialogFragment.TAG);
    }

    private boolean hasRecipientsWithPhoneNumbers() {
        // False when the texter has not loaded, failed to load or lists no one with a mobile
        // number.
        return texter != null && texter.getPeopleWithPhoneNumbers() != null
                && texter.getPeopleWithPhoneNumbers().size() > 0;
    }

    /**
     * The reference text is read from the displayed view, so it is whatever updateReferenceInfo
     * last wrote.
     */
    private void sendTextMessage() {
        AnalyticsManager.getInstance().trackEventWithAttributes(getActivity(),
                "Send Team Text Message Initiated");
        MessagingUtils.sendSmsToPeople(getActivity(), texter.getPeopleWithPhoneNumbers(),
                messageContent.getText().toString(), phoneNumberReferenceInfo.getText().toString(), null);
    }

    @Subscribe
    public void onConfirmSendPeopleText(ConfirmSendPeopleTextEvent event) {
        sendTextMessage();
    }

    /**
     * Replaces the texter and rebuilds both id lists from it. On null, an alert is shown and the
     * id lists are left untouched. The summary and reference text are refreshed in both cases.
     */
    private void onTexterLoaded(PersonTexter personTexter) {
        texter = personTexter;
        if (texter == null) {
            showAlert(getString(R.string.people_text_loading_error_text), null);
        } else {
            peopleWithPhoneNumberIds.clear();
            for (Person person : texter.getPeopleWithPhoneNumbers()) {
                peopleWithPhoneNumberIds.add(person.getId());
            }
            peopleWithoutPhoneNumberIds.clear();
            for (Person person : texter.getPeopleWithoutPhoneNumbers()) {
                peopleWithoutPhoneNumberIds.add(person.getId());
            }
        }
        updateRecipientSummary();
        updateReferenceInfo();
    }

    ////// Event handlers ///////

    private void onRecipientsWithoutNumbersClicked(View v) {
        openMobileMissingActivity();
    }

    private void onRecipientSummaryClicked(View v) {
        openRecipientPicker();
    }

    private void onPhoneNumberHelpClicked(View v) {
        PlanningCenterOnlineAlertDialogFragment alertDialog = PlanningCenterOnlineAlertDialogFragment.newInstance(
                R.string.compose_text_phone_number_reference_help_title,
                R.string.compose_text_phone_number_reference_help_message);
        alertDialog.show(getChildFragmentManager(), PlanningCenterOnlineAlertDialogFragment.TAG);
    }

    private void onIncludePhoneNumberReferenceChanged(CompoundButton v, boolean c) {
        MessagingUtils.setIncludePhoneNumberReference(getActivity(), c);
        if (c) {
            phoneNumberReferenceInfoSection.setVisibility(View.VISIBLE);
        } else {
            phoneNumberReferenceInfoSection.setVisibility(View.GONE);
        }
    }

    //// Utils and intent launchers ////

    private final ActivityResultLauncher<Intent> mobileMissingLauncher =
            registerForActivityResult(new StartActivityForResult(),
                    result -> onPeopleFromMobileMissing(result));

    /**
     * Applies the mobile-missing screen's result. The without-number lists are rebuilt from the
     * returned people, and anyone who now has a mobile number is appended to the with-number
     * lists. For example, if three people come back and one now has a number, the with-number
     * count grows by one and the without-number count becomes two.
     */
    private void onPeopleFromMobileMissing(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            ArrayList<Person> updatedPeople = result.getData()
                    .getParcelableArrayListExtra("people");
            if (updatedPeople != null) {
                peopleWithoutPhoneNumberIds.clear();
                texter.getPeopleWithoutPhoneNumbers().clear();
                for (Person person : updatedPeople) {
                    if (person.hasMobilePhoneNumber()) {
                        peopleWithPhoneNumberIds.add(person.getId());
                        texter.getPeopleWithPhoneNumbers().add(person);
                    } else {
                        peopleWithoutPhoneNumberIds.add(person.getId());
                        texter.getPeopleWithoutPhoneNumbers().add(person);
                    }
                }
                Person.sortPeopleByName(texter.getPeopleWithPhoneNumbers());
                updateRecipientSummary();
                updateReferenceInfo();
            }
        }
    }

    /**
     * Does nothing before a texter exists. New list copies are passed, so the picker's changes
     * come back only through onRecipientsPicked; the literal argument is passed through as is.
     */
    protected void openRecipientPicker() {
        if (texter == null) {
            return;
        }
        Intent peopleFilterIntent =
                MessagePeopleRecipientsActivity.createIntent(organizationDataHelper.getCurrentOrganizationId(getActivity()),
                        new ArrayList<Person>(texter.getPeopleWithPhoneNumbers()),
                        new ArrayList<Person>(texter.getPeopleWithoutPhoneNumbers()),
                        1, getActivity()
                );
        recipientPickerLauncher.launch(peopleFilterIntent);
    }

    /**
     * Passes the texter's without-number list, cast to a Parcelable list for the intent extra; the
     * result arrives in onPeopleFromMobileMissing.
     */
    protected void openMobileMissingActivity() {
        Intent peopleFilterIntent =
                new Intent(getActivity(), MobileMissingActivity.class);
        peopleFilterIntent.putParcelableArrayListExtra("people",
                (ArrayList<? extends Parcelable>) texter.getPeopleWithoutPhoneNumbers());
        mobileMissingLauncher.launch(peopleFilterIntent);
    }

    /**
     * Builds the reference text from a copy of the with-number people, which is empty if there is
     * no texter yet, and from the loaded reference person. The formatter writes directly into
     * phoneNumberReferenceInfo.
     */
    protected void updateReferenceInfo() {
        List<Person> peopleWithNumbers = new ArrayList<>();
        if (texter != null) {
            peopleWithNumbers.addAll(texter.getPeopleWithPhoneNumbers());
        }
        phoneNumberReferenceFormatter.setReferenceText(peopleWithNumbers, referencePerson, phoneNumberReferenceInfo);
    }

    /**
     * The count comes from peopleWithPhoneNumberIds, and exactly 1 picks the singular summary
     * string while 0 or 4 pick the plural one. The without-number section appears only when the
     * texter has at least one such person, with that count formatted into the matching singular or
     * plural string.
     */
    protected void updateRecipientSummary() {
        recipientCountInfo.setText(Integer.toString(peopleWithPhoneNumberIds.size()));
        recipientSummaryInfo.setText(peopleWithPhoneNumberIds.size() == 1 ?
                getResources().getString(R.string.people_text_with_phone_numbers_single_summary_text) :
                getResources().getString(R.string.people_text_with_phone_numbers_summary_text));
        // The summary is made visible even when the count is zero.
        recipientSummarySection.setVisibility(View.VISIBLE);
        if (texter != null && texter.getPeopleWithoutPhoneNumbers().size() > 0) {
            int pplWithoutMobileCount = texter.getPeopleWithoutPhoneNumbers().size();
            String format = pplWithoutMobileCount == 1 ?
                    getString(R.string.compose_text_message_no_mobile_numbers_single_text) :
                    getString(R.string.compose_text_message_no_mobile_numbers_multiple_text);
            recipientWithoutPhoneNumbersSummaryInfo.setText(String.format(format, pplWithoutMobileCount));
            recipientWithoutPhoneNumbersSection.setVisibility(View.VISIBLE);
        } else {
            recipientWithoutPhoneNumbersSection.setVisibility(View.GONE);
        }
    }
}
