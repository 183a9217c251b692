/*
 * Hosts the email composer fragment full screen. It hands the fragment the recipient ids and
 * template types from the intent, with no filter, no recipient loading, no send confirmation and
 * no recipient editing.
 */
package com.elrinix.planningcenteronline.people.sendmessages;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineBaseNonMenuActivity;

import java.util.ArrayList;

public class ComposePeopleEmailActivity extends PlanningCenterOnlineBaseNonMenuActivity {

	@Override
	protected void onCreateContent(Bundle savedInstanceState) {
		ArrayList<Integer> peopleWithEmailIds = getIntent().getIntegerArrayListExtra("people_ids");
		String recipientTemplateTypes = getIntent().getStringExtra("template_types_to_show");
		setContentView(R.layout.main_no_background);
		setActionBarTitle("");
		// On recreation the fragment manager restores the existing fragment, so replacing it again
		// would throw away the draft.
		if (savedInstanceState == null) {
			ComposePeopleEmailFragment fragment = ComposePeopleEmailFragment.newInstance(null,false,peopleWithEmailIds,recipientTemplateTypes,false,false);
			FragmentTransaction t = getSupportFragmentManager().beginTransaction();
			t.replace(R.id.main_container, fragment);
			t.commit();
		}
		getEventBus().register(this);
	}
}
