/*
 * Hosts the arrangement picker and returns the user's choice to its caller. createIntent carries
 * the song id and the current selection, and setupContent forwards them to the picker fragment.
 * The activity then subscribes on its event bus, and any AttachToSelectedEvent it receives becomes
 * a RESULT_OK result before the activity finishes.
 */
package com.elrinix.planningcenteronline.attachments.attachto;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineBaseNonMenuActivity;
import com.elrinix.planningcenteronline.attachments.events.AttachToSelectedEvent;

import com.squareup.otto.Subscribe;

public class AttachToArrangementSelectionActivity extends PlanningCenterOnlineBaseNonMenuActivity {

    public static Intent createIntent(int songId, String selectedArrangementId, Context context) {
        Intent intent = new Intent(context, AttachToArrangementSelectionActivity.class);
        intent.putExtra("song_id", songId);
        intent.putExtra("selected_arrangement_id", selectedArrangementId);
        return intent;
    }

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        setContentView(R.layout.main_no_background_no_side_drawer);

        int songId = getIntent().getIntExtra("song_id", -1);
        String selectedArrangementId = getIntent().getStringExtra("selected_arrangement_id");
        // The fragment is added only on first creation; after recreation the fragment manager
        // restores the existing one, so adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            AttachToArrangementSelectionFragment fragment
                    = AttachToArrangementSelectionFragment.newInstance(songId, selectedArrangementId);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.main_container,
                    fragment, AttachToArrangementSelectionFragment.TAG);
            transaction.commit();
        }
        setTitleResource(R.string.attach_to_arrangement_title);
        getEventBus().register(this);
    }

    @Subscribe
    public void onAttachToSelected(AttachToSelectedEvent event) {
        Intent data = new Intent();
        // The event's type is the arrangement id and its label the name; both are null when the
        // "all arrangements" row was chosen.
        data.putExtra("selected_arrangement_id", event.type);
        data.putExtra("selected_arrangement_name", event.label);
        setResult(RESULT_OK, data);
        finish();
    }
}
