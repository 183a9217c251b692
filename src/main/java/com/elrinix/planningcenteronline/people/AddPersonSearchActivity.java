/*
 * Hosts AddPersonSearchFragment for one organization and hands a newly created person back to the
 * caller. The organization id travels in the launch intent; when a CreateNewPersonEvent arrives on
 * the scoped bus, the person and custom fields go into the result intent with RESULT_OK and the
 * activity finishes.
 */
package com.elrinix.planningcenteronline.people;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineBaseNonMenuActivity;
import com.elrinix.planningcenteronline.people.events.CreateNewPersonEvent;

import com.squareup.otto.Subscribe;

public class AddPersonSearchActivity extends PlanningCenterOnlineBaseNonMenuActivity {

    public static Intent createIntent(Context context, int organizationId) {
        Intent intent = new Intent(context, AddPersonSearchActivity.class);
        intent.putExtra("organization_id", organizationId);
        return intent;
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.main_no_background_no_side_drawer);
        setActionBarTitle("");
        // -1 is used when the launch intent lacks the extra, which is then passed on to the
        // fragment unchanged.
        int organizationId = getIntent().getIntExtra("organization_id", -1);
        // The fragment is added only on first creation, because after recreation the fragment
        // manager restores it and a second replace would build a fresh one.
        if (savedInstanceState == null) {
            AddPersonSearchFragment addPersonSearchFragment = AddPersonSearchFragment.newInstance(organizationId);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.main_container, addPersonSearchFragment, AddPersonSearchFragment.TAG);
            ft.commit();
        }
        getScopedBus().register(this);
    }

    @Subscribe
    public void onCreateNewPersonEvent(CreateNewPersonEvent event) {
        Intent returnIntent = new Intent();
        // The caller reads the result under the same "person" and "custom_fields" keys as the
        // event's two fields.
        returnIntent.putExtra("person", event.person);
        returnIntent.putExtra("custom_fields", event.customFields);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }
}
