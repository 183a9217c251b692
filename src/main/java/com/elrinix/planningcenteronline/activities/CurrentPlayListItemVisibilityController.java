/*
 * Callbacks to check, scroll to or hide the current play list item.
 */
package com.elrinix.planningcenteronline.activities;

public interface CurrentPlayListItemVisibilityController {

    boolean isCurrentItemVisible();

    void scrollToCurrentItem();

    void hideCurrentItem();
}
