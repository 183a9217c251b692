package com.elrinix.planningcenteronline.songs.filtering.events;

/**
 * A free-text songs filter row was tapped. type says which property (0 arrangement name,
 * 1 author, 2 key name, 3 lyrics, 4 themes); name is the title for the entry dialog.
 */
public class SongsFilterSinglePropertySelectedEvent {
    public final int type;
    public final String name;

    public SongsFilterSinglePropertySelectedEvent(int type, String name) {
        this.type = type;
        this.name = name;
    }

    @Override
    public String toString() {
        return "SongsFilterSinglePropertySelectedEvent{" +
                "type=" + type +
                ", name='" + name + '\'' +
                '}';
    }
}
