/*
 * Holds one resource-status row as mapped from a cursor: a resource name and id plus the
 * refreshing and saving flags. The values are set through setters and appear in toString.
 */
package com.elrinix.pco.content.resources;

public class ResourceStatus {
    private String resourceName;
    private int resourceId;
    private boolean refreshingFromServer;
    private boolean savingContent;

    public void setRefreshingFromServer(boolean refreshingFromServer) {
        this.refreshingFromServer = refreshingFromServer;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public void setSavingContent(boolean savingContent) {
        this.savingContent = savingContent;
    }

    @Override
    public String toString() {
        // Every field is included, for example "ResourceStatus [resourceName=x, resourceId=3,
        // refreshingFromServer=true, savingContent=false]".
        return "ResourceStatus [resourceName=" + resourceName + ", resourceId=" + resourceId + ", refreshingFromServer=" + refreshingFromServer + ", savingContent=" + savingContent + "]";
    }
}
