/*
 * Holds one scheduled assignment of a person to a team position in a plan: its status code, dates,
 * organization details and a list of time ids. It also has static helpers that summarize a list of
 * such assignments. The helpers read only each entry's status, team id and team name: they find
 * the first unconfirmed entry, count unconfirmed entries, reduce all statuses to one combined
 * code, and join distinct team names into display text. createPlanPerson maps an instance onto a
 * new PlanPerson. copyFrom overwrites this instance from another Schedule. setId passes the id to
 * the base class as well as storing it here.
 */
package com.elrinix.pco.models.people;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Copyable;
import com.elrinix.pco.models.Parent;
import com.elrinix.pco.models.plans.PlanPerson;

import java.util.ArrayList;
import java.util.List;

public class Schedule extends BaseModel implements Copyable<Schedule>
{

    /**
     * Kept apart from the type field, which is set through setType and is what getType returns.
     */
    public static final String TYPE = "Schedule";

    private String id;
    private String type;
    private int planPersonId;
    private String status;
    private int planId;
    private String sortDate;
    private int serviceTypeId;
    private String serviceTypeName;
    private int personId;
    private String personName;
    private String teamName;
    private String teamPositionName;
    private String dates;
    private String shortDates;
    private int organizationId;
    private String organizationName;
    private String organizationTimeZone;
    private boolean organizationTwentyFourHourTime;
    /**
     * Starts as an empty list, so createPlanPerson can join it without a null check. setTimeIds
     * stores the caller's list itself, so later changes the caller makes to that list show up
     * here.
     */
    private List<Integer> timeIds = new ArrayList<Integer>();
    private boolean canAcceptPartial;
    private String positionDisplayTimes;
    private String declineReason;
    private int respondsToId;
    /**
     * Defaults to true, while every other boolean field here starts false.
     */
    private boolean planVisible = true;
    private boolean planVisibleToMe;
    private int teamId;
    private boolean canRehearse;

    // Returns the first schedule in the list whose status is unconfirmed ("U")
    public static Schedule findFirstUnconfirmedSchedule(List<Schedule> schedules) {
        Schedule uncSchedule = null;
        if (schedules != null) {
            // The loop stops at the first "U", so the result is the first match. A null list or
            // no match gives null. List entries must be non-null.
            for (Schedule schedule : schedules) {
                if (schedule.getStatus() != null && "U".equals(schedule.getStatus())) {
                    uncSchedule = schedule;
                    break;
                }
            }
        }
        return uncSchedule;
    }

    /**
     * Builds display text such as "Choir, Band & Tech" from the distinct teams in the list. A null
     * list or an empty list gives "". List entries must be non-null.
     */
    public static String formatCombinedUniqueTeamNames(List<Schedule> schedules) {
        if (schedules == null) {
            return "";
        }
        List<String> uniqueTeamNames = new ArrayList<String>();
        // Holds the team ids already taken, kept in step with uniqueTeamNames.
        List<Integer> uniqueTeamIds = new ArrayList<Integer>();
        for (Schedule schedule : schedules) {
            // Duplicates are found by team id, not by name. Two teams with the same name but
            // different ids both appear, and the first name seen for an id wins.
            if (!uniqueTeamIds.contains(schedule.getTeamId())) {
                // A null or blank name is skipped without recording its id. A later entry with the
                // same id and a real name is then still taken.
                if (schedule.getTeamName() != null && schedule.getTeamName().trim().length() > 0) {
                    uniqueTeamIds.add(schedule.getTeamId());
                    uniqueTeamNames.add(schedule.getTeamName().trim());
                }
            }
        }
        StringBuilder sb = new StringBuilder();
        // count is the 1-based position of the name about to be appended. It decides whether the
        // separator before that name is ", " or " & ".
        int count = 1;
        for (String teamName : uniqueTeamNames) {
            if (sb.length() > 0) {
                // Only the last name gets " & ". For ["A","B","C"]: A is appended with no
                // separator, B with ", " since count 2 < 3, and C with " & " since count 3 == 3,
                // giving "A, B & C". A single name gets no separator at all.
                if (count == uniqueTeamNames.size()) {
                    sb.append(" & ");
                } else {
                    sb.append(", ");
                }
            }
            sb.append(teamName);
            count++;
        }
        return sb.toString();
    }

    // "U" if any schedule is missing a status, unconfirmed or declined; otherwise "C"
    public static String getCombinedScheduleStatus(List<Schedule> schedules) {
        // A null list gives "", while an empty list falls through and gives "C". For statuses
        // ["C","D"], "D" sets "U" and the loop stops there.
        if (schedules == null) {
            return "";
        }
        String combinedStatus = "C";
        for (Schedule schedule : schedules) {
            if (schedule.getStatus() == null || "U".equals(schedule.getStatus()) || "D".equals(schedule.getStatus())) {
                combinedStatus = "U";
                break;
            }
        }
        return combinedStatus;
    }

    /**
     * True only when at least two entries have status "U". Declined entries and entries with a
     * null status are not counted. For statuses ["U","D","U"] the count is 2, so the result is
     * true. A null or empty list gives false. The whole list is scanned, and entries must be
     * non-null.
     */
    public static boolean schedulesIncludeMultipleUnconfirmed(List<Schedule> schedules) {
        int unconfirmedCount = 0;
        if (schedules != null) {
            for (Schedule schedule : schedules) {
                if (schedule.getStatus() != null && "U".equals(schedule.getStatus())) {
                    unconfirmedCount++;
                }
            }
        }
        return unconfirmedCount > 1;
    }

    public Schedule() {

    }

    /**
     * Builds a new PlanPerson from this schedule's fields; the schedule itself is not changed.
     * planPersonId becomes the PlanPerson's own id, while this schedule's string id goes into its
     * schedule id. The team name is mapped to the category name and the position name to the
     * position. Dates, organization fields, the decline reason and both visibility flags are not
     * carried over.
     */
    public PlanPerson createPlanPerson()
    {
        PlanPerson pp = new PlanPerson();
        pp.setId(getPlanPersonId());
        pp.setStatus(getStatus());
        pp.setPlanId(getPlanId());
        pp.setPersonId(getPersonId());
        pp.setPersonName(getPersonName());
        pp.setCategoryName(getTeamName());
        pp.setPosition(getTeamPositionName());
        pp.setRespondsToId(getRespondsToId());

        // Joins the time ids with commas and no spaces, so [4, 7, 9] becomes "4,7,9" and an empty
        // list becomes "". This needs timeIds to be non-null.
        List<Integer> timeIds = getTimeIds();
        StringBuilder sb = new StringBuilder();
        for (Integer timeId : timeIds)
        {
            // A comma goes in only before the second and later ids, so there is no leading or
            // trailing comma.
            if (sb.length() > 0)
            {
                sb.append(",");
            }
            sb.append(timeId);
        }
        pp.setTimes(sb.toString());
        pp.setCanAcceptPartial(isCanAcceptPartial());
        pp.setPositionDisplayTimes(getPositionDisplayTimes());
        pp.setServiceTypeId(getServiceTypeId());
        pp.setScheduleId(getId());
        pp.setCanRehearse(isCanRehearse());
        return pp;
    }

    public String getDates() {
        return dates;
    }

    public String getDeclineReason() {
        return declineReason;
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

    public String getOrganizationTimeZone() {
        return organizationTimeZone;
    }

    public int getPersonId() {
        return personId;
    }

    @Override
    public String getType() {
        return type;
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

    public int getRespondsToId() {
        return respondsToId;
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

    public int getTeamId() {
        return teamId;
    }

    public String getTeamName() {
        return teamName;
    }

    public String getTeamPositionName() {
        return teamPositionName;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller that adds to it changes this
     * schedule.
     */
    public List<Integer> getTimeIds() {
        return timeIds;
    }

    public boolean isCanAcceptPartial() {
        return canAcceptPartial;
    }

    public boolean isCanRehearse() {
        return canRehearse;
    }

    @Override
    public boolean isIdAString() {
        return true;
    }

    public boolean isOrganizationTwentyFourHourTime() {
        return organizationTwentyFourHourTime;
    }

    public boolean isPlanVisible() {
        return planVisible;
    }


    public boolean isPlanVisibleToMe() {
        return planVisibleToMe;
    }

    public void setCanAcceptPartial(boolean canAcceptPartial) {
        this.canAcceptPartial = canAcceptPartial;
    }

    public void setCanRehearse(boolean canRehearse) {
        this.canRehearse = canRehearse;
    }

    public void setDates(String dates) {
        this.dates = dates;
    }

    public void setDeclineReason(String declineReason) {
        this.declineReason = declineReason;
    }

    @Override
    public void setId(String id) {
        // The base class receives the id first; then this class's own field is set, and that field
        // is what getId returns.
        super.setId(id);
        this.id = id;
    }

    public void setOrganizationId(int organizationId) {
        this.organizationId = organizationId;
    }

    public void setOrganizationName(String organizationName) {
        this.organizationName = organizationName;
    }

    public void setOrganizationTimeZone(String organizationTimeZone) {
        this.organizationTimeZone = organizationTimeZone;
    }

    public void setOrganizationTwentyFourHourTime(boolean organizationTwentyFourHourTime) {
        this.organizationTwentyFourHourTime = organizationTwentyFourHourTime;
    }

    @Override
    public void setParent(Parent parent) {
        // no op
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

    public void setPlanVisible(boolean planVisible) {
        this.planVisible = planVisible;
    }

    public void setPlanVisibleToMe(boolean planVisibleToMe) {
        this.planVisibleToMe = planVisibleToMe;
    }

    public void setPositionDisplayTimes(String positionDisplayTimes) {
        this.positionDisplayTimes = positionDisplayTimes;
    }

    public void setRespondsToId(int respondsToId) {
        this.respondsToId = respondsToId;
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

    public void setTeamId(int teamId) {
        this.teamId = teamId;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    public void setTeamPositionName(String teamPositionName) {
        this.teamPositionName = teamPositionName;
    }

    /**
     * No copy is made, and null is accepted here. After a null, createPlanPerson would fail when
     * it joins the time ids.
     */
    public void setTimeIds(List<Integer> timeIds) {
        this.timeIds = timeIds;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "Schedule{" +
                "id='" + id + '\'' +
                ", type='" + type + '\'' +
                ", planPersonId=" + planPersonId +
                ", status='" + status + '\'' +
                ", planId=" + planId +
                ", sortDate='" + sortDate + '\'' +
                ", serviceTypeId=" + serviceTypeId +
                ", serviceTypeName='" + serviceTypeName + '\'' +
                ", personId=" + personId +
                ", personName='" + personName + '\'' +
                ", teamName='" + teamName + '\'' +
                ", teamPositionName='" + teamPositionName + '\'' +
                ", dates='" + dates + '\'' +
                ", shortDates='" + shortDates + '\'' +
                ", organizationId=" + organizationId +
                ", organizationName='" + organizationName + '\'' +
                ", organizationTimeZone='" + organizationTimeZone + '\'' +
                ", organizationTwentyFourHourTime=" + organizationTwentyFourHourTime +
                ", timeIds=" + timeIds +
                ", canAcceptPartial=" + canAcceptPartial +
                ", positionDisplayTimes='" + positionDisplayTimes + '\'' +
                ", declineReason='" + declineReason + '\'' +
                ", respondsToId=" + respondsToId +
                ", planVisible=" + planVisible +
                ", planVisibleToMe=" + planVisibleToMe +
                ", teamId=" + teamId +
                ", canRehearse=" + canRehearse +
                '}';
    }

    /**
     * Copies values from another Schedule into this one (timeIds are not copied)
     *
     * @param sourceModel the Schedule to copy from
     */
    @Override
    public void copyFrom(Schedule sourceModel) {
        // Goes through setId so the base class also receives the id. Every field below is assigned
        // directly.
        this.setId(sourceModel.getId());
        this.type = sourceModel.getType();

        this.planPersonId = sourceModel.getPlanPersonId();
        this.status = sourceModel.getStatus();
        this.planId = sourceModel.getPlanId();
        this.sortDate = sourceModel.getSortDate();
        this.serviceTypeId = sourceModel.getServiceTypeId();
        this.serviceTypeName = sourceModel.getServiceTypeName();
        this.personId = sourceModel.getPersonId();
        this.personName = sourceModel.getPersonName();
        this.teamName = sourceModel.getTeamName();
        this.teamPositionName = sourceModel.getTeamPositionName();
        this.dates = sourceModel.getDates();
        this.shortDates = sourceModel.getShortDates();
        this.organizationId = sourceModel.getOrganizationId();
        this.organizationName = sourceModel.getOrganizationName();
        this.organizationTimeZone = sourceModel.getOrganizationTimeZone();
        this.organizationTwentyFourHourTime = sourceModel.isOrganizationTwentyFourHourTime();
        this.canAcceptPartial = sourceModel.isCanAcceptPartial();
        this.positionDisplayTimes = sourceModel.getPositionDisplayTimes();
        this.declineReason = sourceModel.getDeclineReason();
        this.respondsToId = sourceModel.getRespondsToId();
        this.planVisible = sourceModel.isPlanVisible();
        this.planVisibleToMe = sourceModel.isPlanVisibleToMe();
        this.teamId = sourceModel.getTeamId();
        this.canRehearse = sourceModel.isCanRehearse();

    }
}
