/*
 * Holds one needed position on a plan: a role name taken from a category, how many people are
 * wanted, and whether the need is scheduled against the whole plan or a single plan time. The
 * static factory builds one from a CategoryPosition, and a static helper sums the wanted
 * quantities for a team. Instances pass between Android components as Parcelables, so the field
 * order written by writeToParcel must match the order read by the private Parcel constructor.
 * copyFrom overwrites every field from another instance.
 */
package com.elrinix.pco.models.plans;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Copyable;
import com.elrinix.pco.models.Parent;
import com.elrinix.pco.models.organization.CategoryPosition;

import java.util.List;

public class PlanPosition extends BaseModel implements Parcelable, Copyable<PlanPosition> {

    public static final String TYPE = "NeededPosition";

    /**
     * Either "time" or "plan" when built by createPlanPosition; setters and copies can store any
     * string.
     */
    private String categoryScheduleTo;
    private String position;
    private int quantity;
    private int categoryId;
    /**
     * Mirrors the id held by the base model; setId writes both.
     */
    private int id;
    private String type;
    private String categoryName;
    private int planId;
    private int categorySequence;
    /**
     * Only meaningful when categoryScheduleTo is "time"; otherwise it stays 0, the default int
     * value.
     */
    private int timeId;
    private int categoryPositionId;

    /**
     * Copies the category id, name, sequence and position from the CategoryPosition, and stores
     * scheduledItemId as planId. For example, quantity 2 with categoryScheduledToTime false gives
     * scheduleTo "plan" and timeId 0. With true and categoryScheduleTimeId 7 it gives "time" and
     * timeId 7. The id, type and categoryPositionId fields keep their defaults.
     */
    public static PlanPosition createPlanPosition(int quantity, CategoryPosition categoryPosition, int scheduledItemId, boolean categoryScheduledToTime, int categoryScheduleTimeId) {
        PlanPosition planPosition = new PlanPosition();
        planPosition.setCategoryId(categoryPosition.getCategoryId());
        planPosition.setCategoryName(categoryPosition.getCategoryName());
        planPosition.setCategorySequence(categoryPosition.getCategorySequence());
        planPosition.setPlanId(scheduledItemId);
        planPosition.setPosition(categoryPosition.getPosition());
        planPosition.setQuantity(quantity);
        if (categoryScheduledToTime) {
            planPosition.setCategoryScheduleTo("time");
            planPosition.setTimeId(categoryScheduleTimeId);
        } else {
            planPosition.setCategoryScheduleTo("plan");
        }
        return planPosition;
    }

    /**
     * Sums quantity over the positions whose category id is in categoryIdsInTeam, so a repeated
     * category adds once for each entry. Example: positions (category 3, qty 2), (category 5, qty
     * 1) and (category 3, qty 4) with team [3] give 6. A null or empty neededPositions returns 0
     * without touching categoryIdsInTeam; otherwise categoryIdsInTeam must not be null.
     */
    public static int getNeededPositionCountForTeam(List<PlanPosition> neededPositions, List<Integer> categoryIdsInTeam) {
        int neededCount = 0;
        if (neededPositions != null && neededPositions.size() > 0) {
            for (PlanPosition planPosition : neededPositions) {
                // contains boxes the int category id to an Integer and compares with equals.
                if (categoryIdsInTeam.contains(planPosition.getCategoryId())) {
                    neededCount += planPosition.getQuantity();
                }
            }
        }
        return neededCount;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public int getCategoryPositionId() {
        return categoryPositionId;
    }

    public String getCategoryScheduleTo() {
        return categoryScheduleTo;
    }

    public int getCategorySequence() {
        return categorySequence;
    }

    public int getId() {
        return id;
    }

    public int getPlanId() {
        return planId;
    }

    public String getPosition() {
        return position;
    }

    public int getQuantity() {
        return quantity;
    }

    public int getTimeId() {
        return timeId;
    }

    @Override
    public String getType() {
        return type;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setCategoryPositionId(int categoryPositionId) {
        this.categoryPositionId = categoryPositionId;
    }

    public void setCategoryScheduleTo(String categoryScheduleTo) {
        this.categoryScheduleTo = categoryScheduleTo;
    }

    public void setCategorySequence(int categorySequence) {
        this.categorySequence = categorySequence;
    }

    @Override
    public void setId(int id) {
        super.setId(id);
        this.id = id;
    }

    @Override
    public void setParent(Parent parent) {
        this.planId = parent.getId();
    }

    public void setPlanId(int planId) {
        this.planId = planId;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setTimeId(int timeId) {
        this.timeId = timeId;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "PlanPosition [categoryScheduleTo=" + categoryScheduleTo
                + ", position=" + position + ", quantity=" + quantity
                + ", categoryId=" + categoryId + ", id=" + id
                + ", categoryName=" + categoryName + ", planId=" + planId
                + ", categorySequence=" + categorySequence + ", timeId="
                + timeId + "]";
    }

    public static final Creator<PlanPosition> CREATOR = new Creator<PlanPosition>() {

        @Override
        public PlanPosition createFromParcel(Parcel source) {
            return new PlanPosition(source);
        }

        @Override
        public PlanPosition[] newArray(int size) {
            return new PlanPosition[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(categoryScheduleTo);
        dest.writeString(position);
        dest.writeInt(quantity);
        dest.writeInt(categoryId);
        dest.writeInt(id);
        dest.writeString(type);
        dest.writeString(categoryName);
        dest.writeInt(planId);
        dest.writeInt(categorySequence);
        dest.writeInt(timeId);
        dest.writeInt(categoryPositionId);
    }

    private PlanPosition(Parcel in) {
        this();
        categoryScheduleTo = in.readString();
        position = in.readString();
        quantity = in.readInt();
        categoryId = in.readInt();
        // Goes through setId so the inherited id is restored too, not just the local copy.
        setId(in.readInt());
        type = in.readString();
        categoryName = in.readString();
        planId = in.readInt();
        categorySequence = in.readInt();
        timeId = in.readInt();
        categoryPositionId = in.readInt();
    }

    public PlanPosition() {
        super();
    }

    @Override
    public void copyFrom(PlanPosition source) {
        this.setId(source.getId());

        this.type = source.getType();
        this.categoryScheduleTo = source.getCategoryScheduleTo();
        this.position = source.getPosition();
        this.quantity = source.getQuantity();
        this.categoryId = source.getCategoryId();
        this.categoryName = source.getCategoryName();
        this.planId = source.getPlanId();
        this.categorySequence = source.getCategorySequence();
        this.timeId = source.getTimeId();
        this.categoryPositionId = source.getCategoryPositionId();
    }
}
