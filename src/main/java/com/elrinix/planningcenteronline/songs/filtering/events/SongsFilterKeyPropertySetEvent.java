package com.elrinix.planningcenteronline.songs.filtering.events;

/**
 * A start or end key picked in the songs filter. type 0 is the start key, 1 the end key; key is
 * the name with its modifier ("C Major", "A Minor"), or null to clear that key.
 */
public class SongsFilterKeyPropertySetEvent {
    public final int type;
    public final String key;

    public SongsFilterKeyPropertySetEvent(int type, String key) {
        this.type = type;
        this.key = key;
    }

    @Override
    public String toString() {
        return "SongsFilterKeyPropertySetEvent{" +
                "type=" + type +
                ", key='" + key + '\'' +
                '}';
    }
}
