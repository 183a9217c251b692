/*
 * Reads rehearsal mix connection records, taking only the connected flag as a boolean and skipping
 * every other attribute so the stream stays positioned correctly.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.google.gson.stream.JsonReader;

import com.elrinix.pco.models.songs.RehearsalMixConnected;
import com.elrinix.pco.models.songs.RehearsalMixConnectedItems;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import java.io.IOException;

public class RehearsalMixConnectedApiStreamParser extends BaseApiStreamParser<RehearsalMixConnected, RehearsalMixConnectedItems> {

    public RehearsalMixConnectedApiStreamParser() {
        super(
                RehearsalMixConnected.class,
                RehearsalMixConnectedItems.class);
    }

    @Override
    protected void parseAttribute(String lastName, JsonReader reader, RehearsalMixConnected modelObject) throws IOException {
        if (lastName.equals("connected")) {
            modelObject.setConnected(BaseStreamParser.readBoolean(reader));
        } else {
            BaseStreamParser.skipValue(reader, lastName);
        }
    }
}
