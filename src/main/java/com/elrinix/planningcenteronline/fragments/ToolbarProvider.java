package com.elrinix.planningcenteronline.fragments;

import androidx.appcompat.widget.Toolbar;

/**
 * A host (activity or parent fragment) that lends its toolbar to the fragments it shows.
 */
public interface ToolbarProvider {

    Toolbar getToolbar();

    /**
     * Read by the fragments as their "inverted" flag: true selects the inverted icons and menus.
     */
    boolean isToolbarEnabled();
}
