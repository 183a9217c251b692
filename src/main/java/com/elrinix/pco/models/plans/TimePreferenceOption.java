/*
 * Minimal model with an int id and a type string; setId writes the id both to BaseModel and to the
 * local field, and setParent ignores the parent.
 */
package com.elrinix.pco.models.plans;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;

public class TimePreferenceOption extends BaseModel {

    private int id;

    private String type;

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    @Override
    public void setId(int id) {
        super.setId(id);
        this.id = id;
    }

    @Override
    public void setParent(Parent parent) {
        // no-op
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "TimePreferenceOption{" +
                "id=" + id +
                ", type='" + type + '\'' +
                '}';
    }
}
