/*
 * Carries the choice of category, service time and filter flags used to select which people
 * positions to show, and can pass between Android components as a Parcel. Callers fill it through
 * setters after the no-argument constructor. The private Parcel constructor reads the seven fields
 * back in the order writeToParcel writes them, and CREATOR exposes that constructor to Android.
 */
package com.elrinix.pco.models.plans;

import android.os.Parcel;
import android.os.Parcelable;

public class PlanPeopleCategoryPositionsParameters implements Parcelable {

    /**
     * Negative ids meant to be stored in categoryId; this class keeps them like any other id and
     * gives them no special handling.
     */
    public static final int SHOW_ALL_TEAMS_CATEGORY_ID = -1;
    public static final int EMPTY_OTHER_TEAMS_CATEGORY_ID = -2;

    private int categoryId;
    private String categoryName;
    private String categoryTime;
    private boolean isMultiTime;
    private int timeId;
    private boolean isMultiDay;
    private boolean myTeam;

    public PlanPeopleCategoryPositionsParameters() {
    }

    /**
     * The order here is int, string, string, byte, int, byte, byte, mirroring writeToParcel, so
     * changing one side alone shifts every later read. Booleans read true only for a byte of
     * exactly 1.
     */
    private PlanPeopleCategoryPositionsParameters(Parcel in) {
        this();
        categoryId = in.readInt();
        categoryName = in.readString();
        categoryTime = in.readString();
        isMultiTime = in.readByte() == 1;
        timeId = in.readInt();
        isMultiDay = in.readByte() == 1;
        myTeam = in.readByte() == 1;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getCategoryTime() {
        return categoryTime;
    }

    public boolean isMultiTime() { return isMultiTime; }

    public int getTimeId() {
        return timeId;
    }

    public boolean isMultiDay() {
        return isMultiDay;
    }

    public boolean isMyTeam() {
        return myTeam;
    }

    /* Setters */

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setCategoryTime(String categoryTime) {
        this.categoryTime = categoryTime;
    }

    public void setMultiTime(boolean multiTime) { isMultiTime = multiTime; }

    public void setTimeId(int timeId) {
        this.timeId = timeId;
    }

    public void setMultiDay(boolean multiDay) {
        isMultiDay = multiDay;
    }

    public void setMyTeam(boolean myTeam) { this.myTeam = myTeam; }

    @Override
    public String toString() {
        return "PlanPeopleCategoryPositionsParameters{" +
                "categoryId=" + categoryId +
                ", categoryName='" + categoryName + '\'' +
                ", categoryTime='" + categoryTime + '\'' +
                ", isMultiTime=" + isMultiTime +
                ", timeId=" + timeId +
                ", isMultiDay=" + isMultiDay +
                ", myTeam=" + myTeam +
                '}';
    }

    /* Parcelable */

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // For example, categoryId set to SHOW_ALL_TEAMS_CATEGORY_ID with all flags false goes out
        // as the int -1, the two strings, byte 0, the timeId int, then byte 0 and byte 0.
        dest.writeInt(categoryId);
        dest.writeString(categoryName);
        dest.writeString(categoryTime);
        dest.writeByte((byte) (isMultiTime ? 1 : 0));
        dest.writeInt(timeId);
        dest.writeByte((byte) (isMultiDay ? 1 : 0));
        dest.writeByte((byte) (myTeam ? 1 : 0));
    }

    /**
     * Must stay public, static and named CREATOR, since Android finds it by that name when
     * unparceling.
     */
    public static final Creator<PlanPeopleCategoryPositionsParameters> CREATOR = new Creator<PlanPeopleCategoryPositionsParameters>() {
        @Override
        public PlanPeopleCategoryPositionsParameters createFromParcel(Parcel in) {
            return new PlanPeopleCategoryPositionsParameters(in);
        }

        @Override
        public PlanPeopleCategoryPositionsParameters[] newArray(int size) {
            return new PlanPeopleCategoryPositionsParameters[size];
        }
    };

}
