/*
 * Holds one blockout schedule conflict with a String id and converts it into a PlanPerson through
 * createPlanPerson. That conversion copies the person, plan, team and position fields. It leaves
 * out the date strings, organization fields, service type name and type. The id travels two ways:
 * setId hands it to the base class and keeps a local copy, while isIdAString reports that ids of
 * this model are strings. setParent does nothing, so the conflict keeps no link to any parent.
 */
package com.elrinix.pco.models.people;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;
import com.elrinix.pco.models.plans.PlanPerson;

public class BlockoutScheduleConflict extends BaseModel {

    private boolean canAcceptPartial;
    private String dates;
    /**
     * Local copy of the String id; getId returns this field, and setId keeps it equal to the value
     * handed to the base class.
     */
    private String id;
    private int organizationId;
    private String organizationName;
    private String personAvatar;
    private int personId;
    private String personName;
    private int planId;
    private int planPersonId;
    private String positionDisplayTimes;
    private int serviceTypeId;
    private String serviceTypeName;
    private String shortDates;
    private String sortDate;
    private String status;
    private String teamName;
    private String teamPositionName;
    private String type;


    /**
     * Builds a new PlanPerson on each call from the current field values, so later changes to this
     * conflict do not reach a PlanPerson already returned. Fields that were never set pass through
     * as null strings or as 0 and false for the primitives.
     */
    public PlanPerson createPlanPerson() {
        PlanPerson planPerson = new PlanPerson();
        // The plan-person id, not this conflict's own id, becomes the PlanPerson id.
        planPerson.setId(getPlanPersonId());
        planPerson.setStatus(getStatus());
        planPerson.setPlanId(getPlanId());
        planPerson.setPersonId(getPersonId());
        planPerson.setPersonName(getPersonName());
        // Team names are renamed on the way: the team name fills the category name and the team
        // position name fills the position.
        planPerson.setCategoryName(getTeamName());
        planPerson.setPosition(getTeamPositionName());
        planPerson.setCanAcceptPartial(isCanAcceptPartial());
        planPerson.setPositionDisplayTimes(getPositionDisplayTimes());
        planPerson.setServiceTypeId(getServiceTypeId());
        // The conflict's own String id is kept as the PlanPerson's schedule id, so both ids
        // survive the conversion.
        planPerson.setScheduleId(getId());
        // The avatar string becomes the photo thumbnail.
        planPerson.setPersonPhotoThumbnail(getPersonAvatar());
        return planPerson;
    }

    public String getDates() {
        return dates;
    }

    public String getId() {
        return id;
    }

    public int getOrganizationId() {
        return organizationId;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public String getPersonAvatar() {
        return personAvatar;
    }

    public int getPersonId() {
        return personId;
    }

    public String getPersonName() {
        return personName;
    }

    public int getPlanId() {
        return planId;
    }

    public int getPlanPersonId() {
        return planPersonId;
    }

    public String getPositionDisplayTimes() {
        return positionDisplayTimes;
    }

    public int getServiceTypeId() {
        return serviceTypeId;
    }

    public String getServiceTypeName() {
        return serviceTypeName;
    }

    public String getShortDates() {
        return shortDates;
    }

    public String getSortDate() {
        return sortDate;
    }

    public String getStatus() {
        return status;
    }

    public String getTeamName() {
        return teamName;
    }

    public String getTeamPositionName() {
        return teamPositionName;
    }

    @Override
    public String getType() {
        return type;
    }

    public boolean isCanAcceptPartial() {
        return canAcceptPartial;
    }

    /**
     * Returns true to match the String id field and the setId(String) override below.
     */
    @Override
    public boolean isIdAString() {
        return true;
    }

    public void setCanAcceptPartial(boolean canAcceptPartial) {
        this.canAcceptPartial = canAcceptPartial;
    }

    public void setDates(String dates) {
        this.dates = dates;
    }

    /**
     * Forwards the id to the base class before storing the local copy, so the base class and getId
     * agree.
     */
    @Override
    public void setId(String id) {
        super.setId(id);
        this.id = id;
    }

    public void setOrganizationId(int organizationId) {
        this.organizationId = organizationId;
    }

    public void setOrganizationName(String organizationName) {
        this.organizationName = organizationName;
    }

    /**
     * Deliberately empty: the parent argument is ignored, so no parent id or reference is
     * recorded.
     */
    @Override
    public void setParent(Parent parent) {

    }

    public void setPersonAvatar(String personAvatar) {
        this.personAvatar = personAvatar;
    }

    public void setPersonId(int personId) {
        this.personId = personId;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public void setPlanId(int planId) {
        this.planId = planId;
    }

    public void setPlanPersonId(int planPersonId) {
        this.planPersonId = planPersonId;
    }

    public void setPositionDisplayTimes(String positionDisplayTimes) {
        this.positionDisplayTimes = positionDisplayTimes;
    }

    public void setServiceTypeId(int serviceTypeId) {
        this.serviceTypeId = serviceTypeId;
    }

    public void setServiceTypeName(String serviceTypeName) {
        this.serviceTypeName = serviceTypeName;
    }

    public void setShortDates(String shortDates) {
        this.shortDates = shortDates;
    }

    public void setSortDate(String sortDate) {
        this.sortDate = sortDate;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    public void setTeamPositionName(String teamPositionName) {
        this.teamPositionName = teamPositionName;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    /**
     * Lists every field, including those that createPlanPerson does not copy, which helps when
     * comparing a conflict with its PlanPerson.
     */
    @Override
    public String toString() {
        return "BlockoutScheduleConflict{" +
                "type='" + type + '\'' +
                ", id='" + id + '\'' +
                ", canAcceptPartial=" + canAcceptPartial +
                ", dates='" + dates + '\'' +
                ", organizationName='" + organizationName + '\'' +
                ", personAvatar='" + personAvatar + '\'' +
                ", personName='" + personName + '\'' +
                ", positionDisplayTimes='" + positionDisplayTimes + '\'' +
                ", serviceTypeName='" + serviceTypeName + '\'' +
                ", shortDates='" + shortDates + '\'' +
                ", sortDate='" + sortDate + '\'' +
                ", status='" + status + '\'' +
                ", teamName='" + teamName + '\'' +
                ", teamPositionName='" + teamPositionName + '\'' +
                ", organizationId=" + organizationId +
                ", personId=" + personId +
                ", planId=" + planId +
                ", planPersonId=" + planPersonId +
                ", serviceTypeId=" + serviceTypeId +
                '}';
    }
}
