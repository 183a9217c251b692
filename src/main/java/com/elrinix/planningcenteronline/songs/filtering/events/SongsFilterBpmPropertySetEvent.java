package com.elrinix.planningcenteronline.songs.filtering.events;

/**
 * The BPM range entered in the songs filter, as raw text (either may be empty).
 */
public class SongsFilterBpmPropertySetEvent {
    public final String bpmMin;
    public final String bpmMax;

    public SongsFilterBpmPropertySetEvent(String bpmMin, String bpmMax) {
        this.bpmMin = bpmMin;
        this.bpmMax = bpmMax;
    }

    @Override
    public String toString() {
        return "SongsFilterBpmPropertySetEvent{" +
                "bpmMin='" + bpmMin + '\'' +
                ", bpmMax='" + bpmMax + '\'' +
                '}';
    }
}
