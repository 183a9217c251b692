/*
 * Immutable event holding an anniversary date as a string; toString prints the date in single
 * quotes inside the class name's braces.
 */
package com.elrinix.planningcenteronline.people.profile.contactinfo.events;

public class AnniversarySetEvent {

    public final String date;

    public AnniversarySetEvent(String date) {
        this.date = date;
    }

    @Override
    public String toString() {
        return "AnniversarySetEvent{"
                +     "date='" + date + "'"
                + "}";
    }

}
