/*
 * Shows a person's profile header in a fully expanded bottom sheet: name, thumbnail, a progress
 * indicator while the person is being updated, and email, SMS and phone buttons. onCreate reads
 * the arguments packed by newInstance, subscribes to view-model LiveData for the person, contact
 * info and "person" resource statuses, and starts a person sync. The callbacks fill the photo URL
 * and contact fields and enable buttons. Button clicks post bus events carrying those cached
 * values, and a thumbnail click opens the picture viewer.
 */
package com.elrinix.planningcenteronline.people.profile;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiServiceHelper;
import com.elrinix.pco.bus.BusProvider;
import com.elrinix.pco.content.SharedDataHelperFactory;
import com.elrinix.pco.content.people.ContactDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.elrinix.pco.content.resources.ResourceStatus;
import com.elrinix.pco.content.resources.ResourcesDataHelper;
import com.elrinix.pco.models.people.ContactData;
import com.elrinix.pco.models.people.EmailAddress;
import com.elrinix.pco.models.people.Person;
import com.elrinix.pco.models.people.PhoneNumber;
import com.elrinix.pco.utils.AndroidRuntimeUtils;
import com.elrinix.planningcenteronline.people.events.ProfileHeaderComposeEmailSelectedEvent;
import com.elrinix.planningcenteronline.people.events.ProfileHeaderPhoneSelectedEvent;
import com.elrinix.planningcenteronline.people.events.ProfileHeaderSendSMSSelectedEvent;

import java.util.List;

import com.nostra13.universalimageloader.core.ImageLoader;

public class ProfileHeaderDialogFragment extends BottomSheetDialogFragment {

  public static final String TAG = ProfileHeaderDialogFragment.class.getSimpleName();

  /**
   * Shared Universal Image Loader instance; here only loadThumbnail uses it.
   */
  protected ImageLoader imageLoader = ImageLoader.getInstance();

  /* Data providers */
  private final ApiServiceHelper apiServiceHelper = ApiFactory.getInstance().getServiceHelper();
  private final ResourcesDataHelper resourcesDataHelper = SharedDataHelperFactory.getInstance().getResourcesDataHelper();
  private final ContactDataHelper contactDataHelper = PeopleDataHelperFactory.getInstance().getContactDataHelper();
  private final PeopleDataHelper peopleDataHelper = PeopleDataHelperFactory.getInstance().getPeopleDataHelper();


  /* UI Field/Values */
  @BindView(R.id.updating_person_photo_progress)
  protected View updatingPersonPhotoProgress;
  /**
   * Bound fields are assigned during onCreateView and are null before it, so callbacks that touch
   * them must run after the view exists.
   */
  @BindView(R.id.person_name)
  protected TextView name;
  @BindView(R.id.person_max_permissions)
  protected TextView headerMaxPermissions;
  @BindView(R.id.teams_and_tags_section)
  protected View teamsAndTagsSection;
  @BindView(R.id.person_photo_thumbnail_section)
  protected View personThumbnailSection;
  @BindView(R.id.person_photo_thumbnail)
  protected ImageView personThumbnail;
  @BindView(R.id.contact_buttons_section)
  protected View contactButtonsSection;
  @BindView(R.id.profile_email_button)
  protected ImageView emailButton;
  @BindView(R.id.profile_sms_button)
  protected ImageView smsButton;
  @BindView(R.id.profile_phone_button)
  protected ImageView phoneButton;
  @BindView(R.id.primary_contact_info_section)
  protected View primaryContactInfoSection;

  // cached args
  private int organizationId;
  private int personId;
  private String personName;
  private String thumbnailUrl;

  // photo and contact info
  private String photoUrl;
  /**
   * Each contact value is stored only when present and is never cleared afterwards; its button's
   * enabled state is what keeps a stale or null value from being sent.
   */
  private String primaryEmailAddress;
  private String primaryMobileNumber;
  private String primaryPhoneNumber;

  /**
   * Called for each ContactData emission. For email, mobile and phone it stores the value and
   * enables the button only when both the entry and its text are non-null; otherwise it disables
   * the button. For example, an email entry with a null address disables email. A null ContactData
   * changes nothing, so the buttons stay disabled from onCreateView.
   */
  private void updateContactInfo(ContactData contactData) {
    if (contactData != null) {
      EmailAddress emailAddress = contactData.getPrimaryEmailAddress();
      if (emailAddress != null && emailAddress.getAddress() != null) {
        primaryEmailAddress = emailAddress.getAddress();
        emailButton.setEnabled(true);
      } else {
        emailButton.setEnabled(false);
      }

      PhoneNumber phoneNumber = contactData.getPrimaryMobilePhoneNumber();
      if (phoneNumber != null && phoneNumber.getNumber() != null) {
        primaryMobileNumber = phoneNumber.getNumber();
        smsButton.setEnabled(true);
      } else {
        smsButton.setEnabled(false);
      }

      // SMS uses the mobile number and calls use this primary number, which can differ.
      phoneNumber = contactData.getPrimaryPhoneNumber();
      if (phoneNumber != null && phoneNumber.getNumber() != null) {
        primaryPhoneNumber = phoneNumber.getNumber();
        phoneButton.setEnabled(true);
      } else {
        phoneButton.setEnabled(false);
      }
    }
  }

  /**
   * A null Person leaves photoUrl as it was, so the viewer keeps using the thumbnail URL.
   */
  private void updatePhotoUrl(Person person) {
    if (person != null) {
      photoUrl = person.getPhotoUrl();
    }
  }

  private void showName() {
    name.setText(personName);
  }

  /**
   * Only URLs beginning with "https:" are loaded; null or "http:" URLs get the placeholder.
   */
  private void loadThumbnail() {
    if (thumbnailUrl != null && thumbnailUrl.startsWith("https:")) {
      imageLoader.displayImage(thumbnailUrl, personThumbnail);
    } else {
      personThumbnail.setImageResource(R.drawable.missing_person_thumbnail_placeholder);
    }
  }


  /**
   * A non-empty status list means this person is being updated, so the indicator shows; a null or
   * empty list hides it. The visibility checks skip redundant calls on repeated emissions.
   */
  private void updatePhotoProgress(List<ResourceStatus> resourceStatuses) {
    if (resourceStatuses != null && resourceStatuses.size() > 0) {
      if (updatingPersonPhotoProgress.getVisibility() != View.VISIBLE) {
        updatingPersonPhotoProgress.setVisibility(View.VISIBLE);
      }
    } else {
      if (updatingPersonPhotoProgress.getVisibility() != View.GONE) {
        updatingPersonPhotoProgress.setVisibility(View.GONE);
      }
    }
  }

  private void openPhotoViewer() {
    // Falls back to the argument thumbnail URL until the Person with its full photo URL has
    // loaded, or if it has none.
    String url = photoUrl == null ? thumbnailUrl : photoUrl;
    ProfileUtils.startProfilePictureViewer(getActivity(), url);
  }

  /* UI event handlers */
  private void onThumbnailClicked(View view) {
    openPhotoViewer();
  }

  /**
   * The click becomes a bus event; the button is enabled only after primaryEmailAddress is set.
   */
  private void onEmailClicked(View view) {
    BusProvider.getBus().post(new ProfileHeaderComposeEmailSelectedEvent(personId, primaryEmailAddress));
  }

  private void onSmsClicked(View view) {
    BusProvider.getBus().post(new ProfileHeaderSendSMSSelectedEvent(primaryMobileNumber));
  }

  private void onPhoneClicked(View view) {
    BusProvider.getBus().post(new ProfileHeaderPhoneSelectedEvent(primaryPhoneNumber));
  }

  /* Fragment lifecycle */
  public static ProfileHeaderDialogFragment newInstance(int organizationId, int personId, String personName, String thumbnailUrl) {
    // Values go into arguments so the framework can restore them when it recreates the fragment.
    ProfileHeaderDialogFragment profileHeaderDialogFragment = new ProfileHeaderDialogFragment();
    Bundle args = new Bundle();
    args.putInt("organization_id", organizationId);
    args.putInt("person_id", personId);
    args.putString("person_name", personName);
    args.putString("thumbnail_url", thumbnailUrl);
    profileHeaderDialogFragment.setArguments(args);
    return profileHeaderDialogFragment;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // The cast holds because BottomSheetDialogFragment builds a BottomSheetDialog. With
    // skip-collapsed set, the expanded sheet never stops at its peek height, and a downward drag
    // hides it.
    BottomSheetDialog dialog = (BottomSheetDialog)super.onCreateDialog(savedInstanceState);
    dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
    dialog.getBehavior().setSkipCollapsed(true);
    return dialog;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setStyle(DialogFragment.STYLE_NORMAL, R.style.BottomSheetDialogTheme);

    organizationId = getArguments().getInt("organization_id");
    personId = getArguments().getInt("person_id");
    personName = getArguments().getString("person_name");
    thumbnailUrl = getArguments().getString("thumbnail_url");

    // Scoped to this fragment, the view model keeps its LiveData across configuration changes.
    // Observing with the fragment as owner holds callbacks until it is started, which comes after
    // onCreateView has bound the views they touch.
    ProfileHeaderViewModel viewModel = new ViewModelProvider(this).get(ProfileHeaderViewModel.class);
    viewModel.loadPerson(organizationId, personId, peopleDataHelper).observe(this, this::updatePhotoUrl);
    viewModel.loadContactInfo(personId, contactDataHelper).observe(this, this::updateContactInfo);
    viewModel.getResourceStatuses("person", personId, resourcesDataHelper).observe(this, this::updatePhotoProgress);

    // Starts a server sync of this person so the observed local data can update; the flags are
    // passed as given.
    apiServiceHelper.startPersonSync(getActivity(), personId, organizationId, false, false, false, true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.person_profile_header, container, false);
    ButterKnife.bind(this, view);

    view.setBackground(ContextCompat.getDrawable(getActivity(), android.R.color.transparent));

    personThumbnailSection.setOnClickListener(view1 -> onThumbnailClicked(view1));

    headerMaxPermissions.setVisibility(View.GONE);
    teamsAndTagsSection.setVisibility(View.GONE);

    // Remove margin from contact buttons
    if (contactButtonsSection.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
      ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) contactButtonsSection.getLayoutParams();
      params.setMargins(0, 0, 0, 0);
    }

    // Contact buttons start disabled so nothing is posted before contact info arrives.
    emailButton.setEnabled(false);
    emailButton.setOnClickListener(view1 -> onEmailClicked(view1));

    smsButton.setEnabled(false);
    smsButton.setOnClickListener(view1 -> onSmsClicked(view1));

    // Without telephony the phone button is hidden and gets no listener; later setEnabled calls on
    // it have no visible effect.
    if (!AndroidRuntimeUtils.hasSystemFeature(getActivity(), PackageManager.FEATURE_TELEPHONY)) {
      phoneButton.setVisibility(View.GONE);
    } else {
      phoneButton.setEnabled(false);
      phoneButton.setOnClickListener(view1 -> onPhoneClicked(view1));
    }
 
    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Name and thumbnail come from arguments, so they show without waiting for the LiveData.
    showName();
    loadThumbnail();

  }
}
