/*
 * Carries one API flag saying whether RehearsalMix is connected. The flag is false until it is
 * set, and setParent ignores any parent.
 */
package com.elrinix.pco.models.songs;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;

/**
 * Whether the organization's RehearsalMix account is connected.
 */
public class RehearsalMixConnected extends BaseModel {

    private String type;
    private boolean connected;

    @Override
    public String getType() {
        return type;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public void setParent(Parent parent) {
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    @Override
    public String toString() {
        // Prints only the flag, leaving out type and id.
        return "RehearsalMixConnected{connected=" + connected + '}';
    }
}
