/*
 * Lets the user edit a person's name, photo, email addresses, phone numbers, postal addresses,
 * birth date and anniversary, then saves the result through a loader. Edits go straight into the
 * person object: text watchers copy field text into it, and the row listeners change its contact
 * lists before notifying the matching RecyclerView adapter. Date pickers, the carrier and
 * text-notification dialogs and the location popups report back through events on the scoped bus,
 * which this fragment subscribes to after registering in onCreate. Saving validates the phone list
 * first, then runs the update loader, which either finishes the activity with RESULT_OK or shows
 * an alert. The working person, its unedited snapshot and the in-progress flag survive recreation
 * through the saved-instance bundle.
 */
package com.elrinix.planningcenteronline.people.profile.contactinfo;

import android.app.Activity;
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
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;
import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiDateUtils;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiServiceHelper;
import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.api.people.PeopleApi;
import com.elrinix.pco.content.SharedDataHelperFactory;
import com.elrinix.pco.content.organization.OrganizationDataHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.elrinix.pco.content.people.loaders.UpdatePersonContactInfoLoader;
import com.elrinix.pco.content.resources.ResourceStatus;
import com.elrinix.pco.content.resources.ResourcesDataHelper;
import com.elrinix.pco.models.people.Address;
import com.elrinix.pco.models.people.ContactData;
import com.elrinix.pco.models.people.EmailAddress;
import com.elrinix.pco.models.people.Person;
import com.elrinix.pco.models.people.PhoneNumber;
import com.elrinix.pco.models.people.PrimaryAware;
import com.elrinix.planningcenteronline.animation.PCOAnimationUtils;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineAlertDialogFragment;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment;
import com.elrinix.planningcenteronline.fragments.ProcessingAware;
import com.elrinix.planningcenteronline.people.PersonDataDetailAware;
import com.elrinix.planningcenteronline.people.profile.ProfileUtils;
import com.elrinix.planningcenteronline.people.profile.contactinfo.events.AnniversarySetEvent;
import com.elrinix.planningcenteronline.people.profile.contactinfo.events.BirthDateSetEvent;
import com.elrinix.planningcenteronline.people.profile.contactinfo.events.CarrierSelectedEvent;
import com.elrinix.planningcenteronline.people.profile.contactinfo.events.ContactLocationSelectedEvent;
import com.elrinix.planningcenteronline.people.profile.contactinfo.events.TextNotificationSettingsUpdatedEvent;
import com.elrinix.planningcenteronline.views.ViewUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import com.nostra13.universalimageloader.core.ImageLoader;

import com.squareup.otto.Subscribe;

@SuppressWarnings({
        "PMD.SingularField", "PMD.CommentRequired", "PMD.TooManyMethods", "PMD.GodClass",
        "PMD.ExcessiveClassLength", "PMD.CyclomaticComplexity", "PMD.NPathComplexity"
})
public class EditContactInfoFragment extends PlanningCenterOnlineBaseFragment
        implements ProcessingAware, PersonDataDetailAware {
    public static final String TAG = EditContactInfoFragment.class.getSimpleName();
    // Keys under which onSaveInstanceState stores the edited person, the unedited snapshot and the
    // save-in-progress flag; onCreateView reads them back when the view is recreated.
    private static final String SAVED_PERSON = "saved_person";
    private static final String SAVED_ORIGINAL_PERSON = "saved_original_person";
    static final String SAVED_UPDATING_PERSON_CONTACT_INFO = "saved_updating_person_contact_info";
    // Fragment tags for the two date pickers. onResume looks the pickers up by these tags to
    // attach the selection listeners again after the fragment is recreated.
    private static final String ANNIVERSARY_DATE_SELECTION_TAG = "anniversary_date_selection_tag";
    private static final String BIRTH_DATE_SELECTION_TAG = "birth_date_selection_tag";
    // Helpers and API objects taken from the shared factories when the instance is created. They
    // supply the organization date format, the current person id, the person and photo-upload
    // data, and the API handed to the update loader.
    protected OrganizationDataHelper organizationDataHelper = OrganizationDataHelperFactory.getInstance().getOrganizationDataHelper();
    protected ApiServiceHelper apiServiceHelper = ApiFactory.getInstance().getServiceHelper();
    protected PeopleDataHelper peopleDataHelper = PeopleDataHelperFactory.getInstance().getPeopleDataHelper();
    protected ResourcesDataHelper resourcesDataHelper = SharedDataHelperFactory.getInstance().getResourcesDataHelper();
    protected PeopleApi peopleApi = ApiFactory.getInstance().getPeopleApi();
    private final ImageLoader imageLoader = ImageLoader.getInstance();
    // The date pickers report the selection as UTC milliseconds at the start of the chosen day.
    // These listeners are kept in fields so that the same instances can be added again in
    // onResume.
    private final MaterialPickerOnPositiveButtonClickListener<Long> birthDateSetListener = selection -> setBirthDate(selection);
    private final MaterialPickerOnPositiveButtonClickListener<Long> anniversarySetListener = selection -> setAnniversary(selection);
    private int organizationId;
    // Organization date format, read in onViewCreated. The value 2 selects day-first dd/MM/yyyy
    // for display and any other value selects month-first MM/dd/yyyy.
    private int dateFormatType;
    // True from onCreateLoader until onLoadFinished. It is saved with the instance so that a
    // recreated view can reattach to the running loader and show the processing indicator again.
    private boolean updatingPersonContactInfo = false;
    // Working copy that every listener and watcher edits and that the loader sends on save.
    private Person person;
    // Snapshot taken on first creation, compared with person in hasUnsavedChanges.
    private Person originalPerson;

    // Adapters for the three contact lists, created in onViewCreated. The listeners below change
    // person's lists and then notify these adapters.
    private EditContactInfoEmailRecyclerAdapter emailAdapter;
    private EditContactInfoPhoneNumberRecyclerAdapter phoneNumberAdapter;
    private EditContactInfoAddressRecyclerAdapter addressAdapter;

    // Location popups created in onViewCreated with contact types 0, 1 and 2. The same numbers
    // select the branch taken in onContactLocationSelectedEvent.
    private ContactInfoLocationSelectionPopup emailLocationPopup;
    private ContactInfoLocationSelectionPopup phoneLocationPopup;
    private ContactInfoLocationSelectionPopup addressLocationPopup;

    @BindView(R.id.person_photo)
    protected ImageView personPhoto;

    @BindView(R.id.updating_person_photo_progress)
    protected View updatingPersonPhotoProgress;

    @BindView(R.id.update_photo)
    protected View updatePhoto;

    @BindView(R.id.first_name)
    protected EditText firstName;

    @BindView(R.id.last_name)
    protected EditText lastName;

    @BindView(R.id.email_addresses_recycler_view)
    protected RecyclerView emailAddressesRecyclerView;

    @BindView(R.id.email_addresses_footer)
    protected View emailFooter;

    @BindView(R.id.phone_numbers_recycler_view)
    protected RecyclerView phoneNumbersRecyclerView;

    @BindView(R.id.phone_numbers_footer)
    protected View phoneNumberFooter;


    @BindView(R.id.addresses_recycler_view)
    protected RecyclerView addressesRecyclerView;

    @BindView(R.id.addresses_footer)
    protected View addressFooter;

    @BindView(R.id.birth_date)
    protected TextView birthDate;

    @BindView(R.id.birth_date_container)
    protected View birthDateContainer;

    @BindView(R.id.remove_birth_date)
    protected View removeBirthDate;

    @BindView(R.id.anniversary)
    protected TextView anniversary;

    @BindView(R.id.anniversary_container)
    protected View anniversaryContainer;

    @BindView(R.id.remove_anniversary)
    protected View removeAnniversary;

    // Indicator shown while the update loader is running and hidden when its result arrives.
    @BindView(R.id.running_person_contact_info_processing_indicator)
    protected View runningPersonContactInfoProcessingIndicator;


    // Each row listener reads the entry's list position from the clicked view's tag, so the tag
    // must hold the index of the entry in person's contact list. Here the popup opens with that
    // entry's current location and index, which come back in a ContactLocationSelectedEvent.
    private final View.OnClickListener emailLocationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int itemIndex = (int) view.getTag();
            String location = person.getContactData().getEmailAddresses().get(itemIndex).getLocation();
            emailLocationPopup.show(view, location, itemIndex);
        }
    };

    // Makes the tapped email the only primary one. Only rows whose flag actually changes are
    // notified, so tapping the entry that is already primary changes nothing. Example with three
    // entries, index 0 primary and index 2 tapped: index 0 is cleared and notified, index 1 is
    // untouched, index 2 is set and notified.
    private final View.OnClickListener emailPrimaryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int clickedIndex = (int) view.getTag();
            // Loop through addresses. Set the clicked entry to primary.
            // Set all others to non-primary.
            int currentIndex = 0;
            for (EmailAddress currentEmailAddress : person.getContactData().getEmailAddresses()) {
                if (currentIndex == clickedIndex) {
                    if (!currentEmailAddress.isPrimary()) {
                        currentEmailAddress.setPrimary(true);
                        emailAdapter.notifyItemChanged(currentIndex);
                    }
                } else if (currentEmailAddress.isPrimary()){
                    currentEmailAddress.setPrimary(false);
                    emailAdapter.notifyItemChanged(currentIndex);
                }
                currentIndex++;
            }
        }
    };

    // Phone counterpart of the email location listener; the chosen location arrives back with
    // contact type 1.
    private final View.OnClickListener phoneLocationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int itemIndex = (int) view.getTag();
            String location = person.getContactData().getPhoneNumbers().get(itemIndex).getLocation();
            phoneLocationPopup.show(view, location, itemIndex);
        }
    };

    // Address counterpart of the email location listener; the chosen location arrives back with
    // contact type 2.
    private final View.OnClickListener addressLocationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int itemIndex = (int) view.getTag();
            String location = person.getContactData().getAddresses().get(itemIndex).getLocation();
            addressLocationPopup.show(view, location, itemIndex);
        }
    };

    // Address version of the single-primary rule used by the email and phone listeners: one pass
    // clears every other primary and sets the tapped one.
    private final View.OnClickListener addressPrimaryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int clickedIndex = (int) view.getTag();
            // Loop through addresses. Set the clicked entry to primary.
            // Set all others to non-primary.
            int currentIndex = 0;
            for (Address currentAddress : person.getContactData().getAddresses()) {
                if (currentIndex == clickedIndex) {
                    if (!currentAddress.isPrimary()) {
                        currentAddress.setPrimary(true);
                        addressAdapter.notifyItemChanged(currentIndex);
                    }
                } else if (currentAddress.isPrimary()){
                    currentAddress.setPrimary(false);
                    addressAdapter.notifyItemChanged(currentIndex);
                }
                currentIndex++;
            }
        }
    };

    // Stores the switch state on the phone entry at the tagged index. The comparison skips both
    // the update and the rebind when the entry already holds that state, as when a rebind sets the
    // switch to the stored value, so the notify does not repeat itself.
    private final CompoundButton.OnCheckedChangeListener textEnabledChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            int itemIndex = (int) compoundButton.getTag();
            if (person.getContactData().getPhoneNumbers().get(itemIndex).isTextEnabled() != b) {
                person.getContactData().getPhoneNumbers().get(itemIndex).setTextEnabled(b);
                phoneNumberAdapter.notifyItemChanged(itemIndex);
            }
        }
    };

    // Opens the carrier dialog with the entry's current carrier and its index; the choice returns
    // through onCarrierSelectedEvent with the same index.
    private final View.OnClickListener carrierClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int itemIndex = (int) view.getTag();
            PhoneNumber phoneNumber = person.getContactData().getPhoneNumbers().get(itemIndex);
            showCarrierSelection(phoneNumber.getTextSetting().getCarrier(), itemIndex);
        }
    };

    // Opens the text-notification dialog for one phone entry, seeded with its four current
    // settings. Any dialog already under the same tag is removed in the same transaction so only
    // one is shown, and the transaction is added to the back stack. The result returns through
    // onNotificationSettingsUpdated with the same index.
    private final View.OnClickListener textSettingsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int itemIndex = (int) view.getTag();
            PhoneNumber phoneNumber = person.getContactData().getPhoneNumbers().get(itemIndex);
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            Fragment previous = getChildFragmentManager().findFragmentByTag(TextNotificationSelectionFragment.TAG);
            if (previous != null) {
                transaction.remove(previous);
            }
            transaction.addToBackStack(null);
            DialogFragment dialogFragment =  TextNotificationSelectionFragment.newInstance(
                    itemIndex,
                    phoneNumber.getTextSetting().isSchedulingRequestsEnabled(),
                    phoneNumber.getTextSetting().isSchedulingRepliesEnabled(),
                    phoneNumber.getTextSetting().isGeneralEmailsEnabled(),
                    phoneNumber.getTextSetting().isRemindersEnabled());
            dialogFragment.show(transaction, TextNotificationSelectionFragment.TAG);
        }
    };

    // Phone version of the single-primary rule: one pass clears every other primary and sets the
    // tapped entry, notifying only rows that changed.
    private final View.OnClickListener phonePrimaryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int clickedIndex = (int) view.getTag();
            // Loop through phone numbers. Set the clicked entry to primary.
            // Set all others to non-primary.
            int currentIndex = 0;
            for (PhoneNumber currentPhoneNumber : person.getContactData().getPhoneNumbers()) {
                if (currentIndex == clickedIndex) {
                    if (!currentPhoneNumber.isPrimary()) {
                        currentPhoneNumber.setPrimary(true);
                        phoneNumberAdapter.notifyItemChanged(currentIndex);
                    }
                } else if (currentPhoneNumber.isPrimary()){
                    currentPhoneNumber.setPrimary(false);
                    phoneNumberAdapter.notifyItemChanged(currentIndex);
                }
                currentIndex++;
            }
        }
    };

    // Shared by the name fields and the text fields of every row; see handleBackKey.
    private final View.OnKeyListener keyListener = (view, keyCode, keyEvent) -> handleBackKey(view, keyCode, keyEvent);

    // Given to the address adapter only; see handleEditorAction.
    private final TextView.OnEditorActionListener addressKeyListener = (textView, i, keyEvent) -> handleEditorAction(textView, i, keyEvent);

    // Removes the entry at the tagged index, then makes sure a primary remains: removing the only
    // primary of three entries promotes the new first entry. The whole list is then rebound,
    // because every entry after the removed one has moved up one position and each row's listeners
    // rely on its position.
    private final View.OnClickListener emailRemoveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int itemIndex = (int) view.getTag();
            person.getContactData().getEmailAddresses().remove(itemIndex);
            ensureOnePrimary(person.getContactData().getEmailAddresses(), emailAdapter);
            refreshRecyclerView(emailAddressesRecyclerView);
        }
    };

    // Phone counterpart of the email removal, with the same primary repair and full rebind.
    private final View.OnClickListener phoneRemoveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int itemIndex = (int) view.getTag();
            person.getContactData().getPhoneNumbers().remove(itemIndex);
            ensureOnePrimary(person.getContactData().getPhoneNumbers(), phoneNumberAdapter);
            refreshRecyclerView(phoneNumbersRecyclerView);
        }
    };

    // Address counterpart of the email removal, with the same primary repair and full rebind.
    private final View.OnClickListener addressRemoveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int itemIndex = (int) view.getTag();
            person.getContactData().getAddresses().remove(itemIndex);
            ensureOnePrimary(person.getContactData().getAddresses(), addressAdapter);
            refreshRecyclerView(addressesRecyclerView);
        }
    };

    // Passes each focus change on as a window focus change of the same view; see
    // dispatchFocusChanged.
    private final View.OnFocusChangeListener focusChangeListener = (view, hasFocus) -> dispatchFocusChanged(view, hasFocus);

    // Callbacks for the single update loader, which always uses id 0.
    private final LoaderManager.LoaderCallbacks<Integer> updateLoaderCallbacks = new LoaderManager.LoaderCallbacks<Integer>() {
        @Override
        public void onLoadFinished(Loader<Integer> loader, Integer result) {
            // A null result and a non-success code both end in the same failure alert, leaving the
            // user on the screen with their edits.
            if (result != null) {
                if (ApiUtils.getInstance().isSuccessCode(result)) {
                    // success, return
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                } else {
                    // error, show alert
                    showAlert(getString(R.string.contact_info_save_failure_message), null);
                }
            } else {
                // error, show alert
                showAlert(getString(R.string.contact_info_save_failure_message), null);
            }
            // Destroying loader 0 after handling the result stops a later initLoader from
            // delivering this same result again; the next save creates a fresh loader through
            // restartLoader.
            LoaderManager.getInstance(EditContactInfoFragment.this).destroyLoader(0);
            // Clearing the flag stops onCreateView from reattaching to a finished save after a
            // later recreation.
            updatingPersonContactInfo = false;
            hideProcessing();
        }

        @Override
        public void onLoaderReset(Loader<Integer> loader) {

        }

        @Override
        public Loader<Integer> onCreateLoader(int id, Bundle args) {
            // Only called when no loader with id 0 exists, so the flag and indicator are set each
            // time a new save starts. The loader receives the current person, with all edits, and
            // the organization id.
            updatingPersonContactInfo = true;
            showProcessing();
            return new UpdatePersonContactInfoLoader(getActivity(), organizationId, person, peopleApi, peopleDataHelper);
        }
    };

    // On release of the back key the focused field loses focus. Returning false leaves the key
    // event unconsumed, so normal back handling still runs.
    private static boolean handleBackKey(View view, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            view.clearFocus();
        }
        return false;
    }

    // The Done action on an address field clears its focus and hides the keyboard; returning false
    // lets the default editor handling run as well.
    private boolean handleEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        if (i == EditorInfo.IME_ACTION_DONE) {
            textView.clearFocus();
            hideKeyboard();
        }
        return false;
    }

    // Forwards a field's focus change as a window focus change of that same view.
    private static void dispatchFocusChanged(View view, boolean b) { view.dispatchWindowFocusChanged(b); }

    // Converts the picker's UTC millisecond selection to a yyyy-MM-dd string in US locale and
    // posts it. onBirthDateSetEvent then fills the field, and the field's watcher writes the value
    // back into person.
    private void setBirthDate(Long date) {
        Calendar calendar = toUtcCalendar(date);
        getScopedBus().post(new BirthDateSetEvent(ApiDateUtils.formatDate(calendar.getTime(), "yyyy-MM-dd", Locale.US, true)));
    }

    // Anniversary counterpart of setBirthDate; the posted event is handled by
    // onAnniversarySetEvent.
    private void setAnniversary(Long date) {
        Calendar calendar = toUtcCalendar(date);
        getScopedBus().post(new AnniversarySetEvent(ApiDateUtils.formatDate(calendar.getTime(), "yyyy-MM-dd", Locale.US, true)));
    }

    // Starts the profile photo upload flow for this person. Progress then shows through the
    // resource-status observer set up in onCreate, and the new photo through the person observer.
    private void onPhotoClick(View view) {
        ProfileUtils.startProfilePhotoUpload(
                getActivity(),
                person.getId(), organizationId,
                person.getPhotoThumbnailUrl(),
                false,
                R.string.profile_picture_update_options_dialog_title
        );
    }

    // Appends a new blank email and announces the insertion at the last index before
    // ensureOnePrimary may change flags. Adding to an empty list gives one entry, which
    // ensureOnePrimary marks primary. When the list grows from one entry to two, the first row is
    // rebound as well, since it is no longer the sole entry.
    private void onAddEmailClick(View view) {
        person.getContactData().getEmailAddresses().add(EmailAddress.createNewEmailAddress());
        emailAdapter.notifyItemInserted(person.getContactData().getEmailAddresses().size() - 1);
        ensureOnePrimary(person.getContactData().getEmailAddresses(), emailAdapter);
        if (person.getContactData().getEmailAddresses().size() == 2) {
            emailAdapter.notifyItemChanged(0);
        }
    }

    // Phone version of onAddEmailClick, with the same primary handling and first-row rebind at two
    // entries.
    private void onAddPhoneClick(View view) {
        person.getContactData().getPhoneNumbers().add(PhoneNumber.createNewPhoneNumber());
        phoneNumberAdapter.notifyItemInserted(person.getContactData().getPhoneNumbers().size() - 1);
        ensureOnePrimary(person.getContactData().getPhoneNumbers(), phoneNumberAdapter);
        if (person.getContactData().getPhoneNumbers().size() == 2) {
            phoneNumberAdapter.notifyItemChanged(0);
        }
    }

    // Address version of onAddEmailClick, with the same primary handling and first-row rebind at
    // two entries.
    private void onAddAddressClick(View view) {
        person.getContactData().getAddresses().add(Address.createNewAddress());
        addressAdapter.notifyItemInserted(person.getContactData().getAddresses().size() - 1);
        ensureOnePrimary(person.getContactData().getAddresses(), addressAdapter);
        if (person.getContactData().getAddresses().size() == 2) {
            addressAdapter.notifyItemChanged(0);
        }

    }

    private void onBirthDateClick(View view) {
        showBirthDatePicker();
    }

    // Clearing the text runs the field's watcher, which sets the person's birth date from the
    // empty text.
    private void onRemoveBirthDateClick(View view) {
        birthDate.setText("");
    }

    private void onAnniversaryClick(View view) {
        showAnniversaryPicker();
    }

    // Clearing the text runs the anniversary watcher, which sets the person's anniversary from the
    // empty text.
    private void onRemoveAnniversaryClick(View view) {
        anniversary.setText("");
    }

    // The arguments are read back in onCreate. Both keys must be present, since onCreate uses the
    // person without a null check.
    public static EditContactInfoFragment newInstance(int organizationId, Person person) {
        EditContactInfoFragment instance = new EditContactInfoFragment();
        Bundle argument = new Bundle();
        argument.putInt("organization_id", organizationId);
        argument.putParcelable("person", person);
        instance.setArguments(argument);
        return instance;
    }

    // Called after a removal. Hides the keyboard first when a field inside the list holds focus,
    // then rebinds every row.
    private void refreshRecyclerView(RecyclerView recyclerView) {
        // Hide the keyboard if a field in the list has focus
        if (recyclerView.findFocus() != null) {
            hideKeyboard();
        }
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    // Only thumbnails whose URL starts with https: are loaded through the image loader; a null or
    // any other URL shows the placeholder, and a null person leaves the photo as it is.
    private void showPersonPhoto(Person person) {
        if (person != null) {
            if (person.getPhotoThumbnailUrl() != null
                    && person.getPhotoThumbnailUrl().startsWith("https:")) {
                imageLoader.displayImage(person.getPhotoThumbnailUrl(), personPhoto);
            } else {
                personPhoto.setImageResource(R.drawable.missing_person_thumbnail_placeholder);
            }
        }
    }

    // Shows the upload spinner while at least one photo-upload status exists and hides it when the
    // list is null or empty. Visibility is only changed when it differs from the current state.
    private void updatePhotoProgress(List<ResourceStatus> statusList) {
        if (statusList != null && statusList.size() > 0) {
            if (updatingPersonPhotoProgress.getVisibility() != View.VISIBLE) {
                updatingPersonPhotoProgress.setVisibility(View.VISIBLE);
            }
        } else {
            if (updatingPersonPhotoProgress.getVisibility() != View.GONE) {
                updatingPersonPhotoProgress.setVisibility(View.GONE);
            }
        }
    }

    // Reads the millisecond value in the UTC zone so the calendar holds the same day the picker
    // selected, whatever the device's time zone.
    private Calendar toUtcCalendar(Long date) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+0000"), Locale.US);
        calendar.setTimeInMillis(date);
        return calendar;
    }

    // Every Mobile entry with texting enabled needs a non-null, non-empty carrier; the first one
    // without stops the loop and fails the check. Entries at other locations, or with texting off,
    // are not checked. An empty list passes.
    private boolean hasValidCarriers(List<PhoneNumber> phoneNumbers) {
        boolean allHaveValidCarriers = true;
        for (PhoneNumber phoneNumber : phoneNumbers) {
            if (phoneNumber.getLocation().equals("Mobile") && phoneNumber.isTextEnabled()) {
                String carrier = phoneNumber.getTextSetting().getCarrier();
                if (carrier == null || carrier.equals("")) {
                    allHaveValidCarriers = false;
                    break;
                }
            }
        }
        return allHaveValidCarriers;
    }

    // For each Mobile entry, counts the Mobile entries with an equal number, itself included, so a
    // count of 2 means a duplicate. Example: Mobile 123, Home 123, Mobile 123 gives the first
    // entry counts of 1 and then 2, so the check fails. TextUtils.equals treats two null numbers
    // as equal.
    private boolean hasNoDuplicateMobileNumbers(List<PhoneNumber> phoneNumbers) {
        boolean allUnique = true;
        for (PhoneNumber currentPhoneNumber : phoneNumbers) {
            if (currentPhoneNumber.getLocation().equals("Mobile")) {
                int occurrenceCount = 0;
                for (PhoneNumber anotherPhoneNumber : phoneNumbers) {
                    if (TextUtils.equals(anotherPhoneNumber.getNumber(), currentPhoneNumber.getNumber())
                            && anotherPhoneNumber.getLocation().equals("Mobile")) {
                        // occurrenceCount starts at 0. Since we're comparing to itself
                        // when we get to the exact same PhoneNumber, we expect occurrenceCount to be
                        // 1. Therefore, if it's ever > 1 when we get an equality hit, we have
                        // a duplicate Mobile number.
                        occurrenceCount++;
                        if (occurrenceCount > 1) {
                            allUnique = false;
                            break;
                        }
                    }
                }
            }
            // All done once dup is found
            if (!allUnique) {
                // The inner break only ends the inner loop, so this check ends the outer one.
                break;
            }
        }
        return allUnique;
    }

    // The contact data is cleansed first, then both checks run on its phone list. If both fail,
    // only the missing-carrier alert is shown; the duplicate alert appears on a later save once
    // carriers are set.
    private void validateAndSave() {
        person.getContactData().cleanseContactData();
        boolean allHaveValidCarriers = hasValidCarriers(person.getContactData().getPhoneNumbers());
        boolean allUnique =  hasNoDuplicateMobileNumbers(person.getContactData().getPhoneNumbers());
        if (allHaveValidCarriers && allUnique) {
            saveContactInfo();
        } else if (!allHaveValidCarriers) {
            showNoCarrierAlert();
        } else if (!allUnique) {
            showDuplicateMobileAlert();
        }
    }

    // True when the helper finds person's content different from the snapshot taken before
    // editing.
    @Override
    public boolean hasUnsavedChanges() {
        return !PersonContactInfoEditorHelper.contentEqual(originalPerson, person);
    }

    // Parses a stored yyyy-MM-dd value in UTC to seed a picker. A null value, or text that does
    // not parse, leaves the calendar at the current moment, so the picker opens on today.
    private Calendar parseDateToCalendar(String date) {
        TimeZone timeZone = TimeZone.getTimeZone("GMT+0000");
        Locale locale = Locale.US;

        Calendar calendar = Calendar.getInstance(timeZone, locale);
        Date parsedDate = new Date();

        DateFormat df = new SimpleDateFormat("yyyy-MM-dd", locale);
        df.setTimeZone(timeZone);
        try {
            Date result = date != null ? df.parse(date) : null;
            if (result != null) {
                parsedDate = result;
            }
        } catch (ParseException e) {
            // fall back to the current date
        }
        calendar.setTime(parsedDate);
        return calendar;
    }

    // Must run after dateFormatType is read. Each field is filled before its watcher is attached,
    // so the initial text is not written back into person. After that, every change to the shown
    // text, from a picker event or the remove button, goes to ApiDateUtils.formatPcoDate with the
    // display pattern first and yyyy-MM-dd second, the reverse of the fill step, and the result is
    // stored on person.
    private void setupDateFields() {
        if (person.getBirthdate() != null) {
            // With format type 2 the field uses dd/MM/yyyy, so 5 March 1990 reads 05/03/1990;
            // otherwise MM/dd/yyyy gives 03/05/1990.
            String formatPattern = dateFormatType == 2 ? "dd/MM/yyyy" : "MM/dd/yyyy";
            birthDate.setText(ApiDateUtils.formatPcoDate(person.getBirthdate(), "yyyy-MM-dd", formatPattern, Locale.US));
        } else {
            birthDate.setText("");
        }
        birthDate.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                person.setBirthdate(
                        ApiDateUtils.formatPcoDate(
                                editable.toString(),
                                dateFormatType == 2 ? "dd/MM/yyyy" : "MM/dd/yyyy",
                                "yyyy-MM-dd",
                                Locale.US
                        )
                );
            }
        });

        // Anniversary is filled and watched in the same way and order as the birth date above.
        if (person.getAnniversary() != null) {
            String formatPattern = dateFormatType == 2 ? "dd/MM/yyyy" : "MM/dd/yyyy";
            anniversary.setText(ApiDateUtils.formatPcoDate(person.getAnniversary(), "yyyy-MM-dd", formatPattern, Locale.US));
        } else {
            anniversary.setText("");
        }

        anniversary.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                person.setAnniversary(
                        ApiDateUtils.formatPcoDate(
                                editable.toString(),
                                dateFormatType == 2 ? "dd/MM/yyyy" : "MM/dd/yyyy",
                                "yyyy-MM-dd",
                                Locale.US
                        )
                );
            }
        });
    }

    // Keeps at least one primary entry: a single entry is always made primary, and when several
    // entries have none primary the first is promoted and its row rebound. An empty list is left
    // alone, and extra primaries are not cleared.
    private void ensureOnePrimary(List<? extends PrimaryAware> primaryAwares, RecyclerView.Adapter adapter) {
        if (primaryAwares.size() == 1) {
            primaryAwares.get(0).setPrimary(true);
            adapter.notifyItemChanged(0);
        } else if (primaryAwares.size() > 1) {
            boolean primaryFound = false;
            for (PrimaryAware primaryAware : primaryAwares) {
                if (primaryAware.isPrimary()) {
                    primaryFound = true;
                    break;
                }
            }
            if (!primaryFound) {
                primaryAwares.get(0).setPrimary(true);
                adapter.notifyItemChanged(0);
            }
        }
    }

    // Opens the picker on the stored anniversary, or on today when none parses, and attaches the
    // field-held listener so onResume can add the same one again after recreation.
    private void showAnniversaryPicker() {
        Calendar cal = parseDateToCalendar(person.getAnniversary());

        MaterialDatePicker<Long> datePicker = MaterialDatePicker.Builder.datePicker()
                .setSelection(cal.getTimeInMillis())
                .build();

        datePicker.addOnPositiveButtonClickListener(anniversarySetListener);
        datePicker.show(getChildFragmentManager(), ANNIVERSARY_DATE_SELECTION_TAG);
    }

    // Birth date counterpart of showAnniversaryPicker, seeded from the stored birth date.
    private void showBirthDatePicker() {
        Calendar cal = parseDateToCalendar(person.getBirthdate());

        MaterialDatePicker<Long> datePicker = MaterialDatePicker.Builder.datePicker()
                .setSelection(cal.getTimeInMillis())
                .build();

        datePicker.addOnPositiveButtonClickListener(birthDateSetListener);
        datePicker.show(getChildFragmentManager(), BIRTH_DATE_SELECTION_TAG);

    }

    private void showNoCarrierAlert() {
        PlanningCenterOnlineAlertDialogFragment.newInstance(
                R.string.person_contact_info_no_carrier_selected_alert_title,
                R.string.person_contact_info_no_carrier_selected_alert_message
        ).show(getChildFragmentManager(), PlanningCenterOnlineAlertDialogFragment.TAG);
    }

    // The dialog gets the current carrier and the phone entry's index, which come back in
    // CarrierSelectedEvent.
    private void showCarrierSelection(String currentCarrier, int itemIndex) {
        DialogFragment dialogFragment =  CarrierSelectionFragment.newInstance(currentCarrier, itemIndex);
        dialogFragment.show(getChildFragmentManager(), CarrierSelectionFragment.className);
    }

    private void showDuplicateMobileAlert() {
        PlanningCenterOnlineAlertDialogFragment.newInstance(
                R.string.person_contact_info_duplicate_mobile_number_alert_title,
                R.string.person_contact_info_duplicate_mobile_number_alert_message
        ).show(getChildFragmentManager(), PlanningCenterOnlineAlertDialogFragment.TAG);
    }

    // restartLoader discards any previous loader with id 0 and starts a new one, so each save
    // sends the person as it is at that moment.
    private void saveContactInfo() {
        LoaderManager.getInstance(this).restartLoader(0, null, updateLoaderCallbacks);
    }

    @Override
    public void showProcessing() {
        PCOAnimationUtils.showLoading(runningPersonContactInfoProcessingIndicator);
    }

    @Override
    public void hideProcessing() {
        PCOAnimationUtils.hideLoading(runningPersonContactInfoProcessingIndicator);
    }

    // Fills the anniversary field in the organization's display pattern from the event's
    // yyyy-MM-dd date; the text watcher then stores it on person.
    @Subscribe
    public void onAnniversarySetEvent(AnniversarySetEvent anniversarySetEvent) {
        String formatPattern = dateFormatType == 2 ? "dd/MM/yyyy" : "MM/dd/yyyy";
        anniversary.setText(ApiDateUtils.formatPcoDate(anniversarySetEvent.date, "yyyy-MM-dd", formatPattern, Locale.US));
    }

    // Fills the birth date field the same way; the watcher then stores the new value on person.
    @Subscribe
    public void onBirthDateSetEvent(BirthDateSetEvent birthDateSetEvent) {
        String formatPattern = dateFormatType == 2 ? "dd/MM/yyyy" : "MM/dd/yyyy";
        birthDate.setText(ApiDateUtils.formatPcoDate(birthDateSetEvent.date, "yyyy-MM-dd", formatPattern, Locale.US));
    }

    // Sets the carrier and its display name on the phone entry at the event's index, rebinds that
    // row and closes the carrier dialog if it is still present.
    @Subscribe
    public void onCarrierSelectedEvent(CarrierSelectedEvent carrierSelectedEvent) {
        PhoneNumber phoneNumber = person.getContactData().getPhoneNumbers().get(carrierSelectedEvent.itemIndex);
        phoneNumber.getTextSetting().setCarrier(carrierSelectedEvent.carrier);
        phoneNumber.setCarrierName(carrierSelectedEvent.carrierName);
        phoneNumberAdapter.notifyItemChanged(carrierSelectedEvent.itemIndex);
        CarrierSelectionFragment dialog = (CarrierSelectionFragment) getChildFragmentManager().findFragmentByTag(CarrierSelectionFragment.className);
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Subscribe
    public void onContactLocationSelectedEvent(ContactLocationSelectedEvent contactLocationSelectedEvent) {
        // Contact type 0 is email, 1 phone and 2 address, matching the numbers given to the popups
        // in onViewCreated. The matching popup is closed, the location stored on the indexed entry
        // and its row rebound. Any other type is ignored.
        switch (contactLocationSelectedEvent.contactType) {
            case 0:
                emailLocationPopup.dismiss();
                person.getContactData().getEmailAddresses().get(contactLocationSelectedEvent.itemIndex).setLocation(contactLocationSelectedEvent.location);
                emailAdapter.notifyItemChanged(contactLocationSelectedEvent.itemIndex);
                break;
            case 1:
                phoneLocationPopup.dismiss();
                person.getContactData().getPhoneNumbers().get(contactLocationSelectedEvent.itemIndex).setLocation(contactLocationSelectedEvent.location);
                // Texting is turned off for any phone entry whose new location is not Mobile.
                if (!contactLocationSelectedEvent.location.equals("Mobile")) {
                    person.getContactData().getPhoneNumbers().get(contactLocationSelectedEvent.itemIndex).setTextEnabled(false);
                }
                phoneNumberAdapter.notifyItemChanged(contactLocationSelectedEvent.itemIndex);
                break;
            case 2:
                addressLocationPopup.dismiss();
                person.getContactData().getAddresses().get(contactLocationSelectedEvent.itemIndex).setLocation(contactLocationSelectedEvent.location);
                addressAdapter.notifyItemChanged(contactLocationSelectedEvent.itemIndex);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();


        // organizationId and person come from the arguments set by newInstance; after recreation
        // person may be replaced from the saved state in onCreateView.
        organizationId = args.getInt("organization_id");
        person = args.getParcelable("person");

        // The snapshot is only taken on first creation. After recreation onCreateView restores it
        // from the saved state instead, so changes made before recreation still count as unsaved.
        if (savedInstanceState == null) {
            // Copy person so we can later determine whether there were any
            // changes
            originalPerson = PersonContactInfoEditorHelper.copyWithContactData(person);
        }

        // Observers tied to this fragment's lifecycle: updates to the person refresh the photo,
        // and the statuses of person_photo_upload resources toggle the upload spinner.
        EditContactInfoViewModel model = new ViewModelProvider(this).get(EditContactInfoViewModel.class);
        model.getPersonLiveData(organizationId, person.getId(), peopleDataHelper).observe(
                this,
                updatedPerson -> showPersonPhoto(updatedPerson)
        );
        model.getResourceStatuses("person_photo_upload", person.getId(), resourcesDataHelper).observe(
                this,
                statusList -> updatePhotoProgress(statusList)
        );


        // Registering on the bus lets the @Subscribe methods receive picker, carrier, location and
        // notification events.
        setHasOptionsMenu(true);
        getScopedBus().register(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.edit_contact_info, menu);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Defaults should have been initialized in onCreate above
        if (savedInstanceState != null) {
            // Restores the working person, keeping the argument person when none was saved, plus
            // the snapshot and the in-progress flag. This runs before any field is filled.
            Person savedPerson = savedInstanceState.getParcelable(SAVED_PERSON);
            if (savedPerson != null) {
                person = savedPerson;
            }
            originalPerson = savedInstanceState.getParcelable(SAVED_ORIGINAL_PERSON);
            updatingPersonContactInfo = savedInstanceState.getBoolean(SAVED_UPDATING_PERSON_CONTACT_INFO, false);
        }

        View rootView = inflater.inflate(R.layout.person_edit_contact_info, container, false);
        ButterKnife.bind(this, rootView);
        updatePhoto.setOnClickListener(clickedView -> onPhotoClick(clickedView));

        // NAME
        firstName.setOnKeyListener(keyListener);
        firstName.setOnFocusChangeListener(focusChangeListener);
        // A null first name shows as empty text. The text is set before the watcher is added, so
        // filling the field does not write back into person.
        if (person.getFirstName() != null) {
            firstName.setText(person.getFirstName());
        } else {
            firstName.setText("");
        }
        // From here on, every edit replaces person's first name with the field text.
        firstName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                person.setFirstName(editable.toString());
            }
        });
        lastName.setOnKeyListener(keyListener);
        lastName.setOnFocusChangeListener(focusChangeListener);
        // Last name follows the same order: filled first, then watched so each edit replaces
        // person's last name.
        if (person.getLastName() != null) {
            lastName.setText(person.getLastName());
        } else {
            lastName.setText("");
        }
        lastName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void afterTextChanged(Editable editable) {
                person.setLastName(editable.toString());
            }
        });

        // EMAIL ADDRESS
        ((TextView) ViewUtils.findView(emailFooter, R.id.contact_info_add_button_text)).setText(R.string.person_contact_add_email);
        // Each list footer uses the same layout; only its label text and add-button handler differ
        // per list.
        ViewUtils.findView(emailFooter, R.id.add_button).setOnClickListener(clickedView ->onAddEmailClick(clickedView));

        // PHONE NUMBER
        ((TextView) ViewUtils.findView(phoneNumberFooter, R.id.contact_info_add_button_text)).setText(R.string.person_contact_add_phone);
        ViewUtils.findView(phoneNumberFooter, R.id.add_button).setOnClickListener(clickedView -> onAddPhoneClick(clickedView));

        // ADDRESS
        ((TextView) ViewUtils.findView(addressFooter, R.id.contact_info_add_button_text)).setText(R.string.person_contact_add_address);
        ViewUtils.findView(addressFooter, R.id.add_button).setOnClickListener(clickedView -> onAddAddressClick(clickedView));

        // BIRTHDAY
        birthDateContainer.setOnClickListener(clickedView -> onBirthDateClick(clickedView));
        removeBirthDate.setOnClickListener(clickedView -> onRemoveBirthDateClick(clickedView));

        // ANNIVERSARY
        anniversaryContainer.setOnClickListener(clickedView -> onAnniversaryClick(clickedView));
        removeAnniversary.setOnClickListener(clickedView -> onRemoveAnniversaryClick(clickedView));

        // A save was running when the previous view was destroyed: the indicator is shown and
        // initLoader reattaches, reusing the existing loader and delivering its result instead of
        // starting a new save.
        if (updatingPersonContactInfo) {
            runningPersonContactInfoProcessingIndicator.setVisibility(View.VISIBLE);
            LoaderManager.getInstance(this).initLoader(0, null, updateLoaderCallbacks);
        }

        return rootView;
    }

    @Subscribe
    public void onNotificationSettingsUpdated(TextNotificationSettingsUpdatedEvent textNotificationSettingsUpdatedEvent) {
        // Copies the four text-notification settings from the dialog onto the phone entry at the
        // event's index and rebinds that row.
        PhoneNumber phoneNumber = person.getContactData().getPhoneNumbers().get(textNotificationSettingsUpdatedEvent.itemIndex);
        phoneNumber.getTextSetting().setSchedulingRequestsEnabled(textNotificationSettingsUpdatedEvent.schedulingRequestsEnabled);
        phoneNumber.getTextSetting().setSchedulingRepliesEnabled(textNotificationSettingsUpdatedEvent.schedulingRepliesEnabled);
        phoneNumber.getTextSetting().setGeneralEmailsEnabled(textNotificationSettingsUpdatedEvent.generalEmailsEnabled);
        phoneNumber.getTextSetting().setRemindersEnabled(textNotificationSettingsUpdatedEvent.remindersEnabled);
        phoneNumberAdapter.notifyItemChanged(textNotificationSettingsUpdatedEvent.itemIndex);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.save:
                // The save item runs validation; the save itself only starts when both phone
                // checks pass.
                validateAndSave();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hide any popups in place
        emailLocationPopup.dismiss();
        phoneLocationPopup.dismiss();
        addressLocationPopup.dismiss();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (actionBarController != null) {
            actionBarController.setTitleResource(R.string.person_edit_contact_info_title);
        }

        // Pickers shown before recreation come back through the child fragment manager without
        // their listeners, so they are looked up by tag and given the field-held listeners again.
        MaterialDatePicker<Long> datePicker = (MaterialDatePicker<Long>) getChildFragmentManager().findFragmentByTag(BIRTH_DATE_SELECTION_TAG);
        if (datePicker != null) {
            datePicker.addOnPositiveButtonClickListener(birthDateSetListener);
        }
        MaterialDatePicker<Long> anniversaryPicker = (MaterialDatePicker<Long>) getChildFragmentManager().findFragmentByTag(ANNIVERSARY_DATE_SELECTION_TAG);
        if (anniversaryPicker != null) {
            anniversaryPicker.addOnPositiveButtonClickListener(anniversarySetListener);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Stores the working person, the snapshot and the in-progress flag under the keys read in
        // onCreateView.
        savedInstanceState.putParcelable(SAVED_PERSON, person);
        savedInstanceState.putParcelable(SAVED_ORIGINAL_PERSON, originalPerson);
        savedInstanceState.putBoolean(SAVED_UPDATING_PERSON_CONTACT_INFO, updatingPersonContactInfo);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Read here because setupDateFields, called next, formats the stored dates with it.
        dateFormatType = organizationDataHelper.getOrganizationDateFormat(getActivity());

        setupDateFields();

        // Contact data is created when missing, before the adapters take its lists and the
        // listeners start changing them.
        if (person.getContactData() == null) {
            person.setContactData(ContactData.createNewContactData(person.getId()));
        }

        emailAdapter = new EditContactInfoEmailRecyclerAdapter(
                person.getContactData().getEmailAddresses(),
                keyListener,
                focusChangeListener,
                emailRemoveClickListener,
                emailLocationClickListener,
                emailPrimaryClickListener,
                true
        );
        emailAddressesRecyclerView.setAdapter(emailAdapter);
        // Nested scrolling is turned off on each of the three lists.
        emailAddressesRecyclerView.setNestedScrollingEnabled(false);


        phoneNumberAdapter = new EditContactInfoPhoneNumberRecyclerAdapter(
                person.getContactData().getPhoneNumbers(),
                person.getId() == peopleDataHelper.getCurrentPersonId(getActivity()),
                keyListener,
                focusChangeListener,
                phoneRemoveClickListener,
                phoneLocationClickListener,
                textEnabledChangeListener,
                carrierClickListener,
                textSettingsClickListener,
                phonePrimaryClickListener
        );
        phoneNumbersRecyclerView.setAdapter(phoneNumberAdapter);
        phoneNumbersRecyclerView.setNestedScrollingEnabled(false);

        addressAdapter = new EditContactInfoAddressRecyclerAdapter(
                person.getContactData().getAddresses(),
                keyListener,
                addressKeyListener,
                focusChangeListener,
                addressRemoveClickListener,
                addressLocationClickListener,
                addressPrimaryClickListener
        );
        addressesRecyclerView.setAdapter(addressAdapter);
        addressesRecyclerView.setNestedScrollingEnabled(false);

        // Each popup gets its location array and the contact type number that its selection event
        // carries back.
        emailLocationPopup = new ContactInfoLocationSelectionPopup(R.array.email_address_locations, 0, getActivity());
        phoneLocationPopup = new ContactInfoLocationSelectionPopup(R.array.phone_number_locations, 1, getActivity());
        addressLocationPopup = new ContactInfoLocationSelectionPopup(R.array.address_locations, 2, getActivity());
    }
}
