/*
 * Activity hosting EditContactInfoFragment for one person in an organization. newIntent packs the
 * organization id and the person as extras. initContent reads them back and finishes early when
 * the organization id is missing. Otherwise it sets the layout, adds the fragment only on first
 * creation, and registers with the scoped bus.
 */
package com.elrinix.planningcenteronline.people.profile.contactinfo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentTransaction;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.models.people.Person;
import com.elrinix.planningcenteronline.people.PersonDataEditingActivityBase;

public class EditContactInfoActivity extends PersonDataEditingActivityBase {

    public static final String TAG = "EditContactInfoActivity";

    public static Intent newIntent(Context context, int organizationId, Person person) {
        Intent intent = new Intent(context, EditContactInfoActivity.class);
        intent.putExtra("organization_id", organizationId);
        intent.putExtra("person", person);
        return intent;
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        // -1 is the default that marks the extra as absent. Only the organization id is checked;
        // the person is passed on as read, even if null.
        organizationId = getIntent().getIntExtra("organization_id", -1);
        Person person = getIntent().getParcelableExtra("person");

        if (organizationId == -1) {
            Log.w(TAG, "Some required parameters were not passed to this activity...finishing.");
            finish();
            return;
        }

        setContentView(R.layout.main_no_background_no_side_drawer);
        setToolbarTitle("");
        // The fragment is added only when there is no saved state, because after re-creation the
        // fragment manager restores the old one and a second would stack on top.
        if (savedInstanceState == null) {
            EditContactInfoFragment editContactInfoFragment = EditContactInfoFragment.newInstance(organizationId, person);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.main_container, editContactInfoFragment, EditContactInfoFragment.TAG);
            transaction.commit();
        }

        // Registration comes after the early-return check, so an activity that finishes for a
        // missing id never registers.
        getScopedBus().register(this);
    }

    @Override
    public String getFragmentTag() {
        return EditContactInfoFragment.TAG;
    }

}
