/*
 * Holds one row of a plan's people-by-category position list: either a header, or an entry tied to
 * a plan position, a plan person and a category position. It can pass between Android components
 * as a Parcel. The private Parcel constructor and writeToParcel form a pair: the constructor reads
 * fields back in exactly the order writeToParcel writes them, and CREATOR is how Android reaches
 * that constructor. Callers fill an instance built with the public no-argument constructor through
 * its setters, and no value is validated.
 */
package com.elrinix.pco.models.plans;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrinix.pco.models.organization.CategoryPosition;

public class PlanPeopleCategoryPositionSummary implements Parcelable {

    /**
     * Tells whether the row stands for a plan position. It is set through the boolean overload of
     * setPlanPosition, not through the overload that takes an object.
     */
    private boolean isPlanPosition;

    private int positionId;
    private String positionName;

    private PlanPosition planPosition;
    private PlanPerson planPerson;
    private CategoryPosition categoryPosition;
    /**
     * Stored as the caller gives it; nothing in this class changes it or compares it with other
     * counts.
     */
    private int originalQuantity;

    private int positionSequence;
    /**
     * Set only through setHeader, so a new instance starts as a non-header row.
     */
    private boolean isHeader;

    public PlanPeopleCategoryPositionSummary() {
    }

    /**
     * Reads in the same sequence writeToParcel writes, so a reordered or added field must change
     * both methods, or every later value comes from the wrong bytes. A boolean comes back true
     * only when the stored byte is exactly 1.
     */
    private PlanPeopleCategoryPositionSummary(Parcel in) {
        this();
        isPlanPosition = in.readByte() == 1;
        positionId = in.readInt();
        positionName = in.readString();
        // Each nested object is rebuilt with its own class's loader, and a null written by
        // writeParcelable reads back as null.
        planPosition = in.readParcelable(PlanPosition.class.getClassLoader());
        planPerson = in.readParcelable(PlanPerson.class.getClassLoader());
        categoryPosition = in.readParcelable(CategoryPosition.class.getClassLoader());
        originalQuantity = in.readInt();
        positionSequence = in.readInt();
    }

    public boolean isHeader() {
        return isHeader;
    }

    public PlanPosition getPlanPosition() { return planPosition;    }

    public PlanPerson getPlanPerson() {
        return planPerson;
    }

    public CategoryPosition getCategoryPosition() {
        return categoryPosition;
    }

    public int getPositionSequence() {
        return positionSequence;
    }

    public int getOriginalQuantity() {
        return originalQuantity;
    }

    public boolean isPlanPosition() {
        return isPlanPosition;
    }

    public int getPositionId() {
        return positionId;
    }

    public String getPositionName() {
        return positionName;
    }

    /* Setters */

    public void setHeader(boolean header) {
        isHeader = header;
    }

    public void setPlanPosition(PlanPosition planPosition) {this.planPosition = planPosition;}

    /**
     * Shares its name with the PlanPosition setter. A boolean argument sets only the flag and an
     * object sets only the stored position, so the two never update each other.
     */
    public void setPlanPosition(boolean planPosition) {
        isPlanPosition = planPosition;
    }

    public void setPlanPerson(PlanPerson planPerson) {
        this.planPerson = planPerson;
    }

    public void setCategoryPosition(CategoryPosition categoryPosition) {
        this.categoryPosition = categoryPosition;
    }

    public void setOriginalQuantity(int originalQuantity) {
        this.originalQuantity = originalQuantity;
    }

    public void setPositionId(int positionId) {
        this.positionId = positionId;
    }

    public void setPositionName(String positionName) {
        this.positionName = positionName;
    }

    public void setPositionSequence(int positionSequence) {
        this.positionSequence = positionSequence;
    }

    @Override
    public String toString() {
        return "PlanPeopleCategoryPositionSummary{" +
                "isPlanPosition=" + isPlanPosition +
                ", positionId=" + positionId +
                ", positionName='" + positionName + '\'' +
                ", planPosition=" + planPosition +
                ", planPerson=" + planPerson +
                ", categoryPosition=" + categoryPosition +
                ", originalQuantity=" + originalQuantity +
                ", positionSequence=" + positionSequence +
                ", isHeader=" + isHeader +
                '}';
    }

	/* Parcelable */

    @Override
    public int describeContents() {
        // Zero means the Parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans go out as one byte, 1 for true and 0 for false, to match the == 1 test on the
        // reading side.
        dest.writeByte((byte) (isPlanPosition ? 1 : 0));
        dest.writeInt(positionId);
        dest.writeString(positionName);
        dest.writeParcelable(planPosition, flags);
        dest.writeParcelable(planPerson, flags);
        dest.writeParcelable(categoryPosition, flags);
        dest.writeInt(originalQuantity);
        dest.writeInt(positionSequence);
    }

    /**
     * Android looks this field up by name when unparceling, so it must stay public, static and
     * named CREATOR. newArray only makes an array of nulls of the asked size.
     */
    public static final Creator<PlanPeopleCategoryPositionSummary> CREATOR = new Creator<PlanPeopleCategoryPositionSummary>() {
        @Override
        public PlanPeopleCategoryPositionSummary createFromParcel(Parcel in) {
            return new PlanPeopleCategoryPositionSummary(in);
        }

        @Override
        public PlanPeopleCategoryPositionSummary[] newArray(int size) {
            return new PlanPeopleCategoryPositionSummary[size];
        }
    };

}
