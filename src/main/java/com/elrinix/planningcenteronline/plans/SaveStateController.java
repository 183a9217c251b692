package com.elrinix.planningcenteronline.plans;

/**
 * Implemented by a detail parent that owns the save action of its child editor: the child turns
 * saving on and off while a save runs, and the parent passes activity result codes down to it.
 */
public interface SaveStateController {

    /**
     * Returns true when the child editor handled the action code.
     */
    boolean dispatchAction(int actionCode);

    void setSaveEnabled(boolean enabled);
}
