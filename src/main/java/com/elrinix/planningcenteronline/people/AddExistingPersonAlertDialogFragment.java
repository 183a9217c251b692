/*
 * Shows an alert whose message is a string-resource prefix followed by a list of the apps the
 * given person has entries in. newInstance stores the person as a parcelable argument under
 * "person", and onCreateDialog reads it back from there, so the fragment has to be built through
 * newInstance. The dialog's single OK button only dismisses it.
 */
package com.elrinix.planningcenteronline.people;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.models.Applications;
import com.elrinix.pco.models.people.SearchPeoplePerson;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseDialogFragment;

import java.util.ArrayList;
import java.util.List;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class AddExistingPersonAlertDialogFragment extends PlanningCenterOnlineBaseDialogFragment
{
  public static final String TAG = "AddExistingPersonAlertDialogFragment";

  /**
   * Adds one name for each non-null entry in the person's Applications, in the fixed order
   * Services, Resources, Check-Ins, Accounts. The names are joined English-style and end with a
   * period, and the method returns the whole builder text, prefix included. For example, Services
   * and Accounts give " Services and Accounts.", and all four give " Services, Resources,
   * Check-Ins and Accounts.". The builder passed in is changed in place.
   */
  private String appendApplicationNames(StringBuilder sb, SearchPeoplePerson person)
  {
    List<String> appNames = new ArrayList<>();
    if (person.getApplications() != null) {
      Applications apps = person.getApplications();
      if (apps.getServices() != null) {
        appNames.add("Services");
      }
      if (apps.getResources() != null) {
        appNames.add("Resources");
      }
      if (apps.getCheckIns() != null) {
        appNames.add("Check-Ins");
      }
      if (apps.getAccounts() != null) {
        appNames.add("Accounts");
      }
    }
    // The leading space separates the list from the prefix; with no apps, only the period is
    // added.
    if (appNames.size() > 0) {
      sb.append(" ");
    }
    // A single name is handled on its own because the loop would put " and " before it, since its
    // first index is also its last.
    if (appNames.size() == 1) {
      sb.append(appNames.get(0));
    } else {
      int cnt = 0;
      for (String appName : appNames) {
        // The last name gets " and " before it, each middle name gets ", ", and the first gets
        // nothing.
        if (cnt == appNames.size() - 1) {
          sb.append(" and ");
        } else if (cnt != 0) {
          sb.append(", ");
        }
        sb.append(appName);
        cnt++;
      }
    }
    sb.append(".");
    return sb.toString();
  }

  /**
   * Stores the person in the fragment's arguments so it is still there when the system recreates
   * the fragment.
   */
  public static AddExistingPersonAlertDialogFragment newInstance(SearchPeoplePerson person) {
    AddExistingPersonAlertDialogFragment alertDialog = new AddExistingPersonAlertDialogFragment();
    Bundle args = new Bundle();
    args.putParcelable("person", person);
    alertDialog.setArguments(args);
    return alertDialog;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // Relies on the "person" argument set by newInstance.
    SearchPeoplePerson person = getArguments().getParcelable("person");
    StringBuilder sb = new StringBuilder(getResources().getString(R.string.add_existing_person_alert_dialog_message_prefix));
    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
    return builder.setTitle(R.string.add_existing_person_alert_dialog_title)
        .setMessage(appendApplicationNames(sb, person))
        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dismiss();
          }
        })
        .create();
  }
}
