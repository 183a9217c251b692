package com.elrinix.pco.models.songs;

/**
 * Paging details for one page of songs: the total across all pages, the count on this page, and
 * link strings for this, the previous and the next page.
 */
public class SongsMetadata {

    private int totalCount;
    private int count;
    private String selfLink;
    private String previousLink;
    private String nextLink;

    /**
     *Get total count of songs available in all pages
     */
    public int getTotalCount() {
        return totalCount;
    }

    /**
     * Set total count of songs available in all pages
     * @param totalCount
     *          total count of songs available in all pages
     */
    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    /**
     * Get number of items on current page
     */
    public int getCount() {
        return count;
    }

    /**
     * Set number of items on current page
     * @param count
     *          number of items on current page
     */
    public void setCount(int count) {
        this.count = count;
    }

    public String getSelfLink() {
        return selfLink;
    }

    public void setSelfLink(String selfLink) {
        this.selfLink = selfLink;
    }


    public String getPreviousLink() {
        return previousLink;
    }

    public void setPreviousLink(String previousLink) {
        this.previousLink = previousLink;
    }

    public String getNextLink() {
        return nextLink;
    }

    public void setNextLink(String nextLink) {
        this.nextLink = nextLink;
    }

    /**
     * Values are stored as given, with no checks. A count above totalCount or null links are kept
     * unchanged.
     */
    public static SongsMetadata createSongsMetadata(int totalCount, int count, String selfLink,
                                                     String previousLink,
                                                     String nextLink) {
        SongsMetadata smd = new SongsMetadata();
        smd.setTotalCount(totalCount);
        smd.setCount(count);
        smd.setSelfLink(selfLink);
        smd.setPreviousLink(previousLink);
        smd.setNextLink(nextLink);

        return smd;
    }

    @Override
    public String toString() {
        return "SongsMetadata{" +
                "totalCount=" + totalCount +
                ", count=" + count +
                ", selfLink='" + selfLink + '\'' +
                ", previousLink='" + previousLink + '\'' +
                ", nextLink='" + nextLink + '\'' +
                '}';
    }
}
