/*
 * Hosts the type-picker fragment and returns the user's choice as the activity result.
 * createIntent carries the currently selected type, which setUpContent hands to the fragment on a
 * fresh start. When an AttachToSelectedEvent reaches the bus, the event's type and label are put
 * into the result and the screen finishes.
 */
package com.elrinix.planningcenteronline.attachments.attachto;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineBaseNonMenuActivity;
import com.elrinix.planningcenteronline.attachments.events.AttachToSelectedEvent;

import com.squareup.otto.Subscribe;

public class AttachToTypeSelectionActivity extends PlanningCenterOnlineBaseNonMenuActivity {

    /**
     * selectedType may be null; it is passed to the fragment unchanged.
     */
    public static Intent createIntent(Context context, String selectedType) {
        Intent intent = new Intent(context, AttachToTypeSelectionActivity.class);
        intent.putExtra("selected_type", selectedType);
        return intent;
    }

    @Override
    protected void setUpContent(Bundle savedInstanceState) {
        String selectedType = getIntent().getStringExtra("selected_type");
        setContentView(R.layout.main_no_background_no_side_drawer);
        setScreenTitleText("");
        // On recreation the fragment manager restores the existing fragment, so adding another
        // here would create a duplicate.
        if (savedInstanceState == null) {
            Fragment mainFragment =
                    AttachToTypeSelectionFragment.newInstance(selectedType);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.main_container, mainFragment);
            fragmentTransaction.commit();
        }
        // This title replaces the blank text set a few lines above.
        setScreenTitle(getString(R.string.attach_to_arrangement_title));
        getBus().register(this);
    }

    @Subscribe
    public void onAttachToSelected(AttachToSelectedEvent event) {
        Intent i = new Intent();
        i.putExtra("selected_type_id", event.type);
        i.putExtra("selected_type_name", event.label);
        setResult(Activity.RESULT_OK, i);
        finish();
    }
}
