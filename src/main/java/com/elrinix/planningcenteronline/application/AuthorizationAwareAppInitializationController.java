/*
 * One-shot skip flag: after requestSkip, the next shouldInitialize returns false and resets the
 * flag, so the call after that returns true again.
 */
package com.elrinix.planningcenteronline.application;

public class AuthorizationAwareAppInitializationController implements AppInitializationController {

    /**
     * Starts false, so initialization runs unless a skip was requested.
     */
    private boolean skipRequested = false;

    /**
     * Clears skip request if exists.
     * Returns false if skip requested, true otherwise
     */
    @Override
    public boolean shouldInitialize() {
        if (skipRequested) {
            clearSkipRequest();
            return false;
        } else {
            return true;
        }
    }

    private void clearSkipRequest() {
        skipRequested = false;
    }

    @Override
    public void requestSkip() {
        skipRequested = true;
    }
}
