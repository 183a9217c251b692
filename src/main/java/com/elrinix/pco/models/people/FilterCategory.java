/*
 * Holds one filter category's id, name, an any-position flag and a list of chosen positions, and
 * moves them between Android components as a Parcel. The private Parcel constructor reads the
 * fields in the same order that writeToParcel writes them, so the two must change together.
 * isEmpty treats the category as unused only when the any flag is off and no position is chosen.
 */
package com.elrinix.pco.models.people;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class FilterCategory implements Parcelable {

    public static final Creator<FilterCategory> CREATOR = new Creator<FilterCategory>() {
        @Override
        public FilterCategory createFromParcel(Parcel in) {
            return new FilterCategory(in);
        }

        @Override
        public FilterCategory[] newArray(int size) {
            return new FilterCategory[size];
        }
    };

    private int id;
    private String name;
    private boolean positionSelectedAny;
    /**
     * Starts as an empty list so the Parcel constructor has a list for readTypedList to fill. The
     * setter can still replace it with null, and findFilterPositionById and isEmpty both accept
     * null.
     */
    private List<FilterPosition> selectedPositions = new ArrayList<>();

    public FilterCategory() {
    }

    private FilterCategory(Parcel in) {
        this();
        id = in.readInt();
        name = in.readString();
        // A boolean travels as one byte, 1 for true and 0 for false, to match writeToParcel.
        positionSelectedAny = in.readByte() == 1;
        in.readTypedList(selectedPositions, FilterPosition.CREATOR);
    }

    /**
     * Scans the list in order and returns the first position whose id matches. Returns null when
     * the list is null or nothing matches.
     */
    public FilterPosition findFilterPositionById(int positionId) {
        if (selectedPositions != null) {
            for (FilterPosition filterPosition : selectedPositions) {
                if (filterPosition.getId() == positionId) {
                    return filterPosition;
                }
            }
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<FilterPosition> getSelectedPositions() {
        return selectedPositions;
    }

    public boolean isEmpty() {
        // Example: with the flag false and an empty list, the result is true. With the flag true
        // and an empty list, the result is false, because choosing any position counts as a
        // choice.
        return !positionSelectedAny && (selectedPositions == null || selectedPositions.size() == 0);
    }

    public boolean isPositionSelectedAny() {
        return positionSelectedAny;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPositionSelectedAny(boolean positionSelectedAny) {
        this.positionSelectedAny = positionSelectedAny;
    }

    public void setSelectedPositions(List<FilterPosition> selectedPositions) {
        this.selectedPositions = selectedPositions;
    }

    @Override
    public String toString() {
        return "FilterCategory " +
                "[id=" + id +
                ", name=" + name +
                ", positionSelectedAny=" + positionSelectedAny +
                ", selectedPositions=" + selectedPositions + "]";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeByte(positionSelectedAny ? (byte) 1 : (byte) 0);
        dest.writeTypedList(selectedPositions);
    }
}
