/*
 * Enables or disables a view together with its clickability, dimming a disabled view to 20%
 * opacity.
 */
package com.elrinix.planningcenteronline.views;

import android.view.View;

public class ViewHelper {

    public static void setViewEnabled(View v, boolean enabled) {

        v.setEnabled(enabled);
        v.setClickable(enabled);
        if(enabled) {
            v.setAlpha(1.0f);
        } else {
            v.setAlpha(0.2f);
        }

    }
}
