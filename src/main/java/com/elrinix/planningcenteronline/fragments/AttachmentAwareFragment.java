/*
 * Single-method contract that the base fragments implement by setting needsRefresh.
 */
package com.elrinix.planningcenteronline.fragments;

public interface AttachmentAwareFragment {

    void markDirty();
}
