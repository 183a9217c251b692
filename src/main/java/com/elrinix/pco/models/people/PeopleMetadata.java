/*
 * Holds two counts and three link strings for a list of people. It can be filled from explicit
 * values or copied from a People object. Unlike the filter models it does not implement
 * Parcelable, so it cannot be put into a Bundle or Intent as it stands. Every field is set only
 * through the setters, which both factories use, and toString prints all five values.
 */
package com.elrinix.pco.models.people;

public class PeopleMetadata {

    /**
     * Arguments are stored exactly as passed. Any link may be null, and the counts are not checked
     * against each other.
     */
    public static PeopleMetadata createPeopleMetadata(int totalCount, int count, String selfLink, String previousLink, String nextLink) {
        PeopleMetadata peopleMetadata = new PeopleMetadata();
        peopleMetadata.setTotalCount(totalCount);
        peopleMetadata.setCount(count);
        peopleMetadata.setSelfLink(selfLink);
        peopleMetadata.setPreviousLink(previousLink);
        peopleMetadata.setNextLink(nextLink);
        return peopleMetadata;
    }

    /**
     * Takes the counts and the self, previous and next links from the People object. A null
     * argument throws NullPointerException on the first getter call.
     */
    public static PeopleMetadata createPeopleMetadataFromPeople(People people) {
        PeopleMetadata peopleMetadata = new PeopleMetadata();
        peopleMetadata.setTotalCount(people.getTotalCount());
        peopleMetadata.setCount(people.getCount());
        peopleMetadata.setSelfLink(people.getSelfLink());
        peopleMetadata.setPreviousLink(people.getPreviousLink());
        peopleMetadata.setNextLink(people.getNextLink());
        return peopleMetadata;
    }

    /**
     * Set from People.getTotalCount in the copying factory and kept separately from count.
     */
    private int totalCount;
    private int count;
    private String selfLink;
    private String previousLink;
    private String nextLink;

    public PeopleMetadata() {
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
        return "PeopleMetaData{" +
                "totalCount=" + totalCount +
                ", count=" + count +
                ", selfLink='" + selfLink + '\'' +
                ", previousLink='" + previousLink + '\'' +
                ", nextLink='" + nextLink + '\'' +
                '}';
    }
}
