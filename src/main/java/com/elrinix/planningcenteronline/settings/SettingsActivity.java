/*
 * Shows the settings screen by placing SettingsPreferenceFragment directly in the content view.
 * The action bar gets a title and an up arrow that behaves like back.
 */
package com.elrinix.planningcenteronline.settings;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.elrinix.PlanningCenter.R;

public class SettingsActivity extends AppCompatActivity {

    public static int sourceMode = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(com.elrinix.PlanningCenter.R.string.settings_title));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The fragment is created only on first launch. After recreation the fragment manager
        // restores the existing one.
        if(savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsPreferenceFragment())
                    .commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up pops the screen the same way back does, instead of navigating to a parent activity.
        // Returning true marks the event as handled.
        super.onBackPressed();
        return true;
    }

}
