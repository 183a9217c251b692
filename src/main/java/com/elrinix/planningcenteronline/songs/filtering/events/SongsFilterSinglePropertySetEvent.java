package com.elrinix.planningcenteronline.songs.filtering.events;

/**
 * A free-text songs filter property was entered or cleared. type is as in
 * SongsFilterSinglePropertySelectedEvent; propertyValue is the new text, or null to clear it.
 */
public class SongsFilterSinglePropertySetEvent {
    public final int type;
    public final String propertyValue;

    public SongsFilterSinglePropertySetEvent(int type, String propertyValue) {
        this.type = type;
        this.propertyValue = propertyValue;
    }

    @Override
    public String toString() {
        return "SongsFilterSinglePropertySetEvent{" +
                "type=" + type +
                ", propertyValue='" + propertyValue + '\'' +
                '}';
    }
}
