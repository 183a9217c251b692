/*
 * Holds one person's assignment to a plan position, filled from JSON by Gson through the
 * @SerializedName fields and passed between Android components as a Parcelable. Static helpers
 * work on lists of these objects: they join position or team names into one readable string, and
 * they count entries by status code within a set of category ids. The transient fields carry
 * client-side data that Gson skips, such as conflicts, plan times and attendances. writeToParcel
 * and the private Parcel constructor must handle every field in the same order. copyFrom refreshes
 * only the @SerializedName fields plus scheduleId and declineReason.
 */
package com.elrinix.pco.models.plans;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Copyable;
import com.elrinix.pco.models.Parent;
import com.elrinix.pco.models.people.AvailabilityConflict;

import java.util.ArrayList;
import java.util.List;

public class PlanPerson extends BaseModel implements Parcelable, Copyable<PlanPerson> {

    @SuppressWarnings({"unused", "unchecked", "UnusedDeclaration"})
    public static final Parcelable.Creator<PlanPerson> CREATOR = new Parcelable.Creator() {
        public PlanPerson createFromParcel(Parcel in) {
            return new PlanPerson(in);
        }

        public PlanPerson[] newArray(int size) {
            return new PlanPerson[size];
        }
    };

    /**
     * Nothing in this class assigns TYPE to the type field; that field is filled only from JSON,
     * the parcel, copyFrom or setType.
     */
    public static final String TYPE = "PlanPerson";

    /**
     * Builds a bare instance carrying only the person, plan, record and schedule ids; every other
     * field keeps its default (0, false, null or an empty list), so names and status are absent.
     * setId is used so the base class id is set as well.
     */
    public static PlanPerson createPlanPersonForConfirmation(int personId, int planId, int id, String scheduleId) {
        PlanPerson planPersonForConfirmation = new PlanPerson();
        planPersonForConfirmation.setPersonId(personId);
        planPersonForConfirmation.setPlanId(planId);
        planPersonForConfirmation.setId(id);
        planPersonForConfirmation.setScheduleId(scheduleId);
        return planPersonForConfirmation;
    }

    public static String formatCombinedPositionNames(List<PlanPerson> planPeople) {
        if (planPeople == null) {
            return "";
        }
        // Null or blank positions are dropped first, so the separator logic below counts only
        // names that will actually appear.
        List<String> positionNamesList = new ArrayList<>();
        for (PlanPerson planPerson : planPeople) {
            if (planPerson.getPosition() != null && planPerson.getPosition().trim().length() > 0) {
                positionNamesList.add(planPerson.getPosition().trim());
            }
        }
        StringBuilder positionNames = new StringBuilder("");
        // index is 1-based so that index == size marks the last name, which gets " & " instead of
        // ", ". Example: ["Vocals", " ", "Keys", "Drums"] filters to three names; Vocals is
        // appended bare, Keys gets ", " (index 2) and Drums gets " & " (index 3), giving "Vocals,
        // Keys & Drums". One name yields just that name, and none yields an empty string.
        int index = 1;
        for (String name : positionNamesList) {
            // The builder is empty only before the first name, because every kept name is
            // non-empty after trimming, so no separator ever leads the string.
            if (positionNames.length() > 0) {
                if (index == positionNamesList.size()) {
                    positionNames.append(" & ");
                } else {
                    positionNames.append(", ");
                }
            }
            positionNames.append(name);
            index++;
        }
        return positionNames.toString();
    }

    /**
     * Same joining rule as formatCombinedPositionNames, applied to trimmed non-blank category
     * names; duplicates are kept, so two people on one team list that team twice, e.g. "Band &
     * Band".
     */
    public static String formatCombinedTeamNames(List<PlanPerson> planPeople) {
        if (planPeople == null) {
            return "";
        }
        List<String> teamNamesList = new ArrayList<>();
        for (PlanPerson planPerson : planPeople) {
            if (planPerson.getCategoryName() != null && planPerson.getCategoryName().trim().length() > 0) {
                teamNamesList.add(planPerson.getCategoryName().trim());
            }
        }
        StringBuilder teamNames = new StringBuilder("");
        int index = 1;
        for (String name : teamNamesList) {
            if (teamNames.length() > 0) {
                if (index == teamNamesList.size()) {
                    teamNames.append(" & ");
                } else {
                    teamNames.append(", ");
                }
            }
            teamNames.append(name);
            index++;
        }
        return teamNames.toString();
    }

    /**
     * Counts entries whose status is exactly "C" and whose category id appears in categoryIds; a
     * null planPeople gives 0. contains boxes the int category id, so matching uses Integer
     * equality. Example: statuses C, C, D in categories 5, 7, 5 with categoryIds [5] gives 1.
     */
    public static int getConfirmedCountForTeams(List<PlanPerson> planPeople, List<Integer> categoryIds) {
        int count = 0;
        if (planPeople != null) {
            for (PlanPerson planPerson : planPeople) {
                if ("C".equals(planPerson.getStatus()) && categoryIds.contains(planPerson.getCategoryId())) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Same filter as getConfirmedCountForTeams but for status "D"; the constant-first equals means
     * a null status simply does not match.
     */
    public static int getDeclinedCountForTeams(List<PlanPerson> planPeople, List<Integer> categoryIds) {
        int count = 0;
        if (planPeople != null) {
            for (PlanPerson planPerson : planPeople) {
                if ("D".equals(planPerson.getStatus()) && categoryIds.contains(planPerson.getCategoryId())) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Same filter for status "U"; an entry with a null status or any other status is counted by
     * none of the three methods.
     */
    public static int getUnconfirmedCountForTeams(List<PlanPerson> planPeople, List<Integer> categoryIds) {
        int count = 0;
        if (planPeople != null) {
            for (PlanPerson planPerson : planPeople) {
                if ("U".equals(planPerson.getStatus()) && categoryIds.contains(planPerson.getCategoryId())) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * True if any plan time with this id has time type exactly "service" (case-sensitive); an id
     * that is absent, or present only with another type, gives false.
     */
    private static boolean isServicePlanTime(int planTimeId, List<PlanTime> planTimes) {
        for (PlanTime planTime : planTimes) {
            if (planTime.getId() == planTimeId) {
                if ("service".equals(planTime.getTimeType())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Membership test by id, used by getFilteredAttendances to drop attendances whose time is not
     * among the given plan times.
     */
    private static boolean planTimeExists(int planTimeId, List<PlanTime> planTimes) {
        for (PlanTime planTime : planTimes) {
            if (planTime.getId() == planTimeId) {
                return true;
            }
        }
        return false;
    }

    @SerializedName("id")
    private int id;

    @SerializedName("type")
    private String type;

    @SerializedName("plan_id")
    private int planId;

    @SerializedName("responds_to_id")
    private int respondsToId;

    @SerializedName("position")
    private String position;

    @SerializedName("prepare_notification")
    private boolean prepareNotification;

    @SerializedName("category_id")
    private int categoryId;

    @SerializedName("times")
    private String times;

    @SerializedName("notes")
    private String notes;

    @SerializedName("person_id")
    private int personId;

    @SerializedName("category_name")
    private String categoryName;

    @SerializedName("category_sequence")
    private int categorySequence;

    @SerializedName("category_schedule_to")
    private String categoryScheduleTo;

    @SerializedName("person_name")
    private String personName;

    @SerializedName("status")
    private String status;

    @SerializedName("person_photo_thumbnail")
    private String personPhotoThumbnail;

    @SerializedName("plan_position_id")
    private int planPositionId;

    @SerializedName("quantity")
    private int quantity;

    /**
     * Transient fields are skipped by Gson, so after JSON parsing they hold their initializers and
     * are filled later by setters; they are still written to and read from the Parcel.
     */
    private transient String backgroundCheckConflict;

    /**
     * These lists are created eagerly because the Parcel constructor fills these exact list
     * objects with readTypedList and readList; a setter can replace one with null, and later
     * getters then return null.
     */
    private transient List<PlanPerson> planConflicts = new ArrayList<>();

    private transient List<AvailabilityConflict> availabilityConflicts = new ArrayList<>();

    private transient String schedulingConflictType;

    private transient String schedulingConflicts;

    private transient String preferred;

    private transient Plan plan;

    private transient Plan lastUsedPlan;

    private transient boolean loadingConflicts;

    private transient String positionDisplayTimes;

    private transient boolean canAcceptPartial;

    private transient List<PlanTime> rehearsalTimes = new ArrayList<>();

    private transient List<PlanTime> otherTimes = new ArrayList<>();

    private transient List<PlanTime> serviceTimes = new ArrayList<>();

    private transient List<Integer> declinedTimeIds = new ArrayList<>();

    private transient List<Attendance> attendances = new ArrayList<>();

    private transient int serviceTypeId;

    private String scheduleId;

    private PlanPersonPermissions planPersonPermissions;

    private transient boolean canRehearse;

    private String declineReason;

    public List<Attendance> getAttendances() {
        return attendances;
    }

    public List<AvailabilityConflict> getAvailabilityConflicts() {
        return availabilityConflicts;
    }

    /**
     * Null-safe size: a null list reports 0 instead of throwing.
     */
    public int getAvailabilityConflictsCount() {
        return availabilityConflicts != null && availabilityConflicts.size() > 0 ? availabilityConflicts.size() : 0;
    }

    public String getBackgroundCheckConflict() {
        return backgroundCheckConflict;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    /**
     * Appends the team in parentheses when categoryName is non-empty; for example, position "Keys"
     * and category "Band" give "Keys (Band)". A null or empty category returns the bare position.
     */
    public String getCategoryPositionString() {
        String positionString = position;
        if (categoryName == null || categoryName.equals("")) {
            positionString = position;
        } else {
            positionString += " (" + categoryName + ")";
        }
        return positionString;
    }

    public String getCategoryScheduleTo() {
        return categoryScheduleTo;
    }

    public int getCategorySequence() {
        return categorySequence;
    }

    public String getDeclineReason() {
        return declineReason;
    }

    public List<Integer> getDeclinedTimeIds() {
        return declinedTimeIds;
    }

    /**
     * Keeps attendances whose plan time is in planTimes; non-service times pass regardless of
     * planTimeId, while service times pass only if they equal planTimeId. Example: with times 1
     * (service), 2 (rehearsal) and 3 (service), attendances at 1, 2, 3 and 4, and planTimeId 3,
     * the result is 2 and 3; 4 is dropped as unknown. Each attendance scans planTimes twice.
     */
    public List<Attendance> getFilteredAttendances(int planTimeId, List<PlanTime> planTimes) {
        List<Attendance> filteredList = new ArrayList<>();
        for (Attendance a : attendances) {
            if (planTimeExists(a.getPlanTimeId(), planTimes)) {
                if (!isServicePlanTime(a.getPlanTimeId(), planTimes)) {
                    filteredList.add(a);
                } else {
                    if (a.getPlanTimeId() == planTimeId) {
                        filteredList.add(a);
                    }
                }
            }
        }
        return filteredList;
    }

    public int getId() {
        return id;
    }

    public Plan getLastUsedPlan() {
        return lastUsedPlan;
    }

    public String getNotes() {
        return notes;
    }

    public List<PlanTime> getOtherTimes() {
        return otherTimes;
    }

    public int getPersonId() {
        return personId;
    }

    public String getPersonName() {
        return personName;
    }

    public String getPersonPhotoThumbnail() {
        return personPhotoThumbnail;
    }

    public Plan getPlan() {
        return plan;
    }

    public List<PlanPerson> getPlanConflicts() {
        return planConflicts;
    }

    /**
     * Counts conflicting plan entries with status "D". getStatus is dereferenced on every element
     * before equals, so each conflict is expected to have a status set.
     */
    public int getPlanConflictsDeclineCount() {
        int count = 0;
        if (planConflicts != null && planConflicts.size() > 0) {
            for (PlanPerson planPerson : planConflicts) {
                if (planPerson.getStatus().equals("D")) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Complement of getPlanConflictsDeclineCount: when the list holds entries, the two counts add
     * up to its size.
     */
    public int getPlanConflictsNonDeclineCount() {
        int count = 0;
        if (planConflicts != null && planConflicts.size() > 0) {
            for (PlanPerson planPerson : planConflicts) {
                if (!planPerson.getStatus().equals("D")) {
                    count++;
                }
            }
        }
        return count;
    }

    public int getPlanId() {
        return planId;
    }

    public PlanPersonPermissions getPlanPersonPermissions() {
        return planPersonPermissions;
    }

    public int getPlanPositionId() {
        return planPositionId;
    }

    public String getPosition() {
        return position;
    }

    public String getPositionDisplayTimes() {
        return positionDisplayTimes;
    }

    public String getPreferred() {
        return preferred;
    }

    public int getQuantity() {
        return quantity;
    }

    public List<PlanTime> getRehearsalTimes() {
        return rehearsalTimes;
    }

    public int getRespondsToId() {
        return respondsToId;
    }

    public String getScheduleId() {
        return scheduleId;
    }

    public String getSchedulingConflictType() {
        return schedulingConflictType;
    }

    public String getSchedulingConflicts() {
        return schedulingConflicts;
    }

    public List<PlanTime> getServiceTimes() {
        return serviceTimes;
    }

    public int getServiceTypeId() {
        return serviceTypeId;
    }

    public String getStatus() {
        return status;
    }

    public String getTimes() {
        return times;
    }

    @Override
    public String getType() {
        return type;
    }

    public boolean isCanAcceptPartial() {
        return canAcceptPartial;
    }

    public boolean isCanRehearse() {
        return canRehearse;
    }

    public boolean isLoadingConflicts() {
        return loadingConflicts;
    }

    /**
     * True only when categoryScheduleTo is exactly "time"; null or any other value gives false.
     */
    public boolean isMultiTime() {
        return categoryScheduleTo != null && categoryScheduleTo.equals("time");
    }

    public boolean isPrepareNotification() {
        return prepareNotification;
    }

    public void setAttendances(List<Attendance> attendances) {
        this.attendances = attendances;
    }

    public void setAvailabilityConflicts(List<AvailabilityConflict> availabilityConflicts) {
        this.availabilityConflicts = availabilityConflicts;
    }

    public void setBackgroundCheckConflict(String backgroundCheckConflict) {
        this.backgroundCheckConflict = backgroundCheckConflict;
    }

    public void setCanAcceptPartial(boolean canAcceptPartial) {
        this.canAcceptPartial = canAcceptPartial;
    }

    public void setCanRehearse(boolean canRehearse) {
        this.canRehearse = canRehearse;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setCategoryScheduleTo(String categoryScheduleTo) {
        this.categoryScheduleTo = categoryScheduleTo;
    }

    public void setCategorySequence(int categorySequence) {
        this.categorySequence = categorySequence;
    }

    public void setDeclineReason(String declineReason) {
        this.declineReason = declineReason;
    }

    public void setDeclinedTimeIds(List<Integer> declinedTimeIds) {
        this.declinedTimeIds = declinedTimeIds;
    }

    /**
     * Stores the id both in the base class and in this class's field, so the two agree; the Parcel
     * constructor and copyFrom also go through this setter, keeping both copies in step.
     */
    @Override
    public void setId(int id) {
        super.setId(id);
        this.id = id;
    }

    public void setLastUsedPlan(Plan lastUsedPlan) {
        this.lastUsedPlan = lastUsedPlan;
    }

    public void setLoadingConflicts(boolean loadingConflicts) {
        this.loadingConflicts = loadingConflicts;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setOtherTimes(List<PlanTime> otherTimes) {
        this.otherTimes = otherTimes;
    }

    @Override
    public void setParent(Parent parent) {
    // do nothing
    }

    public void setPersonId(int personId) {
        this.personId = personId;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public void setPersonPhotoThumbnail(String personPhotoThumbnail) {
        this.personPhotoThumbnail = personPhotoThumbnail;
    }

    public void setPlan(Plan plan) {
        this.plan = plan;
    }

    public void setPlanConflicts(List<PlanPerson> planConflicts) {
        this.planConflicts = planConflicts;
    }

    public void setPlanId(int planId) {
        this.planId = planId;
    }

    public void setPlanPersonPermissions(PlanPersonPermissions planPersonPermissions) {
        this.planPersonPermissions = planPersonPermissions;
    }

    public void setPlanPositionId(int planPositionId) {
        this.planPositionId = planPositionId;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setPositionDisplayTimes(String positionDisplayTimes) {
        this.positionDisplayTimes = positionDisplayTimes;
    }

    public void setPreferred(String preferred) {
        this.preferred = preferred;
    }

    public void setPrepareNotification(boolean prepareNotification) {
        this.prepareNotification = prepareNotification;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setRehearsalTimes(List<PlanTime> rehearsalTimes) {
        this.rehearsalTimes = rehearsalTimes;
    }

    public void setRespondsToId(int respondsToId) {
        this.respondsToId = respondsToId;
    }

    public void setScheduleId(String scheduleId) {
        this.scheduleId = scheduleId;
    }

    public void setSchedulingConflictType(String schedulingConflictType) {
        this.schedulingConflictType = schedulingConflictType;
    }

    public void setSchedulingConflicts(String schedulingConflicts) {
        this.schedulingConflicts = schedulingConflicts;
    }

    public void setServiceTimes(List<PlanTime> serviceTimes) {
        this.serviceTimes = serviceTimes;
    }

    public void setServiceTypeId(int serviceTypeId) {
        this.serviceTypeId = serviceTypeId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTimes(String times) {
        this.times = times;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Includes the nested conflicts, plans and time lists, so the output grows with those
        // objects' own toString results; conflicts are PlanPersons and print their own full field
        // lists.
        return "PlanPerson{" +
                "id=" + id +
                ", type='" + type + '\'' +
                ", planId=" + planId +
                ", respondsToId=" + respondsToId +
                ", position='" + position + '\'' +
                ", prepareNotification=" + prepareNotification +
                ", categoryId=" + categoryId +
                ", times='" + times + '\'' +
                ", notes='" + notes + '\'' +
                ", personId=" + personId +
                ", categoryName='" + categoryName + '\'' +
                ", categorySequence=" + categorySequence +
                ", categoryScheduleTo='" + categoryScheduleTo + '\'' +
                ", personName='" + personName + '\'' +
                ", status='" + status + '\'' +
                ", personPhotoThumbnail='" + personPhotoThumbnail + '\'' +
                ", planPositionId=" + planPositionId +
                ", quantity=" + quantity +
                ", backgroundCheckConflict='" + backgroundCheckConflict + '\'' +
                ", planConflicts=" + planConflicts +
                ", availabilityConflicts=" + availabilityConflicts +
                ", schedulingConflictType='" + schedulingConflictType + '\'' +
                ", schedulingConflicts='" + schedulingConflicts + '\'' +
                ", preferred='" + preferred + '\'' +
                ", plan=" + plan +
                ", lastUsedPlan=" + lastUsedPlan +
                ", loadingConflicts=" + loadingConflicts +
                ", positionDisplayTimes='" + positionDisplayTimes + '\'' +
                ", canAcceptPartial=" + canAcceptPartial +
                ", rehearsalTimes=" + rehearsalTimes +
                ", otherTimes=" + otherTimes +
                ", serviceTimes=" + serviceTimes +
                ", declinedTimeIds=" + declinedTimeIds +
                ", attendances=" + attendances +
                ", serviceTypeId=" + serviceTypeId +
                ", scheduleId='" + scheduleId + '\'' +
                ", declineReason='" + declineReason + '\'' +
                ", planPersonPermissions=" + planPersonPermissions +
                ", canRehearse=" + canRehearse +
                '}';
    }


    // ==== Parcelable code - note that the ordering here must always match that of write/read for both
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        // The write order defines the layout that the Parcel constructor reads back; adding,
        // removing or reordering a field here without the same change there shifts every later
        // read. Booleans go out as one byte, 1 or 0.
        out.writeInt(id);
        out.writeString(type);
        out.writeInt(planId);
        out.writeInt(respondsToId);
        out.writeString(position);
        out.writeByte(prepareNotification ? (byte) 1 : (byte) 0);
        out.writeInt(categoryId);
        out.writeString(times);
        out.writeString(notes);
        out.writeInt(personId);
        out.writeString(categoryName);
        out.writeInt(categorySequence);
        out.writeString(categoryScheduleTo);
        out.writeString(personName);
        out.writeString(status);
        out.writeString(personPhotoThumbnail);
        out.writeInt(planPositionId);
        out.writeInt(quantity);
        out.writeString(backgroundCheckConflict);
        // Typed lists are written without class names and rebuilt with each element type's
        // CREATOR, whereas declinedTimeIds and attendances below use writeList, which records each
        // element's type.
        out.writeTypedList(planConflicts);
        out.writeTypedList(availabilityConflicts);
        out.writeString(schedulingConflictType);
        out.writeString(schedulingConflicts);
        out.writeString(preferred);
        // Nested plans and the permissions object are written with their class name, so
        // readParcelable can recreate them through the given class loader; a null value is written
        // as a null marker and read back as null.
        out.writeParcelable(plan, flags);
        out.writeParcelable(lastUsedPlan, flags);
        out.writeByte(loadingConflicts ? (byte) 1 : (byte) 0);
        out.writeString(positionDisplayTimes);
        out.writeByte(canAcceptPartial ? (byte) 1 : (byte) 0);
        out.writeTypedList(rehearsalTimes);
        out.writeTypedList(otherTimes);
        out.writeTypedList(serviceTimes);
        out.writeList(declinedTimeIds);
        out.writeList(attendances);
        out.writeInt(serviceTypeId);
        out.writeString(scheduleId);
        out.writeParcelable(planPersonPermissions, flags);
        out.writeByte(canRehearse ? (byte) 1 : (byte) 0);
        out.writeString(declineReason);
    }

    public PlanPerson() {
    }

    /**
     * Reads in exactly the order writeToParcel wrote. this() runs no code of its own, and the
     * field initializers have already created the lists that the reads below fill.
     */
    private PlanPerson(Parcel in) {
        this();
        // Goes through setId rather than a direct field write, so the base class id is restored
        // too.
        setId(in.readInt());
        type = in.readString();
        planId = in.readInt();
        respondsToId = in.readInt();
        position = in.readString();
        // Only a byte of 1 counts as true, matching the 1/0 encoding in writeToParcel.
        prepareNotification = in.readByte() == 1;
        categoryId = in.readInt();
        times = in.readString();
        notes = in.readString();
        personId = in.readInt();
        categoryName = in.readString();
        categorySequence = in.readInt();
        categoryScheduleTo = in.readString();
        personName = in.readString();
        status = in.readString();
        personPhotoThumbnail = in.readString();
        planPositionId = in.readInt();
        quantity = in.readInt();
        backgroundCheckConflict = in.readString();
        // readTypedList adds into the existing list object, which must already be non-null at this
        // point.
        in.readTypedList(planConflicts, PlanPerson.CREATOR);
        in.readTypedList(availabilityConflicts, AvailabilityConflict.CREATOR);
        schedulingConflictType = in.readString();
        schedulingConflicts = in.readString();
        preferred = in.readString();
        plan = in.readParcelable(Plan.class.getClassLoader());
        lastUsedPlan = in.readParcelable(Plan.class.getClassLoader());
        loadingConflicts = in.readByte() == 1;
        positionDisplayTimes = in.readString();
        canAcceptPartial = in.readByte() == 1;
        in.readTypedList(rehearsalTimes, PlanTime.CREATOR);
        in.readTypedList(otherTimes, PlanTime.CREATOR);
        in.readTypedList(serviceTimes, PlanTime.CREATOR);
        // readList needs a class loader to rebuild each element; for Integer it is the boot class
        // loader.
        in.readList(declinedTimeIds, Integer.class.getClassLoader());
        in.readList(attendances, Attendance.class.getClassLoader());
        serviceTypeId = in.readInt();
        scheduleId = in.readString();
        planPersonPermissions = in.readParcelable(PlanPersonPermissions.class.getClassLoader());
        canRehearse = in.readByte() == 1;
        declineReason = in.readString();
    }

    @Override
    public void copyFrom(PlanPerson other) {
        setId(other.getId());
        type = other.getType();
        planId = other.getPlanId();
        respondsToId = other.getRespondsToId();
        position = other.getPosition();
        prepareNotification = other.isPrepareNotification();
        categoryId = other.getCategoryId();
        times = other.getTimes();
        notes = other.getNotes();
        personId = other.getPersonId();
        categoryName = other.getCategoryName();
        categorySequence = other.getCategorySequence();
        categoryScheduleTo = other.getCategoryScheduleTo();
        personName = other.getPersonName();
        status = other.getStatus();
        personPhotoThumbnail = other.getPersonPhotoThumbnail();
        planPositionId = other.getPlanPositionId();
        quantity = other.getQuantity();
        scheduleId = other.getScheduleId();
        declineReason = other.getDeclineReason();
    }
}
