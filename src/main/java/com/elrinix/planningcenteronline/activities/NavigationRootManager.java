/*
 * Callbacks to open or replace a screen by id, or to return to the root.
 */
package com.elrinix.planningcenteronline.activities;

public interface NavigationRootManager {

    void openScreen(String screenId);

    void replaceScreen(String screenId);

    void popToRoot();
}
