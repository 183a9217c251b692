/*
 * Holds one team belonging to a service type. Its state covers ids, ordering, scheduling and
 * default status/notification settings, its positions and time-split attributes, and three
 * transient UI flags (excluded, reminderIndex, selected). Instances are filled through setters or
 * copyFrom and passed between Android components as a Parcel. writeToParcel writes the fields in a
 * fixed order and the private Parcel constructor reads them back in exactly that order, so the two
 * must always change together. Static helpers build a placeholder "Any" team with id -1 and join
 * the names of chosen teams into one label. setId keeps the base model's id equal to the local id.
 */
package com.elrinix.pco.models.organization;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Copyable;
import com.elrinix.pco.models.Parent;
import com.elrinix.pco.models.plans.MinistryTimeSplitTeamsAttributes;

import java.util.ArrayList;
import java.util.List;

public class PlanPersonCategory extends BaseModel implements Parcelable, Copyable<PlanPersonCategory> {

    /**
     * Type label for this model; setType stores whatever string it is given, so nothing in this
     * class forces the type field to hold this value.
     */
    public static final String TYPE = "Team";

    /**
     * Id given to the placeholder built by createAnyPlanPersonCategory, so callers can recognise
     * that entry by comparing getId() against this constant.
     */
    public static final int ANY_PLAN_PERSON_CATEGORY_ID = -1;
    /**
     * Display name set on the placeholder entry; it is private, so only
     * createAnyPlanPersonCategory applies it.
     */
    private static final String ANY_PLAN_PERSON_CATEGORY_NAME = "Any";

    private int id;
    private int serviceTypeId;
    private int ministryId;
    private int sequence;
    private String serviceType;
    private String nameForDataAttr;

    /**
     * Starts as an empty list from the no-arg constructor, which the Parcel constructor relies on
     * because readTypedList fills an existing list rather than creating one.
     */
    private List<CategoryPosition> positions;

    private String type;
    private String name;
    private int scheduledViewersSee;
    private String scheduleTo;

    /**
     * Marked transient, yet this and the next two flags are still written to and read back from
     * the parcel, so they survive being passed between components; copyFrom does not copy them.
     */
    private transient boolean excluded = false;

    /**
     * Starts at -1 on every new instance and keeps its current value through copyFrom.
     */
    private transient int  reminderIndex = -1;

    private transient boolean selected;

    /**
     * May stay null; it is written with writeParcelable, which accepts null, and copyFrom leaves
     * it untouched.
     */
    private MinistryTimeSplitTeamsAttributes ministryTimeSplitTeamsAttributes;

    private boolean rstsEnabled;
    private boolean changingInclusionAllowed;
    private boolean assignedDirectly;
    private boolean defaultPrepareNotifications;
    private String defaultStatus;
    private int defaultRespondsTo;

    private boolean archived;
    private boolean leader;

    /**
     * Creates the empty positions list; every other constructor path goes through here via this(),
     * so positions is non-null unless setPositions replaces it.
     */
    public PlanPersonCategory() {
        positions = new ArrayList<>();
    }

    /**
     * Copies the persisted scalar and string fields from other, routing the id through setId so
     * the base model's id changes too. The positions list, ministryTimeSplitTeamsAttributes and
     * the transient flags excluded, reminderIndex and selected keep this instance's values. other
     * must not be null.
     */
    @Override
    public void copyFrom(PlanPersonCategory other) {
        setId(other.getId());
        serviceTypeId = other.getServiceTypeId();
        ministryId = other.getMinistryId();
        sequence = other.getSequence();
        serviceType = other.getServiceType();
        nameForDataAttr = other.getNameForDataAttr();
        type = other.getType();
        name = other.getName();
        scheduledViewersSee = other.getScheduledViewersSee();
        scheduleTo = other.getScheduleTo();
        rstsEnabled = other.isRstsEnabled();
        changingInclusionAllowed = other.isChangingInclusionAllowed();
        assignedDirectly = other.isAssignedDirectly();
        defaultPrepareNotifications = other.isDefaultPrepareNotifications();
        defaultStatus = other.getDefaultStatus();
        defaultRespondsTo = other.getDefaultRespondsTo();
        archived = other.isArchived();
        leader = other.isLeader();
    }

    public int getId() {
        return this.id;
    }

    /**
     * Writes the id to both the base model and the local field so getId and any base-class lookups
     * agree; copyFrom and the Parcel constructor use this method for the same reason.
     */
    @Override
    public void setId(int id) {
        super.setId(id);
        this.id = id;
    }

    public int getServiceTypeId() {
        return serviceTypeId;
    }

    public void setServiceTypeId(int serviceTypeId) {
        this.serviceTypeId = serviceTypeId;
    }

    public int getMinistryId() {
        return ministryId;
    }

    public void setMinistryId(int ministryId) {
        this.ministryId = ministryId;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public String getNameForDataAttr() {
        return nameForDataAttr;
    }

    public void setNameForDataAttr(String nameForDataAttr) {
        this.nameForDataAttr = nameForDataAttr;
    }

    public List<CategoryPosition> getPositions() {
        return this.positions;
    }

    public void setPositions(List<CategoryPosition> positions) {
        this.positions = positions;
    }

    @Override
    public String getType() {
        return this.type;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getScheduledViewersSee() {
        return scheduledViewersSee;
    }

    public void setScheduledViewersSee(int scheduledViewersSee) {
        this.scheduledViewersSee = scheduledViewersSee;
    }

    public String getScheduleTo() {
        return scheduleTo;
    }

    public void setScheduleTo(String scheduleTo) {
        this.scheduleTo = scheduleTo;
    }

    public boolean isExcluded() {
        return excluded;
    }

    public void setExcluded(boolean excluded) {
        this.excluded = excluded;
    }

    public int getReminderIndex() {
        return reminderIndex;
    }

    public void setReminderIndex(int reminderIndex) {
        this.reminderIndex = reminderIndex;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public MinistryTimeSplitTeamsAttributes getMinistryTimeSplitTeamsAttributes() {
        return ministryTimeSplitTeamsAttributes;
    }

    public void setMinistryTimeSplitTeamsAttributes(MinistryTimeSplitTeamsAttributes ministryTimeSplitTeamsAttributes) {
        this.ministryTimeSplitTeamsAttributes = ministryTimeSplitTeamsAttributes;
    }

    public boolean isRstsEnabled() {
        return rstsEnabled;
    }

    public void setRstsEnabled(boolean rstsEnabled) {
        this.rstsEnabled = rstsEnabled;
    }

    public boolean isChangingInclusionAllowed() {
        return changingInclusionAllowed;
    }

    public void setChangingInclusionAllowed(boolean changingInclusionAllowed) {
        this.changingInclusionAllowed = changingInclusionAllowed;
    }

    public boolean isAssignedDirectly() {
        return assignedDirectly;
    }

    public void setAssignedDirectly(boolean assignedDirectly) {
        this.assignedDirectly = assignedDirectly;
    }

    public boolean isDefaultPrepareNotifications() {
        return defaultPrepareNotifications;
    }

    public void setDefaultPrepareNotifications(boolean defaultPrepareNotifications) {
        this.defaultPrepareNotifications = defaultPrepareNotifications;
    }

    public String getDefaultStatus() {
        return defaultStatus;
    }

    public void setDefaultStatus(String defaultStatus) {
        this.defaultStatus = defaultStatus;
    }

    public int getDefaultRespondsTo() {
        return defaultRespondsTo;
    }

    public void setDefaultRespondsTo(int defaultRespondsTo) {
        this.defaultRespondsTo = defaultRespondsTo;
    }

    public boolean isArchived() {
        return archived;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    public boolean isLeader() {
        return leader;
    }

    public void setLeader(boolean leader) {
        this.leader = leader;
    }

    /**
     * Builds the "Any" placeholder team for a service type. It gets id -1, the given service type
     * id, name and type label, and the fixed name "Any". All other fields keep their defaults:
     * ints 0, strings null, positions an empty list.
     */
    public static PlanPersonCategory createAnyPlanPersonCategory(int serviceTypeId, String serviceTypeName, String type) {
        PlanPersonCategory ppc = new PlanPersonCategory();
        ppc.setId(PlanPersonCategory.ANY_PLAN_PERSON_CATEGORY_ID);
        ppc.setServiceTypeId(serviceTypeId);
        ppc.setServiceType(serviceTypeName);
        ppc.setName(ANY_PLAN_PERSON_CATEGORY_NAME);
        ppc.setType(type);
        return ppc;
    }

    /**
     * Returns "" when planPersonCategories is null; otherwise selectedIds must be non-null. Names
     * come out in the order of planPersonCategories, not selectedIds, and a category listed twice
     * appears twice. For names A, B, C the result is "A, B & C"; for two names "A & B"; for one
     * "A"; when no id matches, "".
     */
    public static String formatCombinedTeamNames(List<PlanPersonCategory> planPersonCategories, List<Integer> selectedIds) {
        if (planPersonCategories == null) return "";
        List<String> names = new ArrayList<>();
        for (PlanPersonCategory category : planPersonCategories) {
            // contains boxes the int id and compares with Integer.equals, so id 5 matches an
            // Integer 5 in selectedIds.
            if (selectedIds.contains(category.getId())) {
                names.add(category.getName());
            }
        }
        // i is the 1-based position of the name being appended, so i == names.size() exactly when
        // the last name is reached and " & " is chosen as its separator.
        int i = 1;
        StringBuilder sb = new StringBuilder();
        for (String name : names) {
            // A separator is added only once something is already in the builder, so the first
            // name never gets a leading ", " or " & ".
            if (sb.length() > 0) {
                if (i == names.size()) {
                    sb.append(" & ");
                } else {
                    sb.append(", ");
                }
            }
            sb.append(name);
            i++;
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return "PlanPersonCategory{" +
                "id=" + id +
                ", serviceTypeId=" + serviceTypeId +
                ", ministryId=" + ministryId +
                ", sequence=" + sequence +
                ", serviceType='" + serviceType + '\'' +
                ", nameForDataAttr='" + nameForDataAttr + '\'' +
                ", positions=" + positions +
                ", type='" + type + '\'' +
                ", name='" + name + '\'' +
                ", scheduledViewersSee=" + scheduledViewersSee +
                ", scheduleTo='" + scheduleTo + '\'' +
                ", excluded=" + excluded +
                ", reminderIndex=" + reminderIndex +
                ", selected=" + selected +
                ", ministryTimeSplitTeamsAttributes=" + ministryTimeSplitTeamsAttributes +
                ", rstsEnabled=" + rstsEnabled +
                ", changingInclusionAllowed=" + changingInclusionAllowed +
                ", assignedDirectly=" + assignedDirectly +
                ", defaultPrepareNotifications=" + defaultPrepareNotifications +
                ", defaultStatus='" + defaultStatus + '\'' +
                ", defaultRespondsTo=" + defaultRespondsTo +
                ", archived=" + archived +
                ", leader=" + leader +
                '}';
    }

    /**
     * True only when scheduleTo equals "time" exactly (case-sensitive). A null scheduleTo, or any
     * other value, gives false.
     */
    public boolean isMultiTime() {
        if (scheduleTo == null) return false;
        return scheduleTo.equals("time");
    }

    /**
     * Ignores the parent; no field here is derived from it, unlike RegularServiceTime, which takes
     * its serviceTypeId from the parent.
     */
    @Override
    public void setParent(Parent parent) {

    }

    /**
     * Zero flags mean the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each boolean is written as one byte, 1 or 0. positions goes out as a typed list and the
     * attributes via writeParcelable, which records the class name so the reader can rebuild it.
     * Any field added here must be read at the same position in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.serviceTypeId);
        dest.writeInt(this.ministryId);
        dest.writeInt(this.sequence);
        dest.writeString(this.serviceType);
        dest.writeString(this.nameForDataAttr);
        dest.writeTypedList(this.positions);
        dest.writeString(this.type);
        dest.writeString(this.name);
        dest.writeInt(this.scheduledViewersSee);
        dest.writeString(this.scheduleTo);
        dest.writeByte(this.excluded ? (byte) 1 : (byte) 0);
        dest.writeInt(this.reminderIndex);
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.ministryTimeSplitTeamsAttributes, flags);
        dest.writeByte(this.rstsEnabled ? (byte) 1 : (byte) 0);
        dest.writeByte(this.changingInclusionAllowed ? (byte) 1 : (byte) 0);
        dest.writeByte(this.assignedDirectly ? (byte) 1 : (byte) 0);
        dest.writeByte(this.defaultPrepareNotifications ? (byte) 1 : (byte) 0);
        dest.writeString(this.defaultStatus);
        dest.writeInt(this.defaultRespondsTo);
        dest.writeByte(this.archived ? (byte) 1 : (byte) 0);
        dest.writeByte(this.leader ? (byte) 1 : (byte) 0);
    }

    /**
     * this() runs first so positions exists before readTypedList fills it. The id goes through
     * setId so the base model's id is restored as well.
     */
    private PlanPersonCategory(Parcel in) {
        this();
        setId(in.readInt());
        this.serviceTypeId = in.readInt();
        this.ministryId = in.readInt();
        this.sequence = in.readInt();
        this.serviceType = in.readString();
        this.nameForDataAttr = in.readString();
        in.readTypedList(this.positions, CategoryPosition.CREATOR);
        this.type = in.readString();
        this.name = in.readString();
        this.scheduledViewersSee = in.readInt();
        this.scheduleTo = in.readString();
        // Only a byte of 1 reads as true; any other byte value gives false. The same rule applies
        // to every boolean read below.
        this.excluded = (in.readByte() == 1) ? true : false;
        this.reminderIndex = in.readInt();
        this.selected = (in.readByte() == 1) ? true : false;
        // Uses the attributes class's own class loader to resolve the class name written by
        // writeParcelable; a null written on the other side reads back as null.
        this.ministryTimeSplitTeamsAttributes = in.readParcelable(MinistryTimeSplitTeamsAttributes.class.getClassLoader());
        this.rstsEnabled = (in.readByte() == 1) ? true : false;
        this.changingInclusionAllowed = (in.readByte() == 1) ? true : false;
        this.assignedDirectly = (in.readByte() == 1) ? true : false;
        this.defaultPrepareNotifications = (in.readByte() == 1) ? true : false;
        this.defaultStatus = in.readString();
        this.defaultRespondsTo = in.readInt();
        this.archived = in.readByte() == 1 ? true : false;
        this.leader = in.readByte() == 1 ? true : false;
    }

    /**
     * Required by Parcelable. createFromParcel delegates to the private Parcel constructor, and
     * newArray gives an empty array of the requested length for typed array reads.
     */
    public static final Parcelable.Creator<PlanPersonCategory> CREATOR = new Parcelable.Creator<PlanPersonCategory>() {
        public PlanPersonCategory createFromParcel(Parcel source) {
            return new PlanPersonCategory(source);
        }

        public PlanPersonCategory[] newArray(int size) {
            return new PlanPersonCategory[size];
        }
    };
}
