/*
 * Opens a React Native screen showing one person's team assignments. createIntent puts the
 * organization id, person id and first name into extras. getLaunchOptions reads them back, adds
 * the logged-in person's id, and passes all ids to the module as strings inside the header bundle,
 * together with a localized title. The title depends on whether a first name is present and
 * whether the shown person is the logged-in one.
 */
package com.elrinix.planningcenteronline.people.profile.teams;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.elrinix.planningcenteronline.activities.BaseReactNativeActivity;

public class TeamAssignmentActivity extends BaseReactNativeActivity {

	protected PeopleDataHelper peopleDataHelper = PeopleDataHelperFactory.getInstance().getPeopleDataHelper();

	public static Intent createIntent(Context context, int organizationId, int personId, String personFirstName) {
		Intent intent = new Intent(context,TeamAssignmentActivity.class);
		intent.putExtra("organization_id",organizationId);
		intent.putExtra("person_id",personId);
		intent.putExtra("person_first_name",personFirstName);
		return intent;
	}

	@Override
	protected String getModuleName() {
		return "TeamAssignment";
	}

	@Override
	public void onInitialize() {
		super.onInitialize();
	}

	@Override
	protected Bundle getLaunchOptions() {
		// Missing extras default to -1, which is then passed on as the string "-1".
		int organizationId = getIntent().getIntExtra("organization_id",-1);
		int personId = getIntent().getIntExtra("person_id",-1);
		String personFirstName = getIntent().getStringExtra("person_first_name");
		int loggedInUserId = peopleDataHelper.getCurrentPersonId(this);
		// A missing person id of -1 counts as the current user only if getCurrentPersonId also
		// returns -1.
		boolean isCurrentUser = (personId == loggedInUserId);

		Bundle props = buildHeaderOptions();
		props.putString("organizationID",String.valueOf(organizationId));
		props.putString("personID",String.valueOf(personId));
		props.putString("loggedInPersonID",String.valueOf(loggedInUserId));
		props.putString("title",buildTitle(personFirstName,isCurrentUser));
		return props;
	}

	/**
	 * An empty or null name takes priority over the current-user check, so the logged-in person
	 * without a name gets the empty-user title; otherwise the current user gets a fixed title and
	 * anyone else gets the format string filled with their name.
	 */
	private String buildTitle(String personFirstName, boolean isCurrentUser) {
		String title;
		if (!TextUtils.isEmpty(personFirstName)) {
			if (!isCurrentUser) {
				title = String.format(getString(R.string.person_teams_title), personFirstName);
			} else {
				title = getString(R.string.person_teams_current_user_title);
			}
		} else {
			title = getString(R.string.person_teams_empty_user_title);
		}
		return title;
	}
}
