/*
 * Runs a step-by-step add-person flow: a contact info screen, then one screen for each custom
 * field, then a save through a view model. Event-bus @Subscribe handlers drive the steps. The
 * contact info event stores the person and welcome email template, then opens the first custom
 * field screen or saves at once. Each next event copies the selections into customFields and opens
 * the following field, and the save event copies the last selections and saves. The person,
 * template id, fields and failure-dialog flag survive recreation through the instance-state
 * bundle. The view model's observed values toggle the loading view and either finish with the
 * saved person or show a non-cancelable failure dialog.
 */
package com.elrinix.planningcenteronline.people;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.Observer;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiResponseWrapper;
import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.api.people.PeopleApi;
import com.elrinix.pco.models.people.Person;
import com.elrinix.pco.models.properties.CustomField;
import com.elrinix.pco.models.properties.Option;
import com.elrinix.pco.models.properties.Property;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineBaseNonMenuActivity;
import com.elrinix.planningcenteronline.customproperties.AssignCustomPropertiesFragment;
import com.elrinix.planningcenteronline.customproperties.events.NextAssignedCustomPropertiesEvent;
import com.elrinix.planningcenteronline.customproperties.events.SaveAssignedCustomProperties;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineAlertDialogFragment;
import com.elrinix.planningcenteronline.people.events.AddPersonSaveContactInfoEvent;

import java.util.ArrayList;
import java.util.List;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import com.squareup.otto.Subscribe;

/**
 * Also acts as the listener for the confirm-close dialog and finishes when the user confirms.
 */
public class AddPersonActivity extends PlanningCenterOnlineBaseNonMenuActivity
    implements ConfirmClosePersonDataEditingScreenFragment.ConfirmClosePersonDataEditingScreenListener
{

  @BindView(R.id.main_content_loading_indicator)
  protected View loadingIndicator;

  /**
   * The person being created; it comes from the intent, is replaced by the contact info event, and
   * gets its properties just before saving.
   */
  private Person person;
  /**
   * Welcome email template from the contact info step; it stays 0 until that event arrives and is
   * then passed to savePerson.
   */
  private int welcomeEmailTemplateId = 0;
  /**
   * Custom fields in screen order; each field screen's report updates their options' selected
   * flags, and they supply the property list on save.
   */
  private ArrayList<CustomField> customFields;

  protected PeopleApi peopleApi;

  /**
   * True from a failed save until the user taps the dialog's button; it survives recreation and
   * pauses so the dialog can be shown again.
   */
  private boolean unableToSavePersonDialogShowing;

  private AddPersonViewModel viewModel;
  private AlertDialog unableToSavePersonDialog;

  /**
   * Builds the launch intent; onCreateContent reads both extras on a fresh start and reads the
   * size of custom_fields, so that list must not be null.
   */
  public static Intent createIntent(Context context, Person person, ArrayList<CustomField> customFields) {
    Intent intent = new Intent(context, AddPersonActivity.class);
    intent.putExtra("new_person", person);
    intent.putParcelableArrayListExtra("custom_fields", customFields);
    return intent;
  }

  public AddPersonActivity() {
    peopleApi = ApiFactory.getInstance().getPeopleApi();
  }

  /**
   * Returns true as soon as one option is selected; an empty list gives false.
   */
  private boolean hasSelectedOption(List<Option> options) {
    boolean hasSelections = false;
    for (Option option : options) {
      if (option.isSelected()) {
        hasSelections = true;
        break;
      }
    }
    return hasSelections;
  }

  /**
   * A null response is ignored. On success it refreshes people data, returns the saved person to
   * the caller under "person" with RESULT_OK, and finishes. On failure it clears the view model's
   * response, shows the failure dialog, and sets the flag so the dialog comes back after
   * recreation.
   */
  private void handleSaveResult(ApiResponseWrapper testWrapper) {
    if (testWrapper != null) {
      if (ApiUtils.getInstance().isSuccessWrapper(testWrapper)) {
        PeopleUpdateHelper.refreshPeopleData(this, peopleDataHelper, true, true);
        Intent data = new Intent();
        data.putExtra("person", (Person)testWrapper.responseData);
        setResult(RESULT_OK, data);
        finish();
      } else {
        viewModel.clearResponse();
        unableToSavePersonDialog.show();
        unableToSavePersonDialogShowing = true;
      }
    }
  }

  /**
   * Shows or hides the loading view, and turns the custom property fragment's options menu off
   * while loading and back on afterward. The fragment is looked up by tag and may be absent, as it
   * is on the contact info screen.
   */
  private void setLoadingState(boolean loading) {
    if (loading) {
      loadingIndicator.setVisibility(View.VISIBLE);
      AssignCustomPropertiesFragment assignCustomPropertiesFragment =
          (AssignCustomPropertiesFragment) getSupportFragmentManager().findFragmentByTag(AssignCustomPropertiesFragment.TAG);
      if (assignCustomPropertiesFragment != null) {
        assignCustomPropertiesFragment.setHasOptionsMenu(false);
      }
    } else {
      loadingIndicator.setVisibility(View.GONE);
      AssignCustomPropertiesFragment assignCustomPropertiesFragment =
          (AssignCustomPropertiesFragment) getSupportFragmentManager().findFragmentByTag(AssignCustomPropertiesFragment.TAG);
      if (assignCustomPropertiesFragment != null) {
        assignCustomPropertiesFragment.setHasOptionsMenu(true);
      }
    }
  }

  /**
   * Rebuilds the person's properties with one Property for each selected option of each custom
   * field, then asks the view model to save. For example, field 5 with options 7 and 9 selected
   * gives two properties, (5, 7) and (5, 9); with no selections the list is empty.
   */
  private void savePersonProperties() {
    List<Property> properties = new ArrayList<>();
    for (CustomField customField : customFields) {
      for (Option option : customField.getOptions()) {
        if (option.isSelected()) {
          Property property = new Property();
          property.setFieldId(customField.getId());
          property.setOptionId(option.getId());
          properties.add(property);
        }
      }
    }
    person.setProperties(properties);
    viewModel.savePerson(person, welcomeEmailTemplateId);
  }

  private void showConfirmCloseDialog() {
    ConfirmClosePersonDataEditingScreenFragment.newInstance()
        .show(getSupportFragmentManager(), ConfirmClosePersonDataEditingScreenFragment.TAG);
  }

  private void showNoOptionSelectedAlert() {
    PlanningCenterOnlineAlertDialogFragment.newInstance(R.string.assign_tags_no_option_selected_alert_title,
            R.string.assign_tags_no_option_selected_alert_message)
        .show(getSupportFragmentManager(), PlanningCenterOnlineAlertDialogFragment.TAG);
  }

  @Override
  protected void onCreateContent(Bundle savedInstanceState) {
    setContentView(R.layout.main_no_background_no_side_drawer);
    setToolbarTitle("");
    ButterKnife.bind(this);
    // On a fresh start the data comes from the intent, and the contact info fragment is added
    // without a back-stack entry. On recreation the fragment manager restores the fragments
    // itself, and only the fields are read from the bundle.
    if (savedInstanceState == null) {
      person = getIntent().getParcelableExtra("new_person");
      customFields = getIntent().getParcelableArrayListExtra("custom_fields");
      Fragment contactInfoeFragment = AddPersonContactInfoFragment.newInstance(person, customFields.size() > 0);
      // add contact info fragment
      FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
      ft.replace(R.id.main_container, contactInfoeFragment);
      ft.commit();
    } else {
      person = savedInstanceState.getParcelable("saved_person");
      welcomeEmailTemplateId = savedInstanceState.getInt("saved_welcome_email_template_id");
      customFields = savedInstanceState.getParcelableArrayList("saved_custom_fields");
      unableToSavePersonDialogShowing = savedInstanceState.getBoolean("unable_to_save_person_dialog_showing");
    }

    // The failure dialog is rebuilt on each creation and cannot be cancelled, so only its button
    // clears the showing flag.
    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
    builder.setTitle(R.string.unable_to_save_person_title)
        .setMessage(getString(R.string.unable_to_save_person_note))
        .setCancelable(false)
        .setPositiveButton(getString(R.string.unable_to_save_person_positive_label), new DialogInterface.OnClickListener() {
          public void onClick(final DialogInterface dialog, final int id) {
            dialog.cancel();
            unableToSavePersonDialogShowing = false;
          }
        });
    unableToSavePersonDialog = builder.create();


    // Registers this activity for the contact info and custom field events handled by the
    // @Subscribe methods below.
    getEventBus().register(this);
    viewModel = new ViewModelProvider(this).get(AddPersonViewModel.class);
    viewModel.getSuccess().observe(this, new Observer<Boolean>() {
      @Override
      public void onChanged(Boolean success) {
        // A null success value counts as not loading.
        setLoadingState(success == null ? false : success);
      }
    });
    viewModel.getResponse().observe(this, new Observer<ApiResponseWrapper>() {
      @Override
      public void onChanged(ApiResponseWrapper testWrapper) {
        handleSaveResult(testWrapper);
      }
    });
  }

  @Override
  protected void onCloseRequested() {
    showConfirmCloseDialog();
  }

  /**
   * Stores the contact info step's person and template. It then opens the first custom field
   * screen, flagged as last when it is the only field, or saves at once when there are no custom
   * fields.
   */
  @Subscribe
  public void onAddPersonSaveContactInfo(AddPersonSaveContactInfoEvent addPersonSaveContactInfoEvent) {
    person = addPersonSaveContactInfoEvent.person;
    welcomeEmailTemplateId = addPersonSaveContactInfoEvent.emailTemplateId;
    if (customFields != null && customFields.size() > 0) {
      AssignCustomPropertiesFragment fragment =
          AssignCustomPropertiesFragment.newInstance(customFields.get(0), customFields.size() == 1);
      // add custom property fragment
      FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
      ft.setCustomAnimations(R.anim.default_enter_animation, R.anim.default_exit_animation,
          R.anim.default_pop_enter_animation, R.anim.default_pop_exit_animation);
      ft.replace(R.id.main_container, fragment, AssignCustomPropertiesFragment.TAG);
      // The back-stack entry lets back return to the previous screen instead of raising the close
      // prompt.
      ft.addToBackStack(null);
      ft.commit();
    } else {
      // nothing else to do, save person with properties
      savePersonProperties();
    }
  }

  /**
   * An empty back stack means the contact info screen is showing, so back asks the user to confirm
   * closing; otherwise back pops to the previous field screen.
   */
  @Override
  public void onBackPressed() {
    int fragCount = getSupportFragmentManager().getBackStackEntryCount();
    if (fragCount == 0) {
      showConfirmCloseDialog();
    } else {
      super.onBackPressed();
    }
  }

  /**
   * Moves to the next custom field screen if the reported field has a selection; otherwise it
   * shows an alert and stays on the current screen.
   */
  @Subscribe
  public void onNextAssignedCustomProperties(NextAssignedCustomPropertiesEvent nextAssignedCustomPropertiesEvent) {
    if (hasSelectedOption(nextAssignedCustomPropertiesEvent.customField.getOptions())) {
      // Index of the field whose id matches; if none matches, it ends at the list size and no next
      // screen opens.
      int customFieldIndex = 0;
      for (CustomField customField : customFields) {
        if (customField.getId() == nextAssignedCustomPropertiesEvent.customField.getId()) {
          // update current custom field with selections
          customField.setOptions(nextAssignedCustomPropertiesEvent.customField.getOptions());
          break;
        }
        customFieldIndex++;
      }
      // Example with three fields: reporting the first gives next index 1, which is not last; the
      // second gives 2, which is marked last; the third gives 3, which is past the end, so nothing
      // opens.
      int nextCustomFieldIndex = customFieldIndex + 1;
      if (nextCustomFieldIndex <= (customFields.size() - 1)) {
        AssignCustomPropertiesFragment fragment =
            AssignCustomPropertiesFragment.newInstance(customFields.get(nextCustomFieldIndex),
                nextCustomFieldIndex >= (customFields.size() - 1));
        FragmentTransaction ft =
            getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.default_enter_animation, R.anim.default_exit_animation,
            R.anim.default_pop_enter_animation, R.anim.default_pop_exit_animation);
        ft.replace(R.id.main_container, fragment, AssignCustomPropertiesFragment.TAG);
        ft.addToBackStack(null);
        ft.commit();
      }
    } else {
      showNoOptionSelectedAlert();
    }

  }

  /**
   * Dismisses the dialog window while paused but keeps the flag, so onResume shows the dialog
   * again.
   */
  @Override
  protected void onPause() {
    super.onPause();
    if (unableToSavePersonDialog.isShowing()) {
      unableToSavePersonDialog.dismiss();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    if (unableToSavePersonDialogShowing) {
      unableToSavePersonDialog.show();
    }
  }

  /**
   * Last step of the flow: copies the reported field's selections into customFields and saves, or
   * shows an alert if nothing is selected.
   */
  @Subscribe
  public void onSaveAssignedCustomProperties(SaveAssignedCustomProperties saveAssignedCustomProperties) {
    if (hasSelectedOption(saveAssignedCustomProperties.customField.getOptions())) {
      for (CustomField customField : customFields) {
        if (customField.getId() == saveAssignedCustomProperties.customField.getId()) {
          // update current custom field with selections
          customField.setOptions(saveAssignedCustomProperties.customField.getOptions());
          break;
        }
      }
      savePersonProperties();
    } else {
      showNoOptionSelectedAlert();
    }
  }

  /**
   * Saves exactly the values onCreateContent restores when savedInstanceState is non-null, so the
   * keys must match there.
   */
  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putParcelable("saved_person", person);
    outState.putInt("saved_welcome_email_template_id", welcomeEmailTemplateId);
    outState.putParcelableArrayList("saved_custom_fields", customFields);
    outState.putBoolean("unable_to_save_person_dialog_showing", unableToSavePersonDialogShowing);
  }

  /**
   * Called by the confirm-close dialog; it finishes without setting a result, unlike a successful
   * save.
   */
  @Override
  public void onConfirmClose() {
    finish();
  }
}
