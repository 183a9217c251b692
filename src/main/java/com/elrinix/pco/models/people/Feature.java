/*
 * Models a feature flag as a BaseModel with a name and an enabled switch, which stays false until
 * setEnabled is called. The type is kept locally, and any parent passed in is dropped.
 */
package com.elrinix.pco.models.people;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;

/**
 * A feature flag of the signed-in person: its name and whether it is enabled.
 */
public class Feature extends BaseModel {

    private String type;
    private String name;
    private boolean enabled;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public String toString() {
        // The type is not printed.
        return "Feature{name='" + name + "', enabled=" + enabled + '}';
    }
}
