/*
 * Hosts the key-picker fragment for one song arrangement and turns the user's choice into an
 * activity result. createIntent packs the song id, arrangement id and currently selected key id as
 * extras, and setUpContent reads them back. Only on a fresh start does it place the fragment in
 * main_container. When an AttachToSelectedEvent reaches the bus this activity registered with, the
 * handler copies the event's type and label into the result and closes the screen.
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

public class AttachToKeySelectionActivity extends PlanningCenterOnlineBaseNonMenuActivity {

    /**
     * The selected key id may be null, which the fragment treats as the all-keys choice and marks
     * that row instead of a key.
     */
    public static Intent createIntent(int songId, int arrangementId, String selectedKeyId, Context context) {
        Intent intent = new Intent(context, AttachToKeySelectionActivity.class);
        intent.putExtra("song_id", songId);
        intent.putExtra("arrangement_id", arrangementId);
        intent.putExtra("selected_key_id", selectedKeyId);
        return intent;
    }

    @Override
    protected void setUpContent(Bundle savedInstanceState) {
        setContentView(R.layout.main_no_background_no_side_drawer);
        // Missing extras fall back to -1 for both ids.
        int songId = getIntent().getIntExtra("song_id", -1);
        int arrangementId = getIntent().getIntExtra("arrangement_id", -1);
        String selectedKeyId = getIntent().getStringExtra("selected_key_id");
        // On recreation the fragment manager restores the existing fragment, so adding another
        // here would stack a duplicate over it.
        if (savedInstanceState == null) {
            Fragment mainFragment =
                    AttachToKeySelectionFragment.newInstance(songId, arrangementId, selectedKeyId);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.main_container, mainFragment, AttachToKeySelectionFragment.FRAGMENT_TAG);
            fragmentTransaction.commit();
        }
        setScreenTitle(getString(R.string.attach_to_key_title));
        getBus().register(this);
    }

    @Subscribe
    public void onAttachToSelected(AttachToSelectedEvent event) {
        Intent i = new Intent();
        i.putExtra("selected_key_id", event.type);
        i.putExtra("selected_key_name", event.label);
        setResult(Activity.RESULT_OK, i);
        finish();
    }
}
