/*
 * Loads the action bar background drawables from resources: one for normal builds and one for
 * staging.
 */
package com.elrinix.planningcenteronline.activities;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.elrinix.PlanningCenter.R;

/**
 * Action bar background drawables for activities
 */
public class ActivityUtils {

    public static Drawable getActionBarBackground(Context ctx) {
        return ContextCompat.getDrawable(ctx, R.drawable.action_bar);
    }
    /**
     * Returns the staging variant, so callers can mark that environment visually.
     */
    public static Drawable getStagingActionBarBackground(Context ctx) {
        return ContextCompat.getDrawable(ctx, R.drawable.action_bar_staging);
    }

}
