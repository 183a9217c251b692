/*
 * Immutable event carrying the name for a new custom arrangement; toString shows the name in
 * quotes.
 */
package com.elrinix.planningcenteronline.songs.arrangements.events;

public class AddCustomArrangementEvent {

    public final String arrangementName;

    public AddCustomArrangementEvent(String name) {
        this.arrangementName = name;
    }

    @Override
    public String toString() {
        return "AddCustomArrangement{" +
                "arrangementName='" + arrangementName + '\'' +
                '}';
    }
}
