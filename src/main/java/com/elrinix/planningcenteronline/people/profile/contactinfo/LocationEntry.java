/*
 * A mutable pair of a location string and a selected flag, with no validation; location stays null
 * until set.
 */
package com.elrinix.planningcenteronline.people.profile.contactinfo;

public class LocationEntry {

    private String location;
    private boolean isLocationSelected;

    public String getLocation() {
        return location;
    }

    public boolean isLocationSelected() {
        return isLocationSelected;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setLocationSelected(boolean isLocationSelected) {
        this.isLocationSelected = isLocationSelected;
    }

    /**
     * Both fields are printed as they are, so an unset location appears as "null".
     */
    @Override
    public String toString() {
        return "LocationEntry ["
                + "location="
                + location
                + ", "
                + "isLocationSelected="
                + isLocationSelected
                + "]";
    }
}
