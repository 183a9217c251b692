/*
 * Posted by the meter popup with the chosen meter string. Unlike most of these events, its field
 * is not final.
 */
package com.elrinix.planningcenteronline.songs.arrangements.events;

public class MeterSelectedEvent {

    public String meter;

    public MeterSelectedEvent(String meter) {
        this.meter = meter;
    }

    @Override
    public String toString() {
        return "MeterSelectedEvent{" +
                "meter='" + meter + '\'' +
                '}';
    }
}
