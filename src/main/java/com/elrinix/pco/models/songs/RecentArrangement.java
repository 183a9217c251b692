package com.elrinix.pco.models.songs;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;

/**
 * The arrangement of a song that was scheduled last; only its id is read.
 */
public class RecentArrangement extends BaseModel {

    private String type;

    public int getId() {
        return getIntegerId();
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
        return "RecentArrangement{id=" + getIntegerId() + '}';
    }
}
