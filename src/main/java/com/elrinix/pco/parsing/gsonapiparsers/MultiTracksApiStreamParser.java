/*
 * Parses MultiTracks status records. Three boolean attributes report whether a feature is
 * connected, and two integer attributes give remaining song counts. Names are matched exactly and
 * all other attributes are skipped.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.songs.MultiTracks;
import com.elrinix.pco.models.songs.MultiTracksItems;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

public class MultiTracksApiStreamParser extends BaseApiStreamParser<MultiTracks, MultiTracksItems> {

    public MultiTracksApiStreamParser() {
        super(MultiTracks.class, MultiTracksItems.class);
    }

    @Override
    protected void parseAttribute(String name, JsonReader jsonReader, MultiTracks multiTracks) throws IOException {
        if (name.equals("chart_pro_connected")) {
            multiTracks.setChartProConnected(BaseStreamParser.readBoolean(jsonReader));
        } else if (name.equals("chart_pro_remaining_songs")) {
            // The remaining-songs counts pair with the connected flags that share their prefix,
            // chart_pro and rehearsal_pack; rehearsal_mix has a flag but no count.
            multiTracks.setChartProRemainingSongs(BaseStreamParser.readInt(jsonReader));
        } else if (name.equals("rehearsal_mix_connected")) {
            multiTracks.setRehearsalMixConnected(BaseStreamParser.readBoolean(jsonReader));
        } else if (name.equals("rehearsal_pack_connected")) {
            multiTracks.setRehearsalPackConnected(BaseStreamParser.readBoolean(jsonReader));
        } else if (name.equals("rehearsal_pack_remaining_songs")) {
            multiTracks.setRehearsalPackRemainingSongs(BaseStreamParser.readInt(jsonReader));
        } else {
            // Skipping unknown names, including differently cased ones, keeps the reader
            // positioned on the next attribute.
            BaseStreamParser.skipValue(jsonReader, name);
        }
    }
}
