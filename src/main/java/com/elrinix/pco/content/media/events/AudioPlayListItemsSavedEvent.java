/*
 * Empty marker event posted once a playlist's items have been saved.
 */
package com.elrinix.pco.content.media.events;

public class AudioPlayListItemsSavedEvent {

    @Override
    public String toString() {
        return "AudioPlayListItemsSavedEvent []";
    }

}
