/*
 * Model for a position inside a category, carrying ids, names, sequence numbers, a quantity and a
 * deletable flag, plus a transient selected flag for local state. It joins the BaseModel hierarchy
 * with an int id that setId also passes to the base class, and setParent does nothing. Instances
 * can be written to and restored from an Android Parcel, with both sides handling fourteen values
 * in one fixed order. copyFrom overwrites this object's data fields from another instance but
 * keeps its own selected flag.
 */
package com.elrinix.pco.models.organization;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Copyable;
import com.elrinix.pco.models.Parent;

public class CategoryPosition extends BaseModel implements Parcelable, Copyable<CategoryPosition> {

    /**
     * Sentinel id of -1 offered to callers as a public constant.
     */
    public static final int ANY_CATEGORY_POSITION_ID = -1;

    /**
     * The type field is set independently through setType and is never checked against this
     * constant here.
     */
    public static final String TYPE = "TeamPosition";

    private int id;
    private int serviceTypeId;
    private int categoryId;
    private String serviceType;
    private int quantity;
    private String position;
    private String nameForDataAttr;
    private boolean canBeDeleted;
    private String type;
    private String categoryName;
    private int categorySequence;
    private String name;
    private int sequence;

    /**
     * transient keeps it out of Java serialization, yet it is still written to and read from
     * Parcels, printed by toString and not touched by copyFrom.
     */
    private transient boolean selected;


    public CategoryPosition() {
        super();
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public int getCategorySequence() {
        return categorySequence;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNameForDataAttr() {
        return nameForDataAttr;
    }

    public String getPosition() {
        return position;
    }

    public int getQuantity() {
        return quantity;
    }

    public int getSequence() {
        return sequence;
    }

    public String getServiceType() {
        return serviceType;
    }

    public int getServiceTypeId() {
        return serviceTypeId;
    }

    public String getType() {
        return type;
    }

    public boolean isCanBeDeleted() {
        return canBeDeleted;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setCanBeDeleted(boolean canBeDeleted) {
        this.canBeDeleted = canBeDeleted;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setCategorySequence(int categorySequence) {
        this.categorySequence = categorySequence;
    }

    @Override
    public void setId(int id) {
        // Forwards the id to BaseModel too, so the Parcel constructor and copyFrom both keep the
        // base copy in sync by calling this.
        super.setId(id);
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNameForDataAttr(String nameForDataAttr) {
        this.nameForDataAttr = nameForDataAttr;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public void setServiceTypeId(int serviceTypeId) {
        this.serviceTypeId = serviceTypeId;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Has an empty body, so a position keeps no reference to or id from its parent.
     */
    @Override
    public void setParent(Parent parent) {
    }

    /**
     * Unlike the Parcel form's byte flags, booleans print as true or false, and the local selected
     * flag is included.
     */
    @Override
    public String toString() {
        return "CategoryPosition{" +
                "id=" + id +
                ", serviceTypeId=" + serviceTypeId +
                ", categoryId=" + categoryId +
                ", serviceType='" + serviceType + '\'' +
                ", quantity=" + quantity +
                ", position='" + position + '\'' +
                ", nameForDataAttr='" + nameForDataAttr + '\'' +
                ", canBeDeleted=" + canBeDeleted +
                ", type='" + type + '\'' +
                ", categoryName='" + categoryName + '\'' +
                ", categorySequence=" + categorySequence +
                ", name='" + name + '\'' +
                ", sequence=" + sequence +
                ", selected=" + selected +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(id);
        out.writeInt(serviceTypeId);
        out.writeInt(categoryId);
        out.writeString(serviceType);
        out.writeInt(quantity);
        out.writeString(position);
        out.writeString(nameForDataAttr);
        // Booleans go out as a single byte, 1 for true and 0 for false, since the reader compares
        // the byte with 1.
        out.writeByte((byte) (canBeDeleted ? 1 : 0));
        out.writeString(type);
        out.writeString(categoryName);
        out.writeInt(categorySequence);
        out.writeString(name);
        out.writeInt(sequence);
        out.writeByte((byte) (selected ? 1 : 0));
    }

    /**
     * Android finds this through reflection by the exact field name CREATOR, so it must stay
     * public and static.
     */
    public static final Parcelable.Creator<CategoryPosition> CREATOR
            = new Parcelable.Creator<CategoryPosition>() {
        public CategoryPosition createFromParcel(Parcel in) {
            return new CategoryPosition(in);
        }

        public CategoryPosition[] newArray(int size) {
            return new CategoryPosition[size];
        }
    };

    private CategoryPosition(Parcel in) {
        this();
        // setId comes first so BaseModel also gets the id; the other reads follow writeToParcel's
        // order one for one.
        setId(in.readInt());
        serviceTypeId = in.readInt();
        categoryId = in.readInt();
        serviceType = in.readString();
        quantity = in.readInt();
        position = in.readString();
        nameForDataAttr = in.readString();
        // Only a byte equal to 1 gives true; 0 or any other value gives false.
        canBeDeleted = in.readByte() == 1;
        type = in.readString();
        categoryName = in.readString();
        categorySequence = in.readInt();
        name = in.readString();
        sequence = in.readInt();
        // selected is restored from the Parcel, so a Parcel round trip keeps it even though
        // copyFrom does not copy it.
        selected = in.readByte() == 1;
    }

    @Override
    public void copyFrom(CategoryPosition categoryPosition) {
        setId(categoryPosition.getId());
        serviceTypeId = categoryPosition.getServiceTypeId();
        categoryId = categoryPosition.getCategoryId();
        serviceType = categoryPosition.getServiceType();
        quantity = categoryPosition.getQuantity();
        position = categoryPosition.getPosition();
        nameForDataAttr = categoryPosition.getNameForDataAttr();
        canBeDeleted = categoryPosition.isCanBeDeleted();
        type = categoryPosition.getType();
        categoryName = categoryPosition.getCategoryName();
        categorySequence = categoryPosition.getCategorySequence();
        name = categoryPosition.getName();
        sequence = categoryPosition.getSequence();
    }
}
