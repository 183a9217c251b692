/*
 * Model for a last-played record with a string id, a type and a lastPlayedOn string. setId keeps
 * the BaseModel id in step with the local field, isIdAString reports a String id, and setParent
 * ignores its argument.
 */
package com.elrinix.pco.models;

public class AttachmentLastPlayed extends BaseModel {

    private String id;
    private String type;
    private String lastPlayedOn;

    @Override
    public void setId(String id) {
        super.setId(id);
        this.id = id;
    }

    public String getId() {
        return id;
    }

    @Override
    public boolean isIdAString() {
        return true;
    }

    @Override
    public void setParent(Parent parent) {

    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    public String getLastPlayedOn() {
        return lastPlayedOn;
    }

    public void setLastPlayedOn(String lastPlayedOn) {
        this.lastPlayedOn = lastPlayedOn;
    }

    @Override
    public String toString() {
        return "AttachmentLastPlayed{" +
                "id='" + id + '\'' +
                ", type='" + type + '\'' +
                ", lastPlayedOn='" + lastPlayedOn + '\'' +
                '}';
    }
}
