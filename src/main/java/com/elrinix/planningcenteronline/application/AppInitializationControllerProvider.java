/*
 * Hands out the app's shared AppInitializationController, which the Application class implements.
 */
package com.elrinix.planningcenteronline.application;

public interface AppInitializationControllerProvider {
    AppInitializationController getAppInitializationController();
}
