/*
 * Model recording whether a person skipped an attachment, keyed by a string id, with the
 * attachment id and person id alongside.
 */
package com.elrinix.pco.models;

public class SkippedAttachment extends BaseModel {

    private String type;
    private String id;

    private boolean skipped;
    private int personId;
    private String attachmentId;

    public String getAttachmentId() {
        return attachmentId;
    }

    public String getId() {
        return id;
    }

    public int getPersonId() {
        return personId;
    }

    @Override
    public String getType() {
        return type;
    }

    /**
     * Always true, so this model's id is treated as a string rather than a number.
     */
    @Override
    public boolean isIdAString() {
        return true;
    }

    public boolean isSkipped() {
        return skipped;
    }

    public void setAttachmentId(String attachmentId) {
        this.attachmentId = attachmentId;
    }

    /**
     * Passes the id to BaseModel and keeps its own copy for getId and toString. The int overload
     * is not overridden, so calling it leaves this copy unchanged.
     */
    @Override
    public void setId(String id) {
        super.setId(id);
        this.id = id;
    }

    /**
     * Parent is ignored.
     */
    @Override
    public void setParent(Parent m) {

    }

    public void setPersonId(int personId) {
        this.personId = personId;
    }

    public void setSkipped(boolean skipped) {
        this.skipped = skipped;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "SkippedAttachment{" +
                "type='" + type + '\'' +
                ", id='" + id + '\'' +
                ", skipped=" + skipped +
                ", personId=" + personId +
                ", attachmentId='" + attachmentId + '\'' +
                '}';
    }
}
