/*
 * Holds one plan as a mutable model: scalar fields, per-kind counts, child lists and references to
 * related models such as the series, service type and organization. Two static helpers sort lists
 * of plans in place, one by combinedStatus descending and one by parsed sortDate ascending. The
 * private Parcel constructor and writeToParcel read and write the fields in the same order, and
 * the CREATOR connects them for Android parceling. cloneExcludePlanPeople builds a new plan that
 * shares this one's references but has an empty people list. copyFrom overwrites an existing
 * plan's scalar fields and single references from another plan, leaving its lists and three flags
 * alone.
 */
package com.elrinix.pco.models.plans;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrinix.pco.api.ApiDateUtils;
import com.elrinix.pco.models.Attachment;
import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Copyable;
import com.elrinix.pco.models.Parent;
import com.elrinix.pco.models.organization.Organization;
import com.elrinix.pco.models.organization.ServiceType;
import com.elrinix.pco.models.people.Person;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Keeps its own id field beside the one in BaseModel. setId writes both, and the parcel
 * constructor, the clone and copyFrom all set the id through setId, so the two stay equal on those
 * paths.
 */
public class Plan extends BaseModel implements Parcelable, Copyable<Plan> {

    /**
     * Sorts the given list in place so plans with a combinedStatus come first, ordered by
     * descending String.compareTo. A null or empty list is returned untouched. Example: statuses
     * "b", null, "c", "a" become "c", "b", "a", null.
     */
    public static void sortByCombinedStatus(List<Plan> plans) {
        if (plans != null && plans.size() > 0) {
            Collections.sort(plans, new Comparator<Plan>() {
                @Override
                public int compare(Plan plan1, Plan plan2) {
                    // A null plan, or a plan with a null status, sorts after every plan with a
                    // status and ties with other such plans. Collections.sort is stable, so such
                    // plans keep their order relative to plans they tie with.
                    String plan1CombinedStatus = plan1 != null ? plan1.getCombinedStatus() : null;
                    String plan2CombinedStatus = plan2 != null ? plan2.getCombinedStatus() : null;
                    if (plan1CombinedStatus != null && plan2CombinedStatus != null) {
                        // The arguments are swapped to reverse the natural order. With plan1 "a"
                        // and plan2 "c", "c".compareTo("a") is positive, so plan1 sorts after
                        // plan2.
                        return plan2CombinedStatus.compareTo(plan1CombinedStatus);
                    } else if (plan1CombinedStatus != null) {
                        return -1;
                    } else if (plan2CombinedStatus != null) {
                        return 1;
                    }
                    return 0;
                }
            });
        }
    }

    /**
     * Sorts in place, earliest first, by the millisecond value of each sortDate; a null or empty
     * list is left as is. Each element is dereferenced, so the list must hold no null plans.
     */
    public static void sortBySortDateAscending(List<Plan> plans) {
        if (plans != null && plans.size() > 0) {
            Collections.sort(plans, new Comparator<Plan>() {
                @Override
                public int compare(Plan plan1, Plan plan2) {
                    // ApiDateUtils turns each sortDate string into milliseconds before the
                    // comparison. What a null or unparsable date yields depends on that helper.
                    long plan1Time = ApiDateUtils.getApiTimeMillis(plan1.getSortDate());
                    long plan2Time = ApiDateUtils.getApiTimeMillis(plan2.getSortDate());
                    // Explicit comparisons avoid narrowing a long difference to int, which could
                    // flip the sign for far-apart times. Example: 1000 against 2000 returns -1, so
                    // the 1000 plan stays first. Equal times return 0 and, because the sort is
                    // stable, keep their input order.
                    if (plan1Time < plan2Time) {
                        return -1;
                    } else if (plan1Time > plan2Time) {
                        return 1;
                    }

                    return 0;
                }
            });
        }
    }

    /**
     * Fixed type name. The instance field type is set separately through setType and is not
     * initialised from this constant here.
     */
    public static final String TYPE = "Plan";

    /**
     * Mirrors BaseModel's id and stays equal to it only because setId assigns both.
     */
    private int id;
    private String planTitle;
    private String seriesTitle;
    private int serviceTypeId;
    private String serviceTypeName;
    private String dates;
    private Series series;
    private boolean publicFlag;
    private String updatedAt;
    private Person updatedBy;
    private String createdAt;
    private Person createdBy;
    private String type;

    private String permissions;
    private boolean scheduled;
    private int totalLength;
    private int nextPlanId;
    private int prevPlanId;
    private String totalLengthFormatted;
    private String sortBy;
    private String commaSeparatedAttachmentTypeIds;

    /**
     * The eight list fields start as empty lists in the no-arg constructor. Their setters replace
     * them by reference and may set them to null.
     */
    private List<PlanPerson> planPeople;
    private List<PlanPosition> positions;
    private List<PlanItem> planItems;
    private List<PlanNote> planNotes;
    private List<PlanTime> rehearsalTimes;
    private List<PlanTime> otherTimes;
    private List<Attachment> attachments;
    private ServiceType serviceType;
    private List<PlanTime> serviceTimes;

    private boolean notViewable;
    private Organization organization;
    private boolean multiDay;
    private String combinedStatus;
    private String filesExpireAt;
    private int itemsCount;
    private int otherTimeCount;
    private int planNotesCount;
    private int rehearsalTimeCount;
    private int serviceTimeCount;
    private int planPeopleCount;
    private String shortDates;
    private String sortDate;
    private String lastTimeAt;
    private int neededPositionsCount;
    private int attachmentsCount;

    /**
     * Defaults to false. It is parceled and copied by cloneExcludePlanPeople but left untouched by
     * copyFrom.
     */
    private boolean splitExpanded = false;
    /**
     * Starts true, so a new plan reports isDeclined() until something sets it false. transient
     * only keeps it out of Java serialization: it is still parceled and cloned, though copyFrom
     * skips it.
     */
    private transient boolean declined = true;
    /**
     * Handled like declined (transient, parceled, cloned, skipped by copyFrom) but defaults to
     * false.
     */
    private transient boolean planPeopleIncludeCurrentPerson;

    private boolean canViewOrder;
    private boolean rehearsable;


    /**
     * Creates all eight lists empty, so a fresh plan's list getters return non-null lists and the
     * Parcel constructor has lists to read into.
     */
    public Plan() {
        planPeople = new ArrayList<>();
        positions = new ArrayList<>();
        planItems = new ArrayList<>();
        planNotes = new ArrayList<>();
        rehearsalTimes = new ArrayList<>();
        otherTimes = new ArrayList<>();
        attachments = new ArrayList<>();
        serviceTimes = new ArrayList<>();
    }

    /**
     * Rebuilds a plan from a Parcel written by writeToParcel. Each read must match the write at
     * the same position, because Parcel values carry no names and one shifted read misaligns every
     * later field. Calling this() first supplies the empty lists that readTypedList fills.
     */
    private Plan(Parcel in) {
        this();
        // Goes through setId so BaseModel's id is restored too.
        setId(in.readInt());
        planTitle = in.readString();
        seriesTitle = in.readString();
        serviceTypeId = in.readInt();
        serviceTypeName = in.readString();
        dates = in.readString();
        // The class loader lets readParcelable find the Series creator. A null written by
        // writeParcelable comes back as null.
        series = in.readParcelable(Series.class.getClassLoader());
        // Booleans travel as bytes: 1 reads as true and any other value as false.
        publicFlag = (in.readByte() == 1);
        updatedAt = in.readString();
        updatedBy = in.readParcelable(Person.class.getClassLoader());
        createdAt = in.readString();
        createdBy = in.readParcelable(Person.class.getClassLoader());
        type = in.readString();

        permissions = in.readString();
        scheduled = (in.readByte() == 1);
        totalLength = in.readInt();
        nextPlanId = in.readInt();
        prevPlanId = in.readInt();
        totalLengthFormatted = in.readString();
        sortBy = in.readString();
        commaSeparatedAttachmentTypeIds = in.readString();

        // Typed lists are read in their written order: people, positions, items, notes, rehearsal
        // times, other times, attachments.
        in.readTypedList(planPeople, PlanPerson.CREATOR);
        in.readTypedList(positions, PlanPosition.CREATOR);
        in.readTypedList(planItems, PlanItem.CREATOR);
        in.readTypedList(planNotes, PlanNote.CREATOR);
        in.readTypedList(rehearsalTimes, PlanTime.CREATOR);
        in.readTypedList(otherTimes, PlanTime.CREATOR);
        in.readTypedList(attachments, Attachment.CREATOR);
        // serviceType sits between attachments and serviceTimes in the stream, so it is read here
        // rather than with the other single references.
        serviceType = in.readParcelable(ServiceType.class.getClassLoader());
        in.readTypedList(serviceTimes, PlanTime.CREATOR);

        notViewable = in.readByte() == 1;
        organization = in.readParcelable(Organization.class.getClassLoader());
        multiDay = in.readByte() == 1;
        combinedStatus = in.readString();
        filesExpireAt = in.readString();
        itemsCount = in.readInt();
        otherTimeCount = in.readInt();
        planNotesCount = in.readInt();
        rehearsalTimeCount = in.readInt();
        serviceTimeCount = in.readInt();
        planPeopleCount = in.readInt();
        shortDates = in.readString();
        sortDate = in.readString();
        lastTimeAt = in.readString();
        neededPositionsCount = in.readInt();
        attachmentsCount = in.readInt();

        // These three flags, two of them transient, are still parceled, so their values survive a
        // round trip.
        splitExpanded = in.readByte() == 1;
        declined = in.readByte() == 1;
        planPeopleIncludeCurrentPerson = in.readByte() == 1;

        canViewOrder = in.readByte() == 1;
        rehearsable = in.readByte() == 1;
    }

    /**
     * Appends without checking for duplicates and recreates the list if setPlanPeople(null) left
     * it null. planPeopleCount is not changed, so it can drift from the list size.
     */
    public void addPlanPerson(PlanPerson planPerson) {
        if (this.planPeople == null) {
            this.planPeople = new ArrayList<>();
        }
        this.planPeople.add(planPerson);
    }

    /**
     * Builds a new plan through the setters, so lists and referenced models are shared with this
     * plan, not copied: adding an item to the clone's planItems also adds it to this plan's.
     * planPeople is never set, so the clone keeps the empty list from its constructor, while
     * planPeopleCount is still copied. Example: a plan with three people and a count of 3 yields a
     * clone whose list size is 0 but whose getPlanPeopleCount() is 3.
     */
    public Plan cloneExcludePlanPeople() {
        Plan cloned = new Plan();
        // setId keeps both copies of the id equal in the clone.
        cloned.setId(id);
        cloned.setPlanTitle(planTitle);
        cloned.setSeriesTitle(seriesTitle);
        cloned.setServiceTypeId(serviceTypeId);
        cloned.setServiceTypeName(serviceTypeName);
        cloned.setDates(dates);
        cloned.setSeries(series);
        cloned.setPublicFlag(publicFlag);
        cloned.setUpdatedAt(updatedAt);
        cloned.setUpdatedBy(updatedBy);
        cloned.setCreatedAt(createdAt);
        cloned.setCreatedBy(createdBy);
        cloned.setType(type);

        cloned.setPermissions(permissions);
        cloned.setScheduled(scheduled);
        cloned.setTotalLength(totalLength);
        cloned.setNextPlanId(nextPlanId);
        cloned.setPrevPlanId(prevPlanId);
        cloned.setTotalLengthFormatted(totalLengthFormatted);
        cloned.setSortBy(sortBy);
        cloned.setCommaSeparatedAttachmentTypeIds(commaSeparatedAttachmentTypeIds);

        // Each list setter stores the same list object, not a copy.
        cloned.setPositions(positions);
        cloned.setPlanItems(planItems);
        cloned.setPlanNotes(planNotes);
        cloned.setRehearsalTimes(rehearsalTimes);
        cloned.setOtherTimes(otherTimes);
        cloned.setAttachments(attachments);
        cloned.setServiceType(serviceType);
        cloned.setServiceTimes(serviceTimes);

        cloned.setNotViewable(notViewable);
        cloned.setOrganization(organization);
        cloned.setMultiDay(multiDay);
        cloned.setCombinedStatus(combinedStatus);
        cloned.setFilesExpireAt(filesExpireAt);
        cloned.setItemsCount(itemsCount);
        cloned.setOtherTimeCount(otherTimeCount);
        cloned.setPlanNotesCount(planNotesCount);
        cloned.setRehearsalTimeCount(rehearsalTimeCount);
        cloned.setServiceTimeCount(serviceTimeCount);
        cloned.setPlanPeopleCount(planPeopleCount);
        cloned.setShortDates(shortDates);
        cloned.setSortDate(sortDate);
        cloned.setLastTimeAt(lastTimeAt);
        cloned.setNeededPositionsCount(neededPositionsCount);
        cloned.setAttachmentsCount(attachmentsCount);

        // Unlike copyFrom, the clone carries over these three flags.
        cloned.setSplitExpanded(splitExpanded);
        cloned.setDeclined(declined);
        cloned.setPlanPeopleIncludeCurrentPerson(planPeopleIncludeCurrentPerson);

        cloned.setCanViewOrder(canViewOrder);
        cloned.setRehearsable(rehearsable);

        return cloned;
    }

    /**
     * Reports no CONTENTS_FILE_DESCRIPTOR bit for this object.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * List getters return the live lists, so callers that change them change this plan. A list may
     * be null after its setter was passed null.
     */
    public List<Attachment> getAttachments() {
        return attachments;
    }

    public int getAttachmentsCount() {
        return attachmentsCount;
    }

    public String getCombinedStatus() {
        return combinedStatus;
    }

    public String getCommaSeparatedAttachmentTypeIds() {
        return commaSeparatedAttachmentTypeIds;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public Person getCreatedBy() {
        return createdBy;
    }

    public String getDates() {
        return dates;
    }

    public String getFilesExpireAt() {
        return filesExpireAt;
    }

    public int getId() {
        return id;
    }

    public int getItemsCount() {
        return itemsCount;
    }

    public String getLastTimeAt() {
        return lastTimeAt;
    }

    public int getNeededPositionsCount() {
        return neededPositionsCount;
    }

    public int getNextPlanId() {
        return nextPlanId;
    }

    public Organization getOrganization() {
        return organization;
    }

    public int getOtherTimeCount() {
        return otherTimeCount;
    }

    public List<PlanTime> getOtherTimes() {
        return otherTimes;
    }

    public String getPermissions() {
        return permissions;
    }

    public List<PlanItem> getPlanItems() {
        return planItems;
    }

    public List<PlanNote> getPlanNotes() {
        return planNotes;
    }

    public int getPlanNotesCount() {
        return planNotesCount;
    }

    /**
     * Live list. Unlike the other lists, cloneExcludePlanPeople does not share it with its clone.
     */
    public List<PlanPerson> getPlanPeople() {
        return planPeople;
    }

    public int getPlanPeopleCount() {
        return planPeopleCount;
    }

    public String getPlanTitle() {
        return planTitle;
    }

    public List<PlanPosition> getPositions() {
        return positions;
    }

    public int getPrevPlanId() {
        return prevPlanId;
    }

    public int getRehearsalTimeCount() {
        return rehearsalTimeCount;
    }

    public List<PlanTime> getRehearsalTimes() {
        return rehearsalTimes;
    }

    public Series getSeries() {
        return series;
    }

    public String getSeriesTitle() {
        return seriesTitle;
    }

    public int getServiceTimeCount() {
        return serviceTimeCount;
    }

    public List<PlanTime> getServiceTimes() {
        return serviceTimes;
    }

    public ServiceType getServiceType() {
        return serviceType;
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

    public String getSortBy() {
        return sortBy;
    }

    public String getSortDate() {
        return sortDate;
    }

    public int getTotalLength() {
        return totalLength;
    }

    public String getTotalLengthFormatted() {
        return totalLengthFormatted;
    }

    @Override
    public String getType() {
        return type;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public Person getUpdatedBy() {
        return updatedBy;
    }

    public boolean isCanViewOrder() {
        return canViewOrder;
    }

    public boolean isDeclined() {
        return declined;
    }

    public boolean isMultiDay() {
        return multiDay;
    }

    public boolean isNotViewable() {
        return notViewable;
    }

    public boolean isPlanPeopleIncludeCurrentPerson() {
        return planPeopleIncludeCurrentPerson;
    }

    public boolean isPublicFlag() {
        return publicFlag;
    }

    public boolean isRehearsable() {
        return rehearsable;
    }

    public boolean isScheduled() {
        return scheduled;
    }

    public boolean isSplitExpanded() {
        return splitExpanded;
    }

    public void setAttachments(List<Attachment> attachments) {
        this.attachments = attachments;
    }

    public void setAttachmentsCount(int attachmentsCount) {
        this.attachmentsCount = attachmentsCount;
    }

    public void setCanViewOrder(boolean canViewOrder) {
        this.canViewOrder = canViewOrder;
    }

    public void setCombinedStatus(String combinedStatus) {
        this.combinedStatus = combinedStatus;
    }

    public void setCommaSeparatedAttachmentTypeIds(String commaSeparatedAttachmentTypeIds) {
        this.commaSeparatedAttachmentTypeIds = commaSeparatedAttachmentTypeIds;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setCreatedBy(Person createdBy) {
        this.createdBy = createdBy;
    }

    public void setDates(String dates) {
        this.dates = dates;
    }

    public void setDeclined(boolean declined) {
        this.declined = declined;
    }

    public void setFilesExpireAt(String filesExpireAt) {
        this.filesExpireAt = filesExpireAt;
    }

    /**
     * Assigns both BaseModel's id and the local copy. getId here reads the local one.
     */
    @Override
    public void setId(int id) {
        super.setId(id);
        this.id = id;
    }

    public void setItemsCount(int itemsCount) {
        this.itemsCount = itemsCount;
    }

    public void setLastTimeAt(String lastTimeAt) {
        this.lastTimeAt = lastTimeAt;
    }

    public void setMultiDay(boolean multiDay) {
        this.multiDay = multiDay;
    }

    public void setNeededPositionsCount(int neededPositionsCount) {
        this.neededPositionsCount = neededPositionsCount;
    }

    public void setNextPlanId(int nextPlanId) {
        this.nextPlanId = nextPlanId;
    }

    public void setNotViewable(boolean notViewable) {
        this.notViewable = notViewable;
    }

    public void setOrganization(Organization organization) {
        this.organization = organization;
    }

    public void setOtherTimeCount(int otherTimeCount) {
        this.otherTimeCount = otherTimeCount;
    }

    public void setOtherTimes(List<PlanTime> otherTimes) {
        this.otherTimes = otherTimes;
    }

    @Override
    public void setParent(Parent parent) {
    }

    public void setPermissions(String permissions) {
        this.permissions = permissions;
    }

    public void setPlanItems(List<PlanItem> planItems) {
        this.planItems = planItems;
    }

    public void setPlanNotes(List<PlanNote> planNotes) {
        this.planNotes = planNotes;
    }

    public void setPlanNotesCount(int planNotesCount) {
        this.planNotesCount = planNotesCount;
    }

    /**
     * Replaces the list by reference. If null is passed, addPlanPerson recreates the list on its
     * next call.
     */
    public void setPlanPeople(List<PlanPerson> planPeople) {
        this.planPeople = planPeople;
    }

    public void setPlanPeopleCount(int planPeopleCount) {
        this.planPeopleCount = planPeopleCount;
    }

    public void setPlanPeopleIncludeCurrentPerson(boolean planPeopleIncludeCurrentPerson) {
        this.planPeopleIncludeCurrentPerson = planPeopleIncludeCurrentPerson;
    }

    public void setPlanTitle(String planTitle) {
        this.planTitle = planTitle;
    }

    public void setPositions(List<PlanPosition> positions) {
        this.positions = positions;
    }

    public void setPrevPlanId(int prevPlanId) {
        this.prevPlanId = prevPlanId;
    }

    public void setPublicFlag(boolean publicFlag) {
        this.publicFlag = publicFlag;
    }

    public void setRehearsable(boolean rehearsable) {
        this.rehearsable = rehearsable;
    }

    public void setRehearsalTimeCount(int rehearsalTimeCount) {
        this.rehearsalTimeCount = rehearsalTimeCount;
    }

    public void setRehearsalTimes(List<PlanTime> rehearsalTimes) {
        this.rehearsalTimes = rehearsalTimes;
    }

    public void setScheduled(boolean scheduled) {
        this.scheduled = scheduled;
    }

    public void setSeries(Series series) {
        this.series = series;
    }

    public void setSeriesTitle(String seriesTitle) {
        this.seriesTitle = seriesTitle;
    }

    public void setServiceTimeCount(int serviceTimeCount) {
        this.serviceTimeCount = serviceTimeCount;
    }

    public void setServiceTimes(List<PlanTime> serviceTimes) {
        this.serviceTimes = serviceTimes;
    }

    public void setServiceType(ServiceType serviceType) {
        this.serviceType = serviceType;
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

    public void setSortBy(String sortBy) {
        this.sortBy = sortBy;
    }

    public void setSortDate(String sortDate) {
        this.sortDate = sortDate;
    }

    public void setSplitExpanded(boolean splitExpanded) {
        this.splitExpanded = splitExpanded;
    }

    public void setTotalLength(int totalLength) {
        this.totalLength = totalLength;
    }

    public void setTotalLengthFormatted(String totalLengthFormatted) {
        this.totalLengthFormatted = totalLengthFormatted;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setUpdatedBy(Person updatedBy) {
        this.updatedBy = updatedBy;
    }

    /**
     * Prints every field, including child lists through their own toString, so output grows with
     * the number of people, items and times.
     */
    @Override
    public String toString() {
        return "Plan{" +
                "id=" + id +
                ", planTitle='" + planTitle + '\'' +
                ", seriesTitle='" + seriesTitle + '\'' +
                ", serviceTypeId=" + serviceTypeId +
                ", serviceTypeName='" + serviceTypeName + '\'' +
                ", dates='" + dates + '\'' +
                ", series=" + series +
                ", publicFlag=" + publicFlag +
                ", updatedAt='" + updatedAt + '\'' +
                ", updatedBy=" + updatedBy +
                ", createdAt='" + createdAt + '\'' +
                ", createdBy=" + createdBy +
                ", type='" + type + '\'' +
                ", permissions='" + permissions + '\'' +
                ", scheduled=" + scheduled +
                ", totalLength=" + totalLength +
                ", nextPlanId=" + nextPlanId +
                ", prevPlanId=" + prevPlanId +
                ", totalLengthFormatted='" + totalLengthFormatted + '\'' +
                ", sortBy='" + sortBy + '\'' +
                ", commaSeparatedAttachmentTypeIds='" + commaSeparatedAttachmentTypeIds + '\'' +
                ", planPeople=" + planPeople +
                ", positions=" + positions +
                ", planItems=" + planItems +
                ", planNotes=" + planNotes +
                ", rehearsalTimes=" + rehearsalTimes +
                ", otherTimes=" + otherTimes +
                ", attachments=" + attachments +
                ", serviceType=" + serviceType +
                ", serviceTimes=" + serviceTimes +
                ", notViewable=" + notViewable +
                ", organization=" + organization +
                ", multiDay=" + multiDay +
                ", combinedStatus='" + combinedStatus + '\'' +
                ", filesExpireAt='" + filesExpireAt + '\'' +
                ", itemsCount=" + itemsCount +
                ", otherTimeCount=" + otherTimeCount +
                ", planNotesCount=" + planNotesCount +
                ", rehearsalTimeCount=" + rehearsalTimeCount +
                ", serviceTimeCount=" + serviceTimeCount +
                ", planPeopleCount=" + planPeopleCount +
                ", shortDates='" + shortDates + '\'' +
                ", sortDate='" + sortDate + '\'' +
                ", lastTimeAt='" + lastTimeAt + '\'' +
                ", neededPositionsCount=" + neededPositionsCount +
                ", attachmentsCount=" + attachmentsCount +
                ", splitExpanded=" + splitExpanded +
                ", declined=" + declined +
                ", planPeopleIncludeCurrentPerson=" + planPeopleIncludeCurrentPerson +
                ", canViewOrder=" + canViewOrder +
                ", rehearsable=" + rehearsable +
                '}';
    }

    /**
     * Writes fields in exactly the order the Parcel constructor reads them. Adding or moving a
     * field means changing both methods at the same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(planTitle);
        dest.writeString(seriesTitle);
        dest.writeInt(serviceTypeId);
        dest.writeString(serviceTypeName);
        dest.writeString(dates);
        // flags are passed down so nested parcelables see the same write flags.
        dest.writeParcelable(series, flags);
        dest.writeByte((byte) (publicFlag ? 1 : 0));
        dest.writeString(updatedAt);
        dest.writeParcelable(updatedBy, flags);
        dest.writeString(createdAt);
        dest.writeParcelable(createdBy, flags);
        dest.writeString(type);

        dest.writeString(permissions);
        dest.writeByte((byte) (scheduled ? 1 : 0));
        dest.writeInt(totalLength);
        dest.writeInt(nextPlanId);
        dest.writeInt(prevPlanId);
        dest.writeString(totalLengthFormatted);
        dest.writeString(sortBy);
        dest.writeString(commaSeparatedAttachmentTypeIds);
        // writeTypedList writes a count and then each element without its class name, which is why
        // the reader must name each element's creator.
        dest.writeTypedList(planPeople);
        dest.writeTypedList(positions);
        dest.writeTypedList(planItems);
        dest.writeTypedList(planNotes);
        dest.writeTypedList(rehearsalTimes);
        dest.writeTypedList(otherTimes);
        dest.writeTypedList(attachments);
        dest.writeParcelable(serviceType, flags);
        dest.writeTypedList(serviceTimes);

        dest.writeByte((byte) (notViewable ? 1 : 0));
        dest.writeParcelable(organization, flags);
        dest.writeByte((byte) (multiDay ? 1 : 0));
        dest.writeString(combinedStatus);
        dest.writeString(filesExpireAt);
        dest.writeInt(itemsCount);
        dest.writeInt(otherTimeCount);
        dest.writeInt(planNotesCount);
        dest.writeInt(rehearsalTimeCount);
        dest.writeInt(serviceTimeCount);
        dest.writeInt(planPeopleCount);
        dest.writeString(shortDates);
        dest.writeString(sortDate);
        dest.writeString(lastTimeAt);
        dest.writeInt(neededPositionsCount);
        dest.writeInt(attachmentsCount);

        // Transient flags are written too; the transient keyword has no effect on Parcel.
        dest.writeByte((byte) (splitExpanded ? 1 : 0));
        dest.writeByte((byte) (declined ? 1 : 0));
        dest.writeByte((byte) (planPeopleIncludeCurrentPerson ? 1 : 0));

        dest.writeByte((byte) (canViewOrder ? 1 : 0));
        dest.writeByte((byte) (rehearsable ? 1 : 0));
    }

    /**
     * Android's parceling looks up this public static CREATOR by name. createFromParcel defers to
     * the private constructor, and newArray returns a typed array of nulls.
     */
    public static final Parcelable.Creator<Plan> CREATOR
            = new Parcelable.Creator<Plan>() {
        @Override
        public Plan createFromParcel(Parcel in) {
            return new Plan(in);
        }

        @Override
        public Plan[] newArray(int size) {
            return new Plan[size];
        }
    };

    /**
     * Overwrites this plan's fields in place from another plan. It copies scalars and single
     * references, which are shared rather than duplicated, but leaves every list and the
     * splitExpanded, declined and planPeopleIncludeCurrentPerson flags as they were. The counts
     * are copied, so afterwards a count can disagree with the kept list. A null argument throws
     * NullPointerException at the first getter.
     */
    @Override
    public void copyFrom(Plan plan) {

        // setId updates BaseModel's id as well.
        setId(plan.getId());
        planTitle = plan.getPlanTitle();
        seriesTitle = plan.getSeriesTitle();
        serviceTypeId = plan.getServiceTypeId();
        serviceTypeName = plan.getServiceTypeName();
        dates = plan.getDates();
        series = plan.getSeries();
        publicFlag = plan.isPublicFlag();
        updatedAt = plan.getUpdatedAt();
        updatedBy = plan.getUpdatedBy();
        createdAt = plan.getCreatedAt();
        createdBy = plan.getCreatedBy();
        type = plan.getType();

        permissions = plan.getPermissions();
        scheduled = plan.isScheduled();
        totalLength = plan.getTotalLength();
        nextPlanId = plan.getNextPlanId();
        prevPlanId = plan.getPrevPlanId();
        totalLengthFormatted = plan.getTotalLengthFormatted();
        sortBy = plan.getSortBy();
        commaSeparatedAttachmentTypeIds = plan.getCommaSeparatedAttachmentTypeIds();

        // serviceType is shared with the source plan, while serviceTimes and the other lists are
        // not taken over.
        serviceType = plan.getServiceType();

        notViewable = plan.isNotViewable();
        organization = plan.getOrganization();
        multiDay = plan.isMultiDay();
        combinedStatus = plan.getCombinedStatus();
        filesExpireAt = plan.getFilesExpireAt();
        itemsCount = plan.getItemsCount();
        otherTimeCount = plan.getOtherTimeCount();
        planNotesCount = plan.getPlanNotesCount();
        rehearsalTimeCount = plan.getRehearsalTimeCount();
        serviceTimeCount = plan.getServiceTimeCount();
        planPeopleCount = plan.getPlanPeopleCount();
        shortDates = plan.getShortDates();
        sortDate = plan.getSortDate();
        lastTimeAt = plan.getLastTimeAt();
        neededPositionsCount = plan.getNeededPositionsCount();
        attachmentsCount = plan.getAttachmentsCount();

        // canViewOrder and rehearsable are copied, but the three flags declared just before them
        // are not.
        canViewOrder = plan.isCanViewOrder();
        rehearsable = plan.isRehearsable();
    }
}
