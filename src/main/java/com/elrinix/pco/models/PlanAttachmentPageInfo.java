/*
 * Plain mutable holder tying one page of a plan's attachment to a bitmap file name, with getters
 * and setters only.
 */
package com.elrinix.pco.models;

public class PlanAttachmentPageInfo {

    private String attachmentId;
    private String bitmapFilename;
    /**
     * The page and plan id stay 0 and the two strings stay null until their setters run.
     */
    private int page;
    private int planId;

    public String getAttachmentId() {
        return attachmentId;
    }

    public String getBitmapFilename() {
        return bitmapFilename;
    }

    public int getPage() {
        return page;
    }

    public int getPlanId() {
        return planId;
    }

    public void setAttachmentId(String attachmentId) {
        this.attachmentId = attachmentId;
    }

    public void setBitmapFilename(String bitmapFilename) {
        this.bitmapFilename = bitmapFilename;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setPlanId(int planId) {
        this.planId = planId;
    }
}
