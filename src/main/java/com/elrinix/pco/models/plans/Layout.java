package com.elrinix.pco.models.plans;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;

/**
 * A lyric layout selected on a plan item; only its id is kept, as a string.
 */
public class Layout extends BaseModel {

    private String type;

    @Override
    public boolean isIdAString() {
        return true;
    }

    public String getId() {
        return getStringId();
    }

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

    @Override
    public String toString() {
        return "Layout{id='" + getStringId() + "'}";
    }
}
