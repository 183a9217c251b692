/*
 * Shows the sync settings screen. createIntent builds the launch intent, and onCreate installs the
 * toolbar as the action bar and fills the settings container with the fragment from
 * LinkSettingsHelper.
 */
package com.elrinix.metronome.sync;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.elrinix.metronome.R;
import com.elrinix.metronome.activities.BaseMetronomeActivity;
import com.elrinix.metronome.link.LinkSettingsHelper;

public class SyncSettingsActivity extends BaseMetronomeActivity {

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, SyncSettingsActivity.class);
        // REORDER_TO_FRONT brings an existing instance of this activity forward instead of
        // starting another one on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sync_settings);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        setTitle(R.string.sync_settings_title);
        // This runs on every creation, including after a configuration change, so any restored
        // fragment in the container is swapped for a new one.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.settings_container, LinkSettingsHelper.createFragment())
                .commit();
    }
}
