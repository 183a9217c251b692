package com.elrinix.planningcenteronline.plans;

/**
 * Implemented by a detail parent that owns the save action of its child editor: the child turns
 * saving off while a save runs and on again when it ends.
 */
public interface SaveStateController {

    void setSaveEnabled(boolean enabled);
}
