/*
 * Holds a plan's live state, keyed by a String id, with a canControl flag and a check for a
 * controller link in the inherited links.
 */
package com.elrinix.pco.models.plans;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;

public class PlanLive extends BaseModel {

    /**
     * Key looked up in getLinks by hasController.
     */
    private static final String CONTROLLER_LINK_KEY = "controller";


    private String id;
    private String type;
    private boolean canControl;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    /**
     * True only when links exist, hold the key and map it to a non-null value; a key present with
     * null gives false.
     */
    public boolean hasController() {
        return getLinks() != null
                && getLinks().containsKey(CONTROLLER_LINK_KEY)
                && getLinks().get(CONTROLLER_LINK_KEY) != null;
    }

    public boolean isCanControl() {
        return canControl;
    }

    public boolean isIdAString() {
        return true;
    }

    public void setCanControl(boolean canControl) {
        this.canControl = canControl;
    }

    /**
     * Passes the String id to BaseModel and keeps a local copy.
     */
    public void setId(String id) {
        super.setId(id);
        this.id = id;
    }

    @Override
    public void setParent(Parent parent) {

    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "PlanLive{" +
                "type='" + type + '\'' +
                ", id='" + id + '\'' +
                ", canControl=" + canControl +
                '}';
    }
}
