/*
 * Contract for deciding whether app initialization runs, and for requesting a skip.
 */
package com.elrinix.planningcenteronline.application;

public interface AppInitializationController {
    boolean shouldInitialize();
    void requestSkip();
}
