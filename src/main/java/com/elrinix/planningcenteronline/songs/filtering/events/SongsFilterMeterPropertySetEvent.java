/*
 * Immutable event carrying a meter string set at construction; toString wraps it in single quotes,
 * so a null meter prints as 'null'.
 */
package com.elrinix.planningcenteronline.songs.filtering.events;

public class SongsFilterMeterPropertySetEvent {

    public final String meter;

    public SongsFilterMeterPropertySetEvent(String meter) {
        this.meter = meter;
    }

    @Override
    public String toString() {
        return "SongsFilterMeterPropertySetEvent{" +
                "meter='" + meter + '\'' +
                '}';
    }
}
