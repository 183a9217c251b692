/*
 * Hosts the full metronome screen. On first creation it adds a FullMetronomeFragment under that
 * fragment's TAG. A back press goes to that fragment first, and default back handling runs only
 * when the fragment is absent or reports that it did not handle the press.
 */
package com.elrinix.metronome.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.elrinix.metronome.R;
import com.elrinix.metronome.activities.BaseMetronomeActivity;

public class MetronomeActivity extends BaseMetronomeActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, MetronomeActivity.class);
    }

    @Override
    public void onBackPressed() {
        // The lookup is by TAG, so it finds the fragment added in onCreate or the one the fragment
        // manager restored.
        FullMetronomeFragment fullMetronomeFragment = (FullMetronomeFragment)getSupportFragmentManager().findFragmentByTag(FullMetronomeFragment.TAG);
        if (fullMetronomeFragment != null) {
            boolean handled = fullMetronomeFragment.handleBackPress();
            if (!handled) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_metronome);

        // This is skipped on restore, because the fragment manager re-adds the existing fragment
        // and adding again would create a second one.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.metronome_container, FullMetronomeFragment.newInstance(), FullMetronomeFragment.TAG);
            transaction.commit();
        }

        // Keeps the activity open when the user touches outside its window.
        setFinishOnTouchOutside(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
