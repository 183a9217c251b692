/*
 * Model for an attachment activity record with an int id, a type, an activity type and an
 * attachment URL, with nothing beyond accessors and toString.
 */
package com.elrinix.pco.models;

public class AttachmentActivity extends BaseModel {

    private int id;
    private String type;
    private String activityType;
    private String attachmentUrl;

    @Override
    public void setId(int id) {
        super.setId(id);
        this.id = id;
    }

    public int getId() {
        return id;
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

    public String getActivityType() {
        return activityType;
    }

    public void setActivityType(String activityType) {
        this.activityType = activityType;
    }

    public String getAttachmentUrl() {
        return attachmentUrl;
    }

    public void setAttachmentUrl(String attachmentUrl) {
        this.attachmentUrl = attachmentUrl;
    }

    @Override
    public String toString() {
        return "AttachmentActivity{" +
                "id=" + id +
                ", type='" + type + '\'' +
                ", activityType='" + activityType + '\'' +
                ", attachmentUrl='" + attachmentUrl + '\'' +
                '}';
    }
}
