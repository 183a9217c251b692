/*
 * Activity that hosts ComposeTeamLeaderMessageFragment for the person id passed in its intent
 * extra, placing it in the main container of a plain layout.
 */
package com.elrinix.planningcenteronline.plans;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineBaseNonMenuActivity;

/**
 * An Activity that wraps ComposeTeamLeaderMessageFragment
 */
public class ComposeTeamLeaderMessageActivity extends PlanningCenterOnlineBaseNonMenuActivity {

    public static Intent createIntent(Context context, int personId) {
        Intent intent = new Intent(context, ComposeTeamLeaderMessageActivity.class);
        intent.putExtra("person_id", personId);
        return intent;
    }

    @Override
    protected void onInitContent(Bundle savedInstanceState) {
        // Defaults to -1 when the extra is missing, and that value is passed to the fragment
        // unchanged.
        int personId = getIntent().getIntExtra("person_id", -1);

        setContentView(R.layout.main_no_background);
        setTitle("");
        // The fragment is added only on first creation. After recreation the fragment manager
        // restores the existing one, so it is not added twice.
        if (savedInstanceState == null) {
            ComposeTeamLeaderMessageFragment fragment =
                    ComposeTeamLeaderMessageFragment.newInstance(personId);
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();

            ft.replace(R.id.main_container, fragment);
            ft.commit();
        }
        getScopedBus().register(this);
    }

}
