/*
 * Models one member of a household: a person id, names, a photo link and two schedule permission
 * strings, plus local flags for filter inclusion and selection. It parcels all of these for
 * Android. The static helpers scan a member list by person id to find a photo link, to test
 * whether a person counts in the filter, and to test whether the given person is the only counted
 * member. A member counts only when includedInFilter is set and its managee permission is
 * "implicit" or "granted". The Parcel constructor reads fields in exactly the order that
 * writeToParcel writes them.
 */
package com.elrinix.pco.models.people;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;

import java.util.List;

public class HouseholdMember extends BaseModel implements Parcelable {

    /**
     * These values are compared against scheduleManageePermission. Only the granted and implicit
     * values make isScheduleManageePermissionAllowed return true.
     */
    public static final String SCHEDULE_PERMISSION_GRANTED = "granted";
    public static final String SCHEDULE_PERMISSION_REQUESTED = "requested";
    public static final String SCHEDULE_PERMISSION_IMPLICT = "implicit";
    public static final String SCHEDULE_PERMISSION_DENIED = "denied";
    public static final String SCHEDULE_PERMISSION_UNATTAINABLE = "unattainable";


    public static final Creator<HouseholdMember> CREATOR = new Creator<HouseholdMember>() {
        @Override
        public HouseholdMember createFromParcel(Parcel in) {
            return new HouseholdMember(in);
        }

        @Override
        public HouseholdMember[] newArray(int size) {
            return new HouseholdMember[size];
        }
    };

    private String id;
    private String type;
    private int personId;
    private boolean child;
    private String fullName;
    private String firstName;
    private String lastName;
    private String photoThumbnailUrl;
    private String scheduleManageePermission;
    private String scheduleManagerPermission;

    private boolean includedInFilter;
    /**
     * Marked transient, which keeps it out of Java serialization. writeToParcel still writes it,
     * and the Parcel constructor restores it.
     */
    transient private boolean selected;


    /**
     * Builds a member for the given user id that the filter helpers already count, because it is
     * included and has a granted managee permission. Every other field keeps its default.
     */
    public static HouseholdMember createCurrentUserHouseholdMember(int userId) {
        HouseholdMember currentUserHouseholdMember = new HouseholdMember();
        currentUserHouseholdMember.setPersonId(userId);
        currentUserHouseholdMember.setIncludedInFilter(true);
        currentUserHouseholdMember.setScheduleManageePermission(SCHEDULE_PERMISSION_GRANTED);
        return currentUserHouseholdMember;
    }

    /**
     * Returns the photo link of the first member whose person id matches, or null if none does.
     * The list must not be null.
     */
    public static String findHouseholdMemberPhotoThumbnailUrl(int personId, List<HouseholdMember> householdMembers) {
        for (HouseholdMember householdMember : householdMembers) {
            if (householdMember.getPersonId() == personId) {
                return householdMember.getPhotoThumbnailUrl();
            }
        }
        return null;
    }

    /**
     * Returns true only when some member with this person id is included in the filter and also
     * has an allowed managee permission. A matching member whose permission is denied or requested
     * does not count.
     */
    public static boolean isHouseholdMemberIncludedInFilter(int personId, List<HouseholdMember> householdMembers) {
        for (HouseholdMember householdMember : householdMembers) {
            if ((householdMember.getPersonId() == personId) && householdMember.isIncludedInFilter() &&
                    householdMember.isScheduleManageePermissionAllowed()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts every member that is included and has an allowed permission, and checks that the
     * given person is among them. Example: A is included and granted, B is included but denied,
     * and personId is A. The count is 1 and A is found, so the result is true. If B were also
     * granted, the count would be 2 and the result false. Two counted entries with the same person
     * id also give false.
     */
    public static boolean isUserOnlyActiveHouseholdMember(int personId, List<HouseholdMember> householdMembers) {
        int numIncludedInFilter = 0;
        boolean userIncluded = false;
        for (HouseholdMember householdMember : householdMembers) {
            if (householdMember.isIncludedInFilter() && householdMember.isScheduleManageePermissionAllowed()) {
                numIncludedInFilter++;
                if (householdMember.getPersonId() == personId) {
                    userIncluded = true;
                }
            }
        }
        return numIncludedInFilter == 1 && userIncluded;
    }


    public HouseholdMember() {
    }

    private HouseholdMember(Parcel in) {
        this();
        // Goes through setId so that the base class receives the id as well as this field.
        setId(in.readString());
        type = in.readString();
        personId = in.readInt();
        child = in.readByte() == 1;
        fullName = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        photoThumbnailUrl = in.readString();
        scheduleManageePermission = in.readString();
        scheduleManagerPermission = in.readString();
        includedInFilter = in.readByte() == 1;
        selected = in.readByte() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public int getPersonId() {
        return personId;
    }

    public boolean isChild() {
        return child;
    }

    public String getFullName() {
        return fullName;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    /**
     * Joins the trimmed first and last names with one space and skips any part that is missing or
     * blank. Example: first " Ann " and last "Lee" give "Ann Lee". First null and last "Lee" give
     * "Lee". First "  " trims to nothing, so no space is added before "Lee".
     */
    public String getFullNameFromParts() {
        StringBuilder fullNameBuilder = new StringBuilder();
        String firstName = getFirstName();
        if (!TextUtils.isEmpty(firstName)) {
            fullNameBuilder.append(firstName.trim());
        }
        String lastName = getLastName();
        if (!TextUtils.isEmpty(lastName) && lastName.trim().length() > 0) {
            if (fullNameBuilder.length() > 0) {
                fullNameBuilder.append(" ");
            }
            fullNameBuilder.append(lastName.trim());
        }
        return fullNameBuilder.toString();
    }

    public String getPhotoThumbnailUrl() {
        return photoThumbnailUrl;
    }

    public String getScheduleManageePermission() {
        return scheduleManageePermission;
    }

    public String getScheduleManagerPermission() {
        return scheduleManagerPermission;
    }

    /**
     * Calling equals on the constant means a null permission returns false instead of throwing.
     */
    public boolean isScheduleManageePermissionAllowed() {
        return SCHEDULE_PERMISSION_IMPLICT.equals(scheduleManageePermission) ||
                SCHEDULE_PERMISSION_GRANTED.equals(scheduleManageePermission);
    }

    public boolean isIncludedInFilter() {
        return includedInFilter;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isIdAString() {
        return true;
    }

    public void setChild(boolean child) {
        this.child = child;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    /**
     * Keeps this class's id and the base class id in step, so the Parcel constructor and callers
     * set ids through here.
     */
    public void setId(String id) {
        super.setId(id);
        this.id = id;
    }

    public void setIncludedInFilter(boolean includedInFilter) {
        this.includedInFilter = includedInFilter;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setPersonId(int personId) {
        this.personId = personId;
    }

    public void setPhotoThumbnailUrl(String photoThumbnailUrl) {
        this.photoThumbnailUrl = photoThumbnailUrl;
    }

    public void setScheduleManageePermission(String scheduleManageePermission) {
        this.scheduleManageePermission = scheduleManageePermission;
    }

    public void setScheduleManagerPermission(String scheduleManagerPermission) {
        this.scheduleManagerPermission = scheduleManagerPermission;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Ignores the parent; this class stores nothing taken from it.
     */
    @SuppressWarnings("NullableProblems")
    public void setParent(Parent parent) {
    }

    @Override
    public String toString() {
        return "HouseholdMember{" +
                "id='" + id + '\'' +
                ", type='" + type + '\'' +
                ", personId=" + personId +
                ", child=" + child +
                ", fullName='" + fullName + '\'' +
                ", firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", photoThumbnailUrl='" + photoThumbnailUrl + '\'' +
                ", scheduleManageePermission='" + scheduleManageePermission + '\'' +
                ", scheduleManagerPermission='" + scheduleManagerPermission + '\'' +
                ", includedInFilter=" + includedInFilter +
                ", selected=" + selected +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must mirror the Parcel constructor field by field. Otherwise every
        // later field is read into the wrong member.
        dest.writeString(id);
        dest.writeString(type);
        dest.writeInt(personId);
        dest.writeByte(child ? (byte) 1 : (byte) 0);
        dest.writeString(fullName);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(photoThumbnailUrl);
        dest.writeString(scheduleManageePermission);
        dest.writeString(scheduleManagerPermission);
        dest.writeByte(includedInFilter ? (byte) 1 : (byte) 0);
        dest.writeByte(selected ? (byte) 1 : (byte) 0);
    }
}
