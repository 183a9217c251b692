/*
 * Hosts the cached audio files screen: it sets the layout, titles the action bar and adds
 * CachedAudioFilesFragment into the list container.
 */
package com.elrinix.planningcenteronline.settings;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.elrinix.PlanningCenter.R;

public class CachedAudioFilesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cached_audio_files);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.cached_audio_files_title);
        }

        // The fragment is added only on a fresh start. After recreation the fragment manager
        // restores the existing one, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
            fm.add(R.id.cached_audio_files_container, CachedAudioFilesFragment.newInstance());
            fm.commit();
        }
    }
}
