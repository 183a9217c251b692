/*
 * Hosts a React Native component and hands it launch data. Subclasses name the component through
 * getScreenName or getModuleName, which getMainComponentName returns. They may also override
 * getLaunchOptions, which the delegate built here passes on to React Native. buildHeaderOptions
 * packs the header, status bar and window colors into a Bundle as #RRGGBBAA strings, plus a
 * dark-mode flag, for a subclass to return as launch options. onCreate loads native libraries,
 * starts the React activity and then calls the onInitialize hook.
 */
package com.elrinix.planningcenteronline.activities;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.ReactRootView;
import com.facebook.soloader.SoLoader;
import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.utils.AndroidRuntimeUtils;
import com.elrinix.planningcenteronline.settings.SettingsUtils;

public abstract class BaseReactNativeActivity extends ReactActivity {

    /**
     * Pads to two lowercase hex digits by prefixing "00" and keeping the last two characters: 5
     * gives "005" and then "05", and 255 gives "00ff" and then "ff". Inputs are color channels in
     * 0..255, so no digits are lost.
     */
    private String toTwoDigitHex(int value) {
        String hex = "00" + Integer.toHexString(value);
        return hex.substring(hex.length() - 2);
    }

    private int getActionBarColor(Context context) {
        return ContextCompat.getColor(context, R.color.action_bar_color);
    }

    private int getActionBarColorDark(Context context) {
        return ContextCompat.getColor(context, R.color.action_bar_color_dark);
    }

    private int getActionBarColorLight(Context context) {
        return ContextCompat.getColor(context, R.color.action_bar_color_light);
    }

    @Override
    protected ReactActivityDelegate createReactActivityDelegate() {
        // The anonymous delegate forwards getLaunchOptions to the activity, so a subclass supplies
        // launch options by overriding one method; createRootView only defers to the default.
        return new ReactActivityDelegate(this, getMainComponentName()) {
            @Override
            protected ReactRootView createRootView() {
                return super.createRootView();
            }

            @Override
            protected Bundle getLaunchOptions(){
                return BaseReactNativeActivity.this.getLaunchOptions();
            }
        };
    }

    // Formats a color as #RRGGBBAA
    protected String toHexColor(int color) {
        // The channels are reordered so alpha comes last, unlike Android's ARGB int: the opaque
        // color 0xFF336699 becomes "#336699ff".
        int a = Color.alpha(color);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);

        String astr = toTwoDigitHex(a);
        String rstr = toTwoDigitHex(r);
        String gstr = toTwoDigitHex(g);
        String bstr = toTwoDigitHex(b);

        return "#" + rstr + gstr + bstr + astr;
    }

    protected Bundle buildHeaderOptions() {

        // With staging enabled, the staging color replaces the normal, dark and light header
        // backgrounds alike; the other colors do not depend on staging.
        int actionBarColor = SettingsUtils.isStagingEnabled(this) ? ContextCompat.getColor(this, R.color.action_bar_staging_color) : getActionBarColor(this);
        int statusBarColor = ContextCompat.getColor(this, R.color.color_primary_dark);
        int headerTextColor = ContextCompat.getColor(this, R.color.action_bar_text_title_color);
        int headerButtonColor = ContextCompat.getColor(this, R.color.toolbar_color_control_normal);
        int windowBackgroundColor = ContextCompat.getColor(this, R.color.content_background_color);
        int actionBarColorDark = SettingsUtils.isStagingEnabled(this) ? ContextCompat.getColor(this, R.color.action_bar_staging_color) : getActionBarColorDark(this);
        int actionBarColorLight = SettingsUtils.isStagingEnabled(this) ? ContextCompat.getColor(this, R.color.action_bar_staging_color) : getActionBarColorLight(this);

        Bundle options = new Bundle();

        options.putString("headerBackgroundColor", toHexColor(actionBarColor));
        options.putString("headerTextColor", toHexColor(headerTextColor));
        options.putString("statusBarBackgroundColor", toHexColor(statusBarColor));
        options.putString("headerButtonColor", toHexColor(headerButtonColor));
        options.putString("windowBackgroundColor", toHexColor(windowBackgroundColor));
        options.putBoolean("darkMode", AndroidRuntimeUtils.isDarkMode(this));
        options.putString("headerBackgroundColorDark", toHexColor(actionBarColorDark));
        options.putString("headerBackgroundColorLight", toHexColor(actionBarColorLight));

        return options;
    }

    protected Bundle getLaunchOptions() {
        // Default of no launch options; the delegate above passes this value on unchanged.
        return null;
    }

    @Override
    public void onBackPressed() {
        // When getReactInstanceManager() returns non-null, back presses go to its onBackPressed() and the default back handling is
        // skipped.
        if (getReactInstanceManager() != null) {
            getReactInstanceManager().onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Native libraries are set up before super.onCreate starts the React activity.
        SoLoader.init(this, false);

        // A null Bundle is passed, so the superclass restores no saved instance state;
        // onInitialize runs only after the superclass setup.
        super.onCreate(null);
        onInitialize();
    }

    /**
     * Runs once the screen is created; subclasses may set up more here.
     */
    public void onInitialize() {
    }

    /**
     * The JavaScript component this screen shows. Screens name it through getModuleName or
     * getScreenName.
     */
    @Override
    protected String getMainComponentName() {
        return getModuleName();
    }

    protected String getModuleName() {
        return getScreenName();
    }

    protected String getScreenName() {
        // Default null, so a subclass has to override getScreenName or getModuleName to give a
        // component name.
        return null;
    }

    /**
     * Closes the screen.
     */
    public void dismiss() {
        finish();
    }
}
