/*
 * Immutable holder for one key in a public final field, with a toString that prints that key for
 * debugging.
 */
package com.elrinix.planningcenteronline.songs.arrangements.keys.events;

import com.elrinix.pco.models.songs.Key;

public class DeleteKeyEvent {

    public final Key key;

    public DeleteKeyEvent(Key key) {
        this.key = key;
    }

    @Override
    public String toString() {
        return "DeleteKeyEvent{" +
                "key=" + key +
                '}';
    }
}
