/*
 * Filters on one custom field in one of three modes: match any property, match none, or match the
 * listed properties. selectPropertyAny and selectPropertyNone switch mode and empty the list. The
 * plain setters change a single flag or replace the list without touching the rest. The state can
 * travel through an Android Parcel, written and read in one fixed order.
 */
package com.elrinix.pco.models.filters;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class FilterCustomField implements Parcelable {

    private int id;
    private String name;
    /**
     * The select methods keep at most one of these two flags true; the plain setters can set both
     * true at once.
     */
    private boolean propertySelectedAny;
    private boolean propertySelectedNone;
    /**
     * Starts as an empty list; setSelectedCustomProperties replaces it, possibly with null, which
     * the lookup and isEmpty both tolerate.
     */
    private List<FilterCustomProperty> selectedCustomProperties = new ArrayList<>();

    public FilterCustomField() {

    }

    /**
     * Linear search of the selected list. It returns the first entry whose id matches, or null
     * when none matches or the list is null.
     */
    public FilterCustomProperty findFilterCustomPropertyById(int customPropertyId) {
        if(selectedCustomProperties != null) {
            for(FilterCustomProperty prop : selectedCustomProperties) {
                if(prop.getId() == customPropertyId) {
                    return prop;
                }
            }
        }
        return null;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<FilterCustomProperty> getSelectedCustomProperties() {
        return selectedCustomProperties;
    }
    /**
     * Empty means no constraint is set. A set flag makes it non-empty even with no listed
     * properties. Otherwise a null or zero-size list counts as empty. For example,
     * selectPropertyAny leaves the list cleared, yet isEmpty returns false.
     */
    public boolean isEmpty() {
        if(propertySelectedAny || propertySelectedNone) {
            return false;
        }
        return selectedCustomProperties == null || selectedCustomProperties.size() == 0;
    }

    public boolean isPropertySelectedAny() {
        return propertySelectedAny;
    }

    public boolean isPropertySelectedNone() {
        return propertySelectedNone;
    }

    /**
     * Setting one mode clears the other flag and drops all listed properties, so exactly one rule
     * applies afterwards.
     */
    public void selectPropertyAny() {
        propertySelectedAny = true;
        propertySelectedNone = false;
        selectedCustomProperties.clear();
    }

    public void selectPropertyNone() {
        propertySelectedNone = true;
        propertySelectedAny = false;
        selectedCustomProperties.clear();
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPropertySelectedAny(boolean propertySelectedAny) {
        this.propertySelectedAny = propertySelectedAny;
    }

    public void setPropertySelectedNone(boolean propertySelectedNone) {
        this.propertySelectedNone = propertySelectedNone;
    }

    public void setSelectedCustomProperties(List<FilterCustomProperty> selectedCustomProperties) {
        this.selectedCustomProperties = selectedCustomProperties;
    }

    @Override
    public String toString() {
        return "FilterCustomField [id=" + id + ", name=" + name
                + ", propertySelectedAny=" + propertySelectedAny
                + ", properySelectedNone=" + propertySelectedNone
                + ", selectedCustomProperties=" + selectedCustomProperties + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(id);
        parcel.writeString(name);
        // Each boolean goes out as one byte, 1 for true and 0 for false; the Parcel constructor
        // treats only 1 as true.
        parcel.writeByte((byte)(propertySelectedAny ? 1 : 0));
        parcel.writeByte((byte)(propertySelectedNone ? 1 : 0));
        // The list goes last, after the scalar fields, matching the read order below.
        parcel.writeTypedList(selectedCustomProperties);
    }

    public static final Parcelable.Creator<FilterCustomField> CREATOR = new Parcelable.Creator<FilterCustomField>() {

        @Override
        public FilterCustomField createFromParcel(Parcel parcel) {
            return new FilterCustomField(parcel);
        }

        @Override
        public FilterCustomField[] newArray(int size) {
            return new FilterCustomField[size];
        }
    };

    /**
     * Reads fields in writeToParcel order. this() runs the field initializers first, so
     * readTypedList appends the parceled items into a fresh empty list rather than a null one.
     */
    private FilterCustomField(Parcel parcel) {
        this();
        id = parcel.readInt();
        name = parcel.readString();
        propertySelectedAny = parcel.readByte() == (byte)1;
        propertySelectedNone = parcel.readByte() == (byte)1;
        parcel.readTypedList(selectedCustomProperties, FilterCustomProperty.CREATOR);
    }
}
