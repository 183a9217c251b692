/*
 * Holds two counts and three link strings in plain fields with getters and setters.
 * createMediaMetadata fills all five in one call, and toString renders them for logging. Unlike
 * its sibling media models, it neither extends BaseModel nor implements Parcelable, so it cannot
 * be passed through a Bundle or Intent as a Parcelable.
 */
package com.elrinix.pco.models.media;

public class MediaMetadata {

    private int totalCount;
    private int count;
    private String selfLink;
    private String previousLink;
    private String nextLink;

    public MediaMetadata() {

    }

    /**
     * Builds the instance through the public setters rather than a constructor, so any logic added
     * to a setter also runs here; null links are stored as given.
     */
    public static MediaMetadata createMediaMetadata(int totalCount, int count, String selfLink,
                                                    String previousLink, String nextLink) {
        MediaMetadata mediaMetadata = new MediaMetadata();
        mediaMetadata.setTotalCount(totalCount);
        mediaMetadata.setCount(count);
        mediaMetadata.setSelfLink(selfLink);
        mediaMetadata.setPreviousLink(previousLink);
        mediaMetadata.setNextLink(nextLink);
        return mediaMetadata;
    }

    public int getCount() {
        return count;
    }

    public String getNextLink() {
        return nextLink;
    }

    public String getPreviousLink() {
        return previousLink;
    }

    public String getSelfLink() {
        return selfLink;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setNextLink(String nextLink) {
        this.nextLink = nextLink;
    }

    public void setPreviousLink(String previousLink) {
        this.previousLink = previousLink;
    }

    public void setSelfLink(String selfLink) {
        this.selfLink = selfLink;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    @Override
    public String toString() {
        // Link values are wrapped in single quotes, so a null link prints as 'null' and an empty
        // one as ''.
        return "MediaMetadata{" +
                "totalCount=" + totalCount +
                ", count=" + count +
                ", selfLink='" + selfLink + '\'' +
                ", previousLink='" + previousLink + '\'' +
                ", nextLink='" + nextLink + '\'' +
                '}';
    }

}
