/*
 * Shows and edits a person's first name, last name and a single email address, then posts an
 * AddPersonSaveContactInfoEvent on the scoped bus once the names are filled in and any primary
 * email has an address. The Person comes from the arguments or from saved state and is edited in
 * place by text watchers and click listeners. onViewCreated gives it ContactData before any email
 * handler reads it. Editing controls are enabled only when the person's id is 0. Welcome email
 * templates arrive through a loader, and bus events from the template picker and the location
 * popup update the chosen template id and the email location.
 */
package com.elrinix.planningcenteronline.people;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiServiceHelper;
import com.elrinix.pco.api.people.PeopleApi;
import com.elrinix.pco.content.organization.OrganizationDataHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.elrinix.pco.content.people.loaders.WelcomeEmailTemplatesLoader;
import com.elrinix.pco.models.EmailTemplate;
import com.elrinix.pco.models.people.ContactData;
import com.elrinix.pco.models.people.EmailAddress;
import com.elrinix.pco.models.people.Person;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineAlertDialogFragment;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment;
import com.elrinix.planningcenteronline.people.events.AddPersonSaveContactInfoEvent;
import com.elrinix.planningcenteronline.people.events.EmailTemplateSelectedEvent;
import com.elrinix.planningcenteronline.people.profile.contactinfo.ContactInfoLocationSelectionPopup;
import com.elrinix.planningcenteronline.people.profile.contactinfo.events.ContactLocationSelectedEvent;
import com.elrinix.planningcenteronline.views.ExtendedEditText;
import com.elrinix.planningcenteronline.views.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import com.squareup.otto.Subscribe;

public class AddPersonContactInfoFragment extends PlanningCenterOnlineBaseFragment {

    @BindView(R.id.first_name)
    protected TextView firstName;

    @BindView(R.id.last_name)
    protected TextView lastName;

    @BindView(R.id.person_edit_contact_info_email_address_section)
    protected View emailAddressesSection;

    @BindView(R.id.person_add_contact_info_template_section)
    protected View welcomeEmailTemplateSection;

    @BindView(R.id.welcome_email_template_selection_section)
    protected View welcomeEmailTemplateSelectionSection;

    @BindView(R.id.welcome_email_template_name)
    protected TextView welcomeEmailTemplateName;

    // EmailAddress views
    private TextView emailLocation;
    private ContactInfoLocationSelectionPopup locationSelectionPopup;
    private ExtendedEditText emailAddressInput;
    private ImageView removeEmailButton;
    private View primarySelector;
    private View addEmailButton;

    @BindView(R.id.email_addresses_footer)
    protected View emailAddressesFooter;

    private Person person;
    private int organizationId;
    private String organizationName;
    private String peopleTimeZone;
    /**
     * Chooses between the save and next menu items in onPrepareOptionsMenu; it is not otherwise
     * read here.
     */
    private boolean hasRequiredProperties;
    /**
     * Starts at 0 and is posted unchanged in the save event when no template was picked or loaded
     * as selected.
     */
    private int welcomeEmailTemplateId = 0;
    /**
     * Final list shared by the loader callback, which refills it in place, and the template
     * picker, which is handed it when opened.
     */
    private final ArrayList<EmailTemplate> emailTemplates = new ArrayList<>();

    protected ApiServiceHelper apiServiceHelper = ApiFactory.getInstance().getServiceHelper();
    protected OrganizationDataHelper organizationDataHelper = OrganizationDataHelperFactory.getInstance().getOrganizationDataHelper();
    protected PeopleDataHelper peopleDataHelper = PeopleDataHelperFactory.getInstance().getPeopleDataHelper();
    protected PeopleApi peopleApi = ApiFactory.getInstance().getPeopleApi();

    /**
     * An id of 0 marks a new person; the name fields, the email row and the add and remove buttons
     * are enabled only in that case.
     */
    private boolean isNewPerson() {
        return person.getId() == 0;
    }

    /**
     * Returns true when there is no contact data or no primary email, so a person with no email
     * passes; only a primary email whose address is null or "" fails, since TextUtils.isEmpty
     * covers both.
     */
    private boolean hasValidPrimaryEmail(Person person) {
        if (person.getContactData() == null) {
            return true;
        }
        if (person.getContactData().getPrimaryEmailAddress() == null) {
            return true;
        }
        return !TextUtils.isEmpty(person.getContactData().getPrimaryEmailAddress().getAddress());
    }

    /**
     * Appends a blank address from createNewEmailAddress, shows it in the row and reveals the row
     * and template section while hiding the footer; updateAddEmailButtonState then disables the
     * add button because the list is no longer empty. Relies on the ContactData set in
     * onViewCreated.
     */
    private final View.OnClickListener addEmailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            EmailAddress emailAddress = EmailAddress.createNewEmailAddress();
            person.getContactData().getEmailAddresses().add(emailAddress);
            emailLocation.setText(emailAddress.getLocation());
            emailAddressInput.setText(emailAddress.getAddress());
            emailAddressesSection.setVisibility(View.VISIBLE);
            welcomeEmailTemplateSection.setVisibility(View.VISIBLE);
            emailAddressesFooter.setVisibility(View.GONE);
            updateAddEmailButtonState();
        }
    };

    /**
     * Drops the entry at index 0 and restores the empty layout; once the list is empty
     * updateAddEmailButtonState enables the add button again for a new person.
     */
    private final View.OnClickListener removeEmailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            person.getContactData().getEmailAddresses().remove(0);
            emailAddressesSection.setVisibility(View.GONE);
            welcomeEmailTemplateSection.setVisibility(View.GONE);
            emailAddressesFooter.setVisibility(View.VISIBLE);
            updateAddEmailButtonState();
        }
    };

    /**
     * On release of the back key the field gives up focus; returning false leaves the event
     * unconsumed, so normal back handling still runs.
     */
    private static boolean handleKeyClearFocus(View v, int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
            v.clearFocus();
        }
        return false;
    }

    /**
     * Passes the view's own focus change on to it as a window focus change.
     */
    private static void dispatchFocusChange(View v, boolean hasFocus) {
        v.dispatchWindowFocusChanged(hasFocus);
    }

    private final View.OnKeyListener keyListener = (view, keyCode, event) -> handleKeyClearFocus(view, keyCode, event);

    private final View.OnFocusChangeListener focusChangeListener = (v, hasFocus) -> dispatchFocusChange(v, hasFocus);

    /**
     * Index 0 is passed to the popup and comes back as ContactLocationSelectedEvent.itemIndex.
     */
    private final View.OnClickListener locationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reads the first address's current location so the popup opens on that value.
            String location = person.getContactData().getEmailAddresses().get(0).getLocation();
            locationSelectionPopup.show(v, location, 0);
        }
    };

    private void onTemplateSectionClicked(View view) {
        showEmailTemplateSelector();
    }

    /**
     * Both names must be non-null and not equal to ""; a name made only of spaces passes because
     * nothing trims it.
     */
    private boolean hasRequiredNames(Person person) {
        if (person.getFirstName() == null) {
            return false;
        }
        if (person.getFirstName().equals("")) {
            return false;
        }
        if (person.getLastName() == null) {
            return false;
        }
        if (person.getLastName().equals("")) {
            return false;
        }
        return true;
    }

    /**
     * Packs the Person as a Parcelable and the flag under the keys onCreate reads back.
     */
    public static AddPersonContactInfoFragment newInstance(Person person, boolean hasRequiredProperties) {
        AddPersonContactInfoFragment fragment = new AddPersonContactInfoFragment();
        Bundle args = new Bundle();
        args.putParcelable("person", person);
        args.putBoolean("has_required_properties", hasRequiredProperties);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Checks names before email; each failure shows one alert and returns without posting. On
     * success the keyboard is hidden and the edited person is posted with the current template id,
     * for example 0 if no template was ever selected.
     */
    private void saveContactInfo() {
        if (!hasRequiredNames(person)) {
            showMissingNameAlert();
            return;
        }
        if (!hasValidPrimaryEmail(person)) {
            showInvalidEmailAlert();
            return;
        }
        hideKeyboard();
        getScopedBus().post(new AddPersonSaveContactInfoEvent(person, welcomeEmailTemplateId));
    }

    private void showInvalidEmailAlert() {
        PlanningCenterOnlineAlertDialogFragment.newInstance(
                R.string.person_contact_info_email_alert_title,
                R.string.person_contact_info_email_alert_message
        ).show(getChildFragmentManager(),
                PlanningCenterOnlineAlertDialogFragment.TAG);
    }

    private void showMissingNameAlert() {
        PlanningCenterOnlineAlertDialogFragment.newInstance(
                R.string.person_contact_info_no_name_alert_title,
                R.string.person_contact_info_no_name_alert_message
        ).show(getChildFragmentManager(),
                PlanningCenterOnlineAlertDialogFragment.TAG);
    }

    private void showEmailTemplateSelector() {
        // The list is empty until onLoadFinished has run, so an early tap would open an empty
        // picker.
        EmailTemplateSelectionFragment fragment = EmailTemplateSelectionFragment.newInstance(emailTemplates);
        fragment.show(getChildFragmentManager(), EmailTemplateSelectionFragment.TAG);
    }

    /**
     * For an existing person the add button is always disabled; for a new one it is enabled only
     * while there are no addresses, so size 0 enables it and size 1 disables it.
     */
    private void updateAddEmailButtonState() {
        if (! isNewPerson()) {
            addEmailButton.setEnabled(false);
            return;
        }
        int numEmailAddresses = person.getContactData().getEmailAddresses().size();
        addEmailButton.setEnabled((numEmailAddresses <= 0));
    }

    @Subscribe
    public void onWelcomeEmailTemplateSelected(EmailTemplateSelectedEvent event) {
        // Shows the chosen subject, then marks as selected only the local entry whose id matches;
        // if no entry matches, every entry is cleared and welcomeEmailTemplateId keeps its old
        // value even though the name changed.
        welcomeEmailTemplateName.setText(event.emailTemplate.getSubject());
        for (EmailTemplate emailTemplate : emailTemplates) {
            if (emailTemplate.getId() == event.emailTemplate.getId()) {
                welcomeEmailTemplateId = event.emailTemplate.getId();
                emailTemplate.setSelected(true);
            } else {
                emailTemplate.setSelected(false);
            }
        }
    }

    @Subscribe
    public void onContactLocationSelectedEvent(ContactLocationSelectedEvent event) {
        // Only handle selections coming from this fragment's email location popup
        if (event.contactType == 0) {
            locationSelectionPopup.dismiss();
            // itemIndex is the 0 passed by locationClickListener, so the first address gets the
            // new location.
            person.getContactData().getEmailAddresses().get(event.itemIndex).setLocation(event.location);
            emailLocation.setText(event.location);
            updateAddEmailButtonState();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onCreateView may later replace this with the saved copy after recreation.
        person = getArguments().getParcelable("person");
        hasRequiredProperties = getArguments().getBoolean("has_required_properties");

        setHasOptionsMenu(true);
        // Registering here lets the two @Subscribe methods receive picker and popup events.
        getScopedBus().register(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.add_person_contact_info, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The saved Person carries edits made through the watchers, so restoring it before the
        // views are filled keeps typed names and email; the template id is restored too, though
        // onLoadFinished can overwrite it.
        if (savedInstanceState != null) {
            Person savedPerson = savedInstanceState.getParcelable("saved_person");
            if (savedPerson != null) {
                person = savedPerson;
            }
            welcomeEmailTemplateId = savedInstanceState.getInt("saved_email_template_id");

        }

        View rootView = inflater.inflate(R.layout.person_add_contact_info, container, false);
        ButterKnife.bind(this, rootView);

        firstName.setOnKeyListener(keyListener);
        firstName.setOnFocusChangeListener(focusChangeListener);
        // The text is set before the watcher is attached, so filling the field does not write back
        // into person.
        if (person.getFirstName() != null) {
            firstName.setText(person.getFirstName());
        } else {
            firstName.setText("");
        }
        firstName.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit goes straight into person, so the object later posted always matches
                // the field.
                person.setFirstName(s.toString());
            }
        });
        firstName.setEnabled(isNewPerson());

        lastName.setOnKeyListener(keyListener);
        lastName.setOnFocusChangeListener(focusChangeListener);
        if (person.getLastName() != null) {
            lastName.setText(person.getLastName());
        } else {
            lastName.setText("");
        }
        lastName.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                person.setLastName(s.toString());
            }
        });
        lastName.setEnabled(isNewPerson());

        // EmailAddress views
        emailLocation = (TextView) emailAddressesSection.findViewById(R.id.location);
        emailLocation.setOnClickListener(locationClickListener);
        emailLocation.setEnabled(isNewPerson());
        emailAddressInput = (ExtendedEditText) emailAddressesSection.findViewById(R.id.email_address);
        // ContactData may still be null here because onViewCreated, which creates it, runs after
        // onCreateView. With a primary email the row shows it and the footer hides; without one
        // the row and template section hide and the footer shows only for a new person.
        if (person.getContactData() != null
                && person.getContactData().getPrimaryEmailAddress() != null) {
            emailLocation.setText(person.getContactData().getPrimaryEmailAddress().getLocation());
            emailAddressInput.setText(person.getContactData().getPrimaryEmailAddress().getAddress());
            emailAddressesFooter.setVisibility(View.GONE);
        } else {
            emailAddressesSection.setVisibility(View.GONE);
            welcomeEmailTemplateSection.setVisibility(View.GONE);
            emailAddressesFooter.setVisibility(isNewPerson() ? View.VISIBLE : View.GONE);
        }
        emailAddressInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typed text is stored only on the primary address; with no primary address the
                // input is not kept on person.
                if (person.getContactData().getPrimaryEmailAddress() != null) {
                    person.getContactData().getPrimaryEmailAddress().setAddress(s.toString());
                }
            }
        });
        emailAddressInput.setEnabled(isNewPerson());
        primarySelector = emailAddressesSection.findViewById(R.id.primary_selector);
        // Hidden because this screen handles a single address and offers no primary choice.
        primarySelector.setVisibility(View.GONE);
        removeEmailButton = (ImageView) emailAddressesSection.findViewById(R.id.remove_item);
        removeEmailButton.setOnClickListener(removeEmailClickListener);
        removeEmailButton.setEnabled(isNewPerson());
        // INVISIBLE rather than GONE keeps the button's space in the row for an existing person.
        removeEmailButton.setVisibility(isNewPerson() ? View.VISIBLE : View.INVISIBLE);

        ((TextView) ViewUtils.findView(emailAddressesFooter, R.id.contact_info_add_button_text)).setText(R.string.person_contact_add_email);
        addEmailButton = ViewUtils.findView(emailAddressesFooter, R.id.add_button);
        addEmailButton.setOnClickListener(addEmailClickListener);

        welcomeEmailTemplateSelectionSection.setOnClickListener(view -> onTemplateSectionClicked(view));
        // Starts disabled; only onLoadFinished enables it, and only when a loaded template is
        // already marked selected.
        welcomeEmailTemplateSelectionSection.setEnabled(false);

        return rootView;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Save and next both validate and post the same event; which one is visible is set in
            // onPrepareOptionsMenu.
            case R.id.save:
            case R.id.next:
                saveContactInfo();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The popup is created in onViewCreated, so this assumes the view was created before the
        // pause.
        locationSelectionPopup.dismiss();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Exactly one item shows: save when hasRequiredProperties is false, next when it is true.
        menu.findItem(R.id.save).setVisible(!hasRequiredProperties);
        menu.findItem(R.id.next).setVisible(hasRequiredProperties);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (actionBarController != null) {
            actionBarController.setTitleResource(R.string.person_edit_contact_info_title);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the person with its unsaved edits and the template id, both read back in
        // onCreateView.
        outState.putParcelable("saved_person", person);
        outState.putInt("saved_email_template_id", welcomeEmailTemplateId);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These values are read before initLoader so onCreateLoader can pass them to the loader.
        organizationId = organizationDataHelper.getCurrentOrganizationId(getActivity());
        organizationName = organizationDataHelper.getOrganizationName(getActivity());
        peopleTimeZone = peopleDataHelper.getPeopleTimeZone(getActivity());
        // Gives the person ContactData so the email listeners and updateAddEmailButtonState can
        // dereference getContactData().
        if (person.getContactData() == null) {
            ContactData contactData = ContactData.createNewContactData(person.getId());
            person.setContactData(contactData);
        }
        updateAddEmailButtonState();

        // Id 0 must match the contactType filter in onContactLocationSelectedEvent.
        locationSelectionPopup = new ContactInfoLocationSelectionPopup(R.array.email_address_locations, 0, getActivity());
        // LoaderManager reuses an existing loader with id 0 after recreation instead of creating a
        // new one.
        LoaderManager.getInstance(this).initLoader(0, null, welcomeEmailTemplateCallbacks);

    }

    private final LoaderManager.LoaderCallbacks<List<EmailTemplate>> welcomeEmailTemplateCallbacks = new LoaderManager.LoaderCallbacks<List<EmailTemplate>>() {

        @Override
        public Loader<List<EmailTemplate>> onCreateLoader(int i, Bundle bundle) {
            // Built from the organization id, name and time zone captured in onViewCreated, with
            // the People API client.
            return new WelcomeEmailTemplatesLoader(getActivity(), organizationId, organizationName, peopleTimeZone, -1, peopleApi);
        }

        @Override
        public void onLoadFinished(Loader<List<EmailTemplate>> loader, List<EmailTemplate> data) {
            // Replaces the list in place; the first template already marked selected sets the
            // shown subject, enables the picker section and supplies welcomeEmailTemplateId. With
            // null data the list stays empty and nothing else changes.
            emailTemplates.clear();
            if (data != null) {
                emailTemplates.addAll(data);
                for (EmailTemplate emailTemplate : data) {
                    if (emailTemplate.isSelected()) {
                        welcomeEmailTemplateName.setText(emailTemplate.getSubject());
                        welcomeEmailTemplateSelectionSection.setEnabled(true);
                        welcomeEmailTemplateId = emailTemplate.getId();
                        break;
                    }
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<List<EmailTemplate>> loader) {

        }
    };
}
