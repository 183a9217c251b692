package com.elrinix.planningcenteronline.activities;

import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.view.ActionMode;

/**
 * Action bar operations provided by an activity
 */
public interface ActionBarController {

    /**
     * See {@link androidx.appcompat.app.ActionBar#setTitle} (int)
     */
    void setTitleResource(int titleResourceId);

    /**
     * See {@link ActionBar#setTitle} (CharSequence)
     */
    void setTitle(String title);

    /**
     * Attaches a custom view to the action bar with the given layout params
     */
    void attachCustomView(View view, ActionBar.LayoutParams layoutParams);

    /**
     * See {@link androidx.appcompat.app.ActionBar#setCustomView} (View)
     */
    void showCustomActionBarView(View view);

    /**
     * Starts an action mode with the given callback
     */
    ActionMode startActionMode(ActionMode.Callback callback);

    /**
     * Finishes the current action mode
     */
    void finishActionMode();

    /**
     * See {@link androidx.appcompat.app.AppCompatActivity#getSupportActionBar()}
     */
    ActionBar getSupportActionBar();

}
