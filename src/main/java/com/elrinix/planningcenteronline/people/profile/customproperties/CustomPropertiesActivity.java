/*
 * Hosts CustomPropertiesFragment for one person and opens the assigning screen for a chosen field.
 * onCreateContent reads the organization id, person id and first name from the intent, adds the
 * fragment only on a fresh start, and registers with the bus. When an
 * AssignPersonCustomPropertiesEvent arrives, it starts PersonAssignCustomPropertiesActivity. The
 * activity also gives the fragment its toolbar through ToolbarProvider.
 */
package com.elrinix.planningcenteronline.people.profile.customproperties;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineBaseNonMenuActivity;
import com.elrinix.planningcenteronline.fragments.ToolbarProvider;
import com.elrinix.planningcenteronline.people.events.AssignPersonCustomPropertiesEvent;

import com.squareup.otto.Subscribe;

public class CustomPropertiesActivity extends PlanningCenterOnlineBaseNonMenuActivity implements ToolbarProvider {

    private Toolbar toolbar;

    /**
     * Builds the intent whose extras onCreateContent reads back; a missing organization or person
     * id reads as -1 there.
     */
    public static Intent createIntent(Context context, int organizationId, int personId, String personFirstName) {
        Intent intent = new Intent(context, CustomPropertiesActivity.class);
        intent.putExtra("organization_id", organizationId);
        intent.putExtra("person_id", personId);
        intent.putExtra("person_first_name", personFirstName);
        return intent;
    }

    @Override
    public boolean isToolbarEnabled() {
        // The fragment stores this value as its inverted flag, so under this activity it always
        // picks the non-inverted close icon and menus.
        return false;
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        int organizationId = getIntent().getIntExtra("organization_id", -1);
        int personId = getIntent().getIntExtra("person_id", -1);
        String personFirstName = getIntent().getStringExtra("person_first_name");

        setContentView(R.layout.main_no_background_no_side_drawer);

        // Set here so that getToolbar can pass it to the fragment, which reads it in onCreateView.
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        // After recreation the fragment manager restores the existing fragment, so a new one is
        // created only on a fresh start.
        if (savedInstanceState == null) {
            CustomPropertiesFragment frag = CustomPropertiesFragment.newInstance(organizationId, personId, personFirstName);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.main_container, frag, CustomPropertiesFragment.TAG);
            ft.commit();
        }

        getBus().register(this);
    }

    @Subscribe
    public void onAssignPersonCustomPropertiesEvent(AssignPersonCustomPropertiesEvent event) {
        // Passes the event's person, field list and tapped index straight through as extras of the
        // new intent.
        startActivity(PersonAssignCustomPropertiesActivity.createIntent(this, event.person, event.customFields, event.selectedIndex));
    }

    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }

}
