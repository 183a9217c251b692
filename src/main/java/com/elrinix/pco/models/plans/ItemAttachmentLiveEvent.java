/*
 * Event record naming an attachment, by string id, on an item within a plan and service type. The
 * type field tells which kind of event it is. The two constants hold the type names for an added
 * attachment and a removed attachment, and getType can be compared with them. There is no Parcel
 * support, and setParent does nothing.
 */
package com.elrinix.pco.models.plans;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;

public class ItemAttachmentLiveEvent extends BaseModel {

    /**
     * Type names compared against getType. The type field may also hold a value that matches
     * neither constant.
     */
    public static final String ITEM_ATTACHMENT_ADD_TYPE = "AddItemAttachmentLiveEvent";
    public static final String ITEM_ATTACHMENT_REMOVE_TYPE = "RemoveItemAttachmentLiveEvent";

    private String id;
    private String type;
    private int serviceTypeId;
    private int planId;
    private int itemId;
    private String attachmentId;

    public String getAttachmentId() {
        return attachmentId;
    }

    public String getId() {
        return id;
    }

    public int getItemId() {
        return itemId;
    }

    public int getPlanId() {
        return planId;
    }

    public int getServiceTypeId() {
        return serviceTypeId;
    }

    @Override
    public String getType() {
        return type;
    }

    /**
     * Reports that the id is a String, matching the setId(String) override.
     */
    @Override
    public boolean isIdAString() {
        return true;
    }

    public void setAttachmentId(String attachmentId) {
        this.attachmentId = attachmentId;
    }

    /**
     * Stores the id in the base class and in the local field, so both copies agree.
     */
    @Override
    public void setId(String id) {
        super.setId(id);
        this.id = id;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    @Override
    public void setParent(Parent parent) {
        // noop
    }

    public void setPlanId(int planId) {
        this.planId = planId;
    }

    public void setServiceTypeId(int serviceTypeId) {
        this.serviceTypeId = serviceTypeId;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "ItemAttachmentLiveEvent{" +
                "id='" + id + '\'' +
                ", type='" + type + '\'' +
                ", serviceTypeId=" + serviceTypeId +
                ", planId=" + planId +
                ", itemId=" + itemId +
                ", attachmentId='" + attachmentId + '\'' +
                '}';
    }
}
