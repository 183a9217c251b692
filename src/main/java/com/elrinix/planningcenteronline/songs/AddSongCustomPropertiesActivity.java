/*
 * Hosts the option-picking fragment for one custom field and turns its outcome into an activity
 * result. The field and its type number come from the launching intent. When the fragment posts
 * the save event, the edited field and the unchanged type number go back with RESULT_OK. Back
 * returns RESULT_CANCELED with an empty intent.
 */
package com.elrinix.planningcenteronline.songs;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.models.properties.CustomField;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineBaseNonMenuActivity;
import com.elrinix.planningcenteronline.filtering.events.SelectedOptionsUpdatedEvent;
import com.elrinix.planningcenteronline.songs.events.SaveCustomPropertiesSelectedOptionsEvent;

import com.squareup.otto.Subscribe;

public class AddSongCustomPropertiesActivity extends PlanningCenterOnlineBaseNonMenuActivity {
    
    private int customFieldType;
    private CustomField customField;

    @Override
    protected void setUpContent(Bundle savedInstanceState) {
        setContentView(R.layout.main_no_background_no_side_drawer);
        setTitle("");

        // Defaults to -1 when the extra is absent; the value is only echoed back in the result, so
        // the caller gets back the type it passed in.
        customFieldType = getIntent().getIntExtra("custom_field_type", -1);
        customField = getIntent().getParcelableExtra("custom_field");

        // On recreation the fragment manager restores the existing fragment, so a new one is added
        // only on first creation.
        if (savedInstanceState == null) {
            AddSongAssignCustomPropertiesFragment assignCustomPropertiesFragment = AddSongAssignCustomPropertiesFragment.newInstance(customField);
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.main_container, assignCustomPropertiesFragment);
            ft.commit();
        }

        getBus().register(this);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    @Subscribe
    public void onSaveCustomPropertiesSelectedOptions(SaveCustomPropertiesSelectedOptionsEvent event) {
        Intent intent = new Intent();
        // The result carries the field from the event, not the customField member of this
        // activity.
        intent.putExtra("custom_field", event.customField);
        intent.putExtra("custom_field_type", customFieldType);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Subscribe
    public void onSelectedOptionsUpdated(SelectedOptionsUpdatedEvent event) {
        customField = event.customField;
    }
}
