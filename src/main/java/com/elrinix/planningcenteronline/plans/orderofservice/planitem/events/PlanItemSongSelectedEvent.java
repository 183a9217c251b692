package com.elrinix.planningcenteronline.plans.orderofservice.planitem.events;

/**
 * The song linked to a plan item was tapped; the host opens the song.
 */
public class PlanItemSongSelectedEvent {

    public final int songId;
    public final String songTitle;

    public PlanItemSongSelectedEvent(int songId, String songTitle) {
        this.songId = songId;
        this.songTitle = songTitle;
    }
}
