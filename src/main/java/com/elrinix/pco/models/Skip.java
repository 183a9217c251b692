/*
 * Model naming the attachments of one plan by their string ids; createSkip builds one from
 * attachment objects.
 */
package com.elrinix.pco.models;

import java.util.ArrayList;
import java.util.List;

public class Skip extends BaseModel {

    public static final String TYPE = "skip";

    private String type;
    private int planId;
    private List<String> attachmentIds = new ArrayList<>();

    /**
     * Copies each attachment's id into the default list in list order, then sets the plan id. An
     * empty list gives an empty id list, and a null list cannot be passed.
     */
    public static Skip createSkip(final List<Attachment> attachments, final int planId) {
        final Skip skip = new Skip();
        for(final Attachment attachment : attachments) {
            skip.getAttachmentIds().add(attachment.getId());
        }
        skip.setPlanId(planId);
        return skip;
    }

    public List<String> getAttachmentIds() {
        return attachmentIds;
    }

    public int getPlanId() {
        return planId;
    }

    @Override
    public String getType() {
        return type;
    }

    public void setAttachmentIds(List<String> attachmentIds) {
        this.attachmentIds = attachmentIds;
    }

    /**
     * Ignores the parent, so a Skip keeps no link to one.
     */
    @Override
    public void setParent(Parent m) {

    }

    public void setPlanId(int planId) {
        this.planId = planId;
    }

    /**
     * Only this setter fills type; the TYPE constant is not applied to it.
     */
    @Override
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "Skip{" +
                "type='" + type + '\'' +
                ", attachmentIds=" + attachmentIds +
                '}';
    }


}
