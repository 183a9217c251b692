/*
 * Holds one scheduling notification as a mutable bean with a default constructor, a getter and
 * setter per field, and equality, hashing and a readable string built from all nine fields.
 * Because equals and hashCode read every field, calling a setter on an instance already stored in
 * a hash-based set or map changes its hash, and the collection can then fail to find it.
 */
package com.elrinix.pco.models.organization;

public class SchedulingNotification {

    private int serviceTypeId;
    private String planPeopleIds;
    private int planId;
    private String from;
    private String category;
    private int personId;
    private String message;
    private int organizationId;
    private String collapseKey;

    /**
     * Returns true only for another object of exactly this class whose four int fields and five
     * String fields all match. The getClass check, rather than instanceof, means a subclass
     * instance never equals a base instance.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SchedulingNotification that = (SchedulingNotification) o;

        if (serviceTypeId != that.serviceTypeId) return false;
        if (planId != that.planId) return false;
        if (personId != that.personId) return false;
        if (organizationId != that.organizationId) return false;
        // A null field on this side matches only a null on the other side; otherwise String.equals
        // compares the contents.
        if (planPeopleIds != null ? !planPeopleIds.equals(that.planPeopleIds) : that.planPeopleIds != null)
            return false;
        if (from != null ? !from.equals(that.from) : that.from != null) return false;
        if (category != null ? !category.equals(that.category) : that.category != null)
            return false;
        if (message != null ? !message.equals(that.message) : that.message != null)
            return false;
        // The last comparison is returned directly, so collapseKey decides the result once every
        // earlier field has matched.
        return collapseKey != null ? collapseKey.equals(that.collapseKey) : that.collapseKey == null;

    }

    public String getCategory() {
        return category;
    }

    public String getCollapseKey() {
        return collapseKey;
    }

    public String getFrom() {
        return from;
    }

    public String getMessage() {
        return message;
    }

    public int getOrganizationId() {
        return organizationId;
    }

    public int getPersonId() {
        return personId;
    }

    public int getPlanId() {
        return planId;
    }

    public String getPlanPeopleIds() {
        return planPeopleIds;
    }

    public int getServiceTypeId() {
        return serviceTypeId;
    }

    /**
     * Starts from serviceTypeId and folds in each other field in turn as result = 31 * result +
     * fieldHash, using 0 for a null String, so equal objects always get equal hashes. Int overflow
     * simply wraps. For example, serviceTypeId 2 and planPeopleIds null give 31 * 2 + 0 = 62
     * before planId is added.
     */
    @Override
    public int hashCode() {
        int result = serviceTypeId;
        result = 31 * result + (planPeopleIds != null ? planPeopleIds.hashCode() : 0);
        result = 31 * result + planId;
        result = 31 * result + (from != null ? from.hashCode() : 0);
        result = 31 * result + (category != null ? category.hashCode() : 0);
        result = 31 * result + personId;
        result = 31 * result + (message != null ? message.hashCode() : 0);
        result = 31 * result + organizationId;
        result = 31 * result + (collapseKey != null ? collapseKey.hashCode() : 0);
        return result;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCollapseKey(String collapseKey) {
        this.collapseKey = collapseKey;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setOrganizationId(int organizationId) {
        this.organizationId = organizationId;
    }

    public void setPersonId(int personId) {
        this.personId = personId;
    }

    public void setPlanId(int planId) {
        this.planId = planId;
    }

    public void setPlanPeopleIds(String planPeopleIds) {
        this.planPeopleIds = planPeopleIds;
    }

    public void setServiceTypeId(int serviceTypeId) {
        this.serviceTypeId = serviceTypeId;
    }

    /**
     * Only category, message and collapseKey are wrapped in single quotes; planPeopleIds and from
     * are printed bare, and any null String prints as the text null.
     */
    @Override
    public String toString() {
        return "SchedulingNotification{" +
                "serviceTypeId=" + serviceTypeId +
                ", planPeopleIds=" + planPeopleIds +
                ", planId=" + planId +
                ", from=" + from +
                ", category='" + category + '\'' +
                ", personId=" + personId +
                ", message='" + message + '\'' +
                ", organizationId=" + organizationId +
                ", collapseKey='" + collapseKey + '\'' +
                '}';
    }
}
