/*
 * Navigation view that applies only the top system window inset, as top padding, and sets left,
 * right and bottom padding to zero.
 */
package com.elrinix.planningcenteronline.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.navigation.NavigationView;

public class SideMenuNavigationView extends NavigationView {
    public SideMenuNavigationView(Context context) {
        super(context);
    }

    public SideMenuNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideMenuNavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onInsetsChanged(WindowInsetsCompat insets) {
        // A 24 px status bar inset gives padding (0, 24, 0, 0) on every inset change.
        setPadding(0, insets.getSystemWindowInsetTop(), 0, 0);
    }
}
