/*
 * Base for menu-activity screens with the drawer and tabs turned off and a close icon in place of
 * the up arrow. The showCloseIcon flag drives both the navigation icon and back navigation. With
 * the flag set, back ends the screen with RESULT_CANCELED; without it, back falls through to
 * onBackPressed. The icon is refreshed whenever the flag changes or the base reports a navigation
 * change, so the two stay in step.
 */
package com.elrinix.planningcenteronline.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.core.content.ContextCompat;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.models.people.Person;
import com.elrinix.pco.utils.AndroidRuntimeUtils;

import androidx.appcompat.content.res.AppCompatResources;

public abstract class PlanningCenterOnlineBaseNonMenuActivity extends PlanningCenterOnlineBaseMenuActivity {

    /**
     * Whether the close icon is shown as the navigation icon. Default true.
     */
    private boolean showCloseIcon = true;

    private void updateNavigationIcon() {
        if (getSupportActionBar() != null) {
            // A null indicator makes the action bar fall back to the theme's default up arrow.
            getSupportActionBar().setHomeAsUpIndicator(showCloseIcon ? AppCompatResources.getDrawable(this, R.drawable.ic_navigation_close) : null);
        }
    }

    @Override
    protected void onCancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onBackNavigation() {
        if (showCloseIcon) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            onBackPressed();
        }
    }

    @Override
    protected void onClose() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onPersonLoaded(Person person) {
    }

    @Override
    protected void setShowCloseIcon(boolean show) {
        this.showCloseIcon = show;
        updateNavigationIcon();
    }

    @Override
    protected void onNavigationChanged() {
        super.onNavigationChanged();
        updateNavigationIcon();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both flags are set before super.onCreate so they are in place while the base class's
        // onCreate runs.
        setDrawerEnabled(false);
        setTabsEnabled(false);
        // setStatusBarColor exists from API 21 (Lollipop), so older versions keep the theme's
        // color.
        if (AndroidRuntimeUtils.isLollipop()) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.color_primary_dark));
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_empty, menu);
        // Returning true shows the menu inflated from main_empty.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // The home button goes through navigateUp, not onBackNavigation.
                navigateUp();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
