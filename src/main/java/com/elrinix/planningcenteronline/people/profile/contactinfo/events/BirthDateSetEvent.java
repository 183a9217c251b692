/*
 * Immutable event holding a birth date as a string; toString prints the date in single quotes
 * inside the class name's braces.
 */
package com.elrinix.planningcenteronline.people.profile.contactinfo.events;

public class BirthDateSetEvent {

    public final String date;

    public BirthDateSetEvent(String date) {
        this.date = date;
    }

    @Override
    public String toString() {
        return "BirthDateSetEvent{"
                +     "date='" + date + "'"
                + '}';
    }

}
