/*
 * Two-method contract for showing and hiding a processing state.
 */
package com.elrinix.planningcenteronline.fragments;

public interface ProcessingAware {

    public void showProcessing();

    public void hideProcessing();
}
