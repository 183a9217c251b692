/*
 * Represents one sign-up sheet entry: a position on a plan with its category, display times and
 * sort keys, and a list of SignupSheetMetadata, plus per-instance state for conflicts, selection
 * and header rows. Its id is a string, so setId(String) stores it both here and in BaseModel, and
 * isIdAString reports that. setParent records only the parent's id. writeToParcel and the Parcel
 * constructor carry the persistent fields and the metadata list in one fixed order, while the
 * transient fields are not parceled and come back null or false.
 */
package com.elrinix.pco.models.plans;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;

import java.util.ArrayList;
import java.util.List;

public class SignupSheet extends BaseModel implements Parcelable {

    /**
     * Initialized to an empty list so the Parcel constructor can read into it, and so the getter
     * never returns null unless a caller sets null.
     */
    private List<SignupSheetMetadata> signupSheetMetadataList = new ArrayList<>();

    private String id;

    private String type;

    private String displayTimes;

    private String groupKey;

    private String positionName;

    private String sortDate;

    private int sortIndex;

    private String categoryName;

    private String title;

    private int planId;

    private int categoryPositionId;

    private int categoryId;

    private int parentId;

    /**
     * These three fields are transient and are left out of the parcel, so they hold state only for
     * this object; a parceled copy starts with null conflicts and both flags false.
     */
    private transient List<String> uniqueConflicts;

    private transient boolean selected;

    private transient boolean header;

    public int getCategoryId() { return categoryId; }

    public String getCategoryName() {
        return categoryName;
    }

    public int getCategoryPositionId() {
        return categoryPositionId;
    }

    public String getDisplayTimes() {
        return displayTimes;
    }

    public String getGroupKey() {
        return groupKey;
    }

    public String getId() {
        return id;
    }

    public int getPlanId() {
        return planId;
    }

    public String getPositionName() {
        return positionName;
    }

    public List<SignupSheetMetadata> getSignupSheetMetadataList() {
        return signupSheetMetadataList;
    }

    public String getSortDate() {
        return sortDate;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public List<String> getUniqueConflicts() {
        return uniqueConflicts;
    }

    public boolean isHeader() {
        return header;
    }

    @Override
    public boolean isIdAString() {
        return true;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setCategoryId(int categoryId) { this.categoryId = categoryId; }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setCategoryPositionId(int categoryPositionId) {
        this.categoryPositionId = categoryPositionId;
    }

    public void setDisplayTimes(String displayTimes) {
        this.displayTimes = displayTimes;
    }

    public void setGroupKey(String groupKey) {
        this.groupKey = groupKey;
    }

    public void setHeader(boolean header) {
        this.header = header;
    }

    @Override
    public void setId(String id) {
        super.setId(id);
        this.id = id;
    }

    @Override
    public void setParent(Parent parent) {
        parentId = parent.getId();
    }

    public void setPlanId(int planId) {
        this.planId = planId;
    }

    public void setPositionName(String positionName) {
        this.positionName = positionName;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Replaces the list reference rather than copying into it, so the caller's list is what gets
     * returned and parceled afterwards.
     */
    public void setSignupSheetMetadataList(List<SignupSheetMetadata> signupSheetMetadataList) {
        this.signupSheetMetadataList = signupSheetMetadataList;
    }

    public void setSortDate(String sortDate) {
        this.sortDate = sortDate;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUniqueConflicts(List<String> uniqueConflicts) {
        this.uniqueConflicts = uniqueConflicts;
    }

    @Override
    public String toString() {
        return "SignupSheet{" +
                "id='" + id + '\'' +
                ", type='" + type + '\'' +
                ", displayTimes='" + displayTimes + '\'' +
                ", groupKey='" + groupKey + '\'' +
                ", positionName='" + positionName + '\'' +
                ", sortDate='" + sortDate + '\'' +
                ", sortIndex=" + sortIndex +
                ", categoryName='" + categoryName + '\'' +
                ", title='" + title + '\'' +
                ", planId=" + planId +
                ", categoryPositionId=" + categoryPositionId +
                ", categoryId=" + categoryId +
                ", parentId=" + parentId +
                ", signupSheetMetadataList=" + signupSheetMetadataList +
                ", uniqueConflicts=" + uniqueConflicts +
                ", selected=" + selected +
                ", header=" + header +
                '}';
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(type);
        dest.writeString(displayTimes);
        dest.writeString(groupKey);
        dest.writeString(positionName);
        dest.writeString(sortDate);
        dest.writeInt(sortIndex);
        dest.writeString(categoryName);
        dest.writeString(title);
        dest.writeInt(planId);
        dest.writeInt(categoryPositionId);
        dest.writeInt(categoryId);
        dest.writeInt(parentId);
        dest.writeTypedList(signupSheetMetadataList);
    }

    public SignupSheet() { /* no op */ }

    private SignupSheet(Parcel in) {
        this();
        setId(in.readString());
        type = in.readString();
        displayTimes = in.readString();
        groupKey = in.readString();
        positionName = in.readString();
        sortDate = in.readString();
        sortIndex = in.readInt();
        categoryName = in.readString();
        title = in.readString();
        planId = in.readInt();
        categoryPositionId = in.readInt();
        categoryId = in.readInt();
        parentId = in.readInt();
        // Fills the list created by the field initializer, which already exists here because
        // initializers run before the constructor body; SignupSheetMetadata.CREATOR rebuilds each
        // element.
        in.readTypedList(signupSheetMetadataList, SignupSheetMetadata.CREATOR);
    }

    public static final Parcelable.Creator<SignupSheet> CREATOR = new Parcelable.Creator<SignupSheet>() {
        public SignupSheet createFromParcel(Parcel in) {
            return new SignupSheet(in);
        }

        public SignupSheet[] newArray(int size) {
            return new SignupSheet[size];
        }
    };

    /**
     * Type name string for this model, equal to the class's simple name.
     */
    public static final String TYPE = "SignupSheet";
}
