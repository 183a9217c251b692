/*
 * Holds one service type record, which can nest further service types to form a tree, along with
 * its note categories, person categories, attachments and regular service times. Instances are
 * built with the no-argument constructor and setters, with createTopLevelServiceType for a root
 * entry, or from an Android Parcel through CREATOR. writeToParcel and the private Parcel
 * constructor must handle the fields in the same order. copyFrom refreshes the scalar fields from
 * another instance and leaves this object's lists alone. setId keeps the local id in step with the
 * one passed to BaseModel.
 */
package com.elrinix.pco.models.organization;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrinix.pco.models.Attachment;
import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Copyable;
import com.elrinix.pco.models.Parent;

import java.util.ArrayList;
import java.util.List;

public class ServiceType extends BaseModel implements Parcelable, Copyable<ServiceType> {

    public static final String TYPE = "ServiceType";

    /**
     * Local copy of the id that setId also hands to BaseModel; getId, toString, parceling and
     * copyFrom read this field.
     */
    private int id;
    private int organizationId;

    private String name;

    /**
     * Id of the enclosing service type; createTopLevelServiceType sets it to 0 for the root entry.
     */
    private int parentId;
    private String type;

    private String container;
    private int containerId;
    private int sequence;
    private boolean attachmentTypesEnabled;

    /**
     * The lists start empty so the Parcel constructor can fill them with readTypedList. The
     * setters can still replace a list with null, and the add methods guard against that.
     */
    private List<RegularServiceTime> regularServiceTimes = new ArrayList<>();
    private String permissions;

    /**
     * Child service types, forming a tree; each child is parceled recursively through this class's
     * own writeToParcel and CREATOR.
     */
    private List<ServiceType> serviceTypes = new ArrayList<>();

    private List<PlanNoteCategory> planNoteCategories = new ArrayList<>();
    private List<Attachment> attachments = new ArrayList<>();
    private List<PlanPersonCategory> planPersonCategories = new ArrayList<>();

    private String frequency;

    /**
     * Builds a root entry with id 0 and parentId 0, named after the organization and typed
     * "Folder"; every other field keeps its default.
     */
    public static ServiceType createTopLevelServiceType(int organizationId, String orgName) {
        ServiceType serviceType = new ServiceType();
        serviceType.setId(0);
        serviceType.setParentId(0);
        serviceType.setOrganizationId(organizationId);
        serviceType.setName(orgName);
        serviceType.setType("Folder");
        return serviceType;
    }

    /**
     * Recreates the list first because setAttachments may have stored null; the other three add
     * methods use the same guard.
     */
    public void addAttachment(Attachment categoryAttachment) {
        if (attachments == null) {
            attachments = new ArrayList<Attachment>();
        }
        attachments.add(categoryAttachment);
    }

    public void addPlanNoteCategory(PlanNoteCategory comNote) {
        if (planNoteCategories == null) {
            planNoteCategories = new ArrayList<PlanNoteCategory>();
        }
        planNoteCategories.add(comNote);
    }

    public void addPlanPersonCategory(PlanPersonCategory serviceTypePersonCategory) {
        if (planPersonCategories == null) {
            planPersonCategories = new ArrayList<PlanPersonCategory>();
        }
        planPersonCategories.add(serviceTypePersonCategory);
    }

    /**
     * Appends a child to the tree; no duplicate check is made, so adding the same instance twice
     * lists it twice.
     */
    public void addServiceType(ServiceType nestedServiceType) {
        if (serviceTypes == null) {
            serviceTypes = new ArrayList<ServiceType>();
        }
        serviceTypes.add(nestedServiceType);
    }

    /**
     * 0 means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }

    public String getContainer() {
        return container;
    }

    public int getContainerId() {
        return containerId;
    }

    public String getFrequency() {
        return frequency;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getOrganizationId() {
        return organizationId;
    }

    public int getParentId() {
        return parentId;
    }

    public String getPermissions() {
        return permissions;
    }

    public List<PlanNoteCategory> getPlanNoteCategories() {
        return planNoteCategories;
    }

    public List<PlanPersonCategory> getPlanPersonCategories() {
        return planPersonCategories;
    }

    public List<RegularServiceTime> getRegularServiceTimes() {
        return regularServiceTimes;
    }

    public int getSequence() {
        return sequence;
    }

    public List<ServiceType> getServiceTypes() {
        return serviceTypes;
    }

    @Override
    public String getType() {
        return type;
    }

    public boolean isAttachmentTypesEnabled() {
        return attachmentTypesEnabled;
    }

    public void setAttachmentTypesEnabled(boolean attachmentTypesEnabled) {
        this.attachmentTypesEnabled = attachmentTypesEnabled;
    }

    public void setAttachments(List<Attachment> attachments) {
        this.attachments = attachments;
    }

    public void setContainer(String container) {
        this.container = container;
    }

    public void setContainerId(int containerId) {
        this.containerId = containerId;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }

    /**
     * Passes the id to BaseModel and also stores it locally so the two stay in step; copyFrom and
     * the Parcel constructor go through this method for that reason.
     */
    @Override
    public void setId(int id) {
        super.setId(id);
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrganizationId(int organizationId) {
        this.organizationId = organizationId;
    }

    /**
     * Takes the parent's id as the organization id; parentId is left unchanged.
     */
    @Override
    public void setParent(Parent parent) {
        organizationId = parent.getId();
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public void setPermissions(String permissions) {
        this.permissions = permissions;
    }

    public void setPlanNoteCategories(List<PlanNoteCategory> planNoteCategories) {
        this.planNoteCategories = planNoteCategories;
    }

    public void setPlanPersonCategories(List<PlanPersonCategory> planPersonCategories) {
        this.planPersonCategories = planPersonCategories;
    }

    public void setRegularServiceTimes(List<RegularServiceTime> regularServiceTimes) {
        this.regularServiceTimes = regularServiceTimes;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setServiceTypes(List<ServiceType> nestedServiceTypes) {
        this.serviceTypes = nestedServiceTypes;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "ServiceType{" +
                "id=" + id +
                ", organizationId=" + organizationId +
                ", name='" + name + '\'' +
                ", parentId=" + parentId +
                ", type='" + type + '\'' +
                ", container='" + container + '\'' +
                ", containerId=" + containerId +
                ", sequence=" + sequence +
                ", attachmentTypesEnabled=" + attachmentTypesEnabled +
                ", regularServiceTimes=" + regularServiceTimes +
                ", permissions='" + permissions + '\'' +
                ", serviceTypes=" + serviceTypes +
                ", planNoteCategories=" + planNoteCategories +
                ", attachments=" + attachments +
                ", planPersonCategories=" + planPersonCategories +
                ", frequency='" + frequency + '\'' +
                '}';
    }

    /**
     * Field order here is the wire format, and the Parcel constructor reads in exactly this
     * sequence. Adding, removing or reordering a field must be mirrored there, or later reads
     * shift onto the wrong fields. The flag is written as a byte, 1 for true and 0 for false.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(id);
        parcel.writeInt(organizationId);
        parcel.writeString(name);
        parcel.writeInt(parentId);
        parcel.writeString(type);
        parcel.writeString(container);
        parcel.writeInt(containerId);
        parcel.writeInt(sequence);
        parcel.writeByte((byte) (attachmentTypesEnabled ? 1 : 0));
        // Each list goes through writeTypedList, so its element type must be Parcelable; the
        // serviceTypes list recurses into this method once per child.
        parcel.writeTypedList(regularServiceTimes);
        parcel.writeString(permissions);
        parcel.writeTypedList(serviceTypes);
        parcel.writeTypedList(planNoteCategories);
        parcel.writeTypedList(attachments);
        parcel.writeTypedList(planPersonCategories);
        parcel.writeString(frequency);
    }

    /**
     * Parcelable needs this to rebuild instances, and the Parcel constructor also uses it to read
     * the nested serviceTypes list.
     */
    public static final Parcelable.Creator<ServiceType> CREATOR = new Parcelable.Creator<ServiceType> () {

        public ServiceType createFromParcel(Parcel in) {
            return new ServiceType(in);
        }

        public ServiceType[] newArray(int size) {
            return new ServiceType[size];
        }
    };

    public ServiceType() {
    }

    /**
     * Copies only the scalar fields. The five lists (regular service times, children, note
     * categories, person categories and attachments) keep this object's current contents. The id
     * goes through setId so BaseModel gets it too.
     */
    @Override
    public void copyFrom(ServiceType from) {
        setId(from.getId());
        this.organizationId = from.getOrganizationId();
        this.name = from.getName();
        this.parentId = from.getParentId();
        this.type = from.getType();
        this.container = from.getContainer();
        this.containerId = from.getContainerId();
        this.sequence = from.getSequence();
        this.attachmentTypesEnabled = from.isAttachmentTypesEnabled();
        this.permissions = from.getPermissions();
        this.frequency = from.getFrequency();
    }

    /**
     * Reads in the order writeToParcel writes. readTypedList needs its target lists to exist, and
     * the field initializers create them before this body runs.
     */
    private ServiceType(Parcel in) {
        this();
        setId(in.readInt());
        this.organizationId = in.readInt();
        this.name = in.readString();
        this.parentId = in.readInt();
        this.type = in.readString();
        this.container = in.readString();
        this.containerId = in.readInt();
        this.sequence = in.readInt();
        // Any byte other than 1 reads as false; writeToParcel only writes 0 or 1.
        this.attachmentTypesEnabled = in.readByte() == 1;
        in.readTypedList(regularServiceTimes, RegularServiceTime.CREATOR);
        this.permissions = in.readString();
        in.readTypedList(serviceTypes, ServiceType.CREATOR);
        in.readTypedList(planNoteCategories, PlanNoteCategory.CREATOR);
        in.readTypedList(attachments, Attachment.CREATOR);
        in.readTypedList(planPersonCategories, PlanPersonCategory.CREATOR);
        this.frequency = in.readString();
    }

}
