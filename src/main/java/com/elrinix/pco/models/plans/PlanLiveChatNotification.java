/*
 * Holds one plan live chat notification as a mutable bean with a default constructor, a getter and
 * setter per field, and equality, hashing and a readable string built from all eight fields. It
 * carries the same fields as the scheduling notification except for planPeopleIds. Since equals
 * and hashCode read every field, an instance changed through a setter while stored in a hash-based
 * collection may no longer be found there.
 */
package com.elrinix.pco.models.plans;

public class PlanLiveChatNotification {

    private int organizationId;
    private int serviceTypeId;
    private int planId;
    private String from;
    private String category;
    private int personId;
    private String message;
    private String collapseKey;

    /**
     * Equal only to another object of exactly this class whose four int fields and four String
     * fields all match. Two null Strings count as equal, and a null never equals a non-null value.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PlanLiveChatNotification that = (PlanLiveChatNotification) o;

        if (organizationId != that.organizationId) return false;
        if (serviceTypeId != that.serviceTypeId) return false;
        if (planId != that.planId) return false;
        if (personId != that.personId) return false;
        if (from != null ? !from.equals(that.from) : that.from != null) return false;
        if (category != null ? !category.equals(that.category) : that.category != null)
            return false;
        if (message != null ? !message.equals(that.message) : that.message != null)
            return false;
        // Reached only after every earlier field has matched, so collapseKey alone decides the
        // result here.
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

    public int getServiceTypeId() {
        return serviceTypeId;
    }

    /**
     * Starts from organizationId and folds in each later field as result = 31 * result +
     * fieldHash, with 0 for a null String, keeping it consistent with equals. For example,
     * organizationId 1 and serviceTypeId 5 give 31 * 1 + 5 = 36 before planId is added. Overflow
     * wraps silently.
     */
    @Override
    public int hashCode() {
        int result = organizationId;
        result = 31 * result + serviceTypeId;
        result = 31 * result + planId;
        result = 31 * result + (from != null ? from.hashCode() : 0);
        result = 31 * result + (category != null ? category.hashCode() : 0);
        result = 31 * result + personId;
        result = 31 * result + (message != null ? message.hashCode() : 0);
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

    public void setServiceTypeId(int serviceTypeId) {
        this.serviceTypeId = serviceTypeId;
    }

    /**
     * Every String field, from included, is wrapped in single quotes; a null prints as the text
     * null inside the quotes.
     */
    @Override
    public String toString() {
        return "PlanLiveChatNotification{" +
                "organizationId=" + organizationId +
                ", serviceTypeId=" + serviceTypeId +
                ", planId=" + planId +
                ", from='" + from + '\'' +
                ", category='" + category + '\'' +
                ", personId=" + personId +
                ", message='" + message + '\'' +
                ", collapseKey='" + collapseKey + '\'' +
                '}';
    }
}
