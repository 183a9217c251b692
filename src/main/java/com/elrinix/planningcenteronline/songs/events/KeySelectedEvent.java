package com.elrinix.planningcenteronline.songs.events;

import com.elrinix.pco.models.songs.Key;

/**
 * Event from picking a key in a KeySelectionPopup without a listener. capo tells which popup sent
 * it (true: the capo/alternate keys popup, which toggles keys; false: the start key popup);
 * position is the key's index in the list the popup was shown with.
 */
public class KeySelectedEvent {

    public final boolean capo;
    public final int position;
    public final Key key;

    public KeySelectedEvent(boolean capo, int position, Key key) {
        this.capo = capo;
        this.position = position;
        this.key = key;
    }

    @Override
    public String toString() {
        return "KeySelectedEvent [" +
                "capo=" + capo +
                ", position=" + position +
                ", key=" + key +
                ']';
    }
}
