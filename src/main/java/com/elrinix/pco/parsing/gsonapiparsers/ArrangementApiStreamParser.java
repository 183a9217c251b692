/*
 * Converts arrangements between JSON and the Arrangement model. The constructor registers the song
 * parser for the "song" relationship, and linkRelated then copies the related song's id onto the
 * arrangement. parseAttribute flattens the sequence array into one ", "-joined string.
 * addAttributes splits that string back into an array, or embeds the full rehearsal-mix sequence
 * as raw JSON when one is set. Optional numbers are written only when not negative, and optional
 * strings only when not null.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import android.text.TextUtils;

import com.elrinix.pco.models.JsonApiDotOrgAware;
import com.elrinix.pco.models.songs.Arrangement;
import com.elrinix.pco.models.songs.Arrangements;
import com.elrinix.pco.models.songs.Song;
import com.elrinix.pco.models.songs.Songs;

import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.util.List;

public class ArrangementApiStreamParser extends BaseApiStreamParser<Arrangement, Arrangements> {

    public ArrangementApiStreamParser(ApiParser<Song, Songs> songParser) {
        super(Arrangement.class, Arrangements.class);
        registerParser("Song", "song", false, songParser);
    }

    @Override
    protected void addAttributes(JsonObject data, Arrangement arrangement) {
        JsonObject attributes = data.getAsJsonObject("attributes");
        attributes.addProperty("name", arrangement.getName());
        // A negative bpm or length counts as unset and is left out, but 0 is still sent; readFloat
        // and readInt turn a JSON null into 0, so a null read in comes back out as 0.
        if (arrangement.getBpm() >= 0.0f) {
            attributes.addProperty("bpm", arrangement.getBpm());
        }
        if (arrangement.getLength() >= 0) {
            attributes.addProperty("length", arrangement.getLength());
        }
        // Meter and notes are always written, as JSON null when unset.
        attributes.addProperty("meter", arrangement.getMeter());
        attributes.addProperty("notes", arrangement.getNotes());
        if (arrangement.getChordChart() != null) {
            attributes.addProperty("chord_chart", arrangement.getChordChart());
        }
        if (arrangement.getChordChartFont() != null) {
            attributes.addProperty("chord_chart_font", arrangement.getChordChartFont());
        }
        if (arrangement.getChordChartKey() != null) {
            attributes.addProperty("chord_chart_key", arrangement.getChordChartKey());
        }
        if (arrangement.getChordChartColumns() >= 0) {
            attributes.addProperty("chord_chart_columns", arrangement.getChordChartColumns());
        }
        if (arrangement.getChordChartFontSize() >= 0) {
            attributes.addProperty("chord_chart_font_size", arrangement.getChordChartFontSize());
        }
        if (arrangement.getIsrc() != null) {
            attributes.addProperty("isrc", arrangement.getIsrc());
        }
        attributes.addProperty("import_rehearsal_mix", arrangement.isImportRehearsalMix());
        attributes.addProperty("import_rehearsal_pack", arrangement.isImportRehearsalPack());
        // Rehearsal-mix id and thumbnail are written unconditionally, unlike the optional
        // chord-chart fields above.
        attributes.addProperty("rehearsal_mix_id", arrangement.getRehearsalMixId());
        attributes.addProperty("rehearsal_mix_thumbnail", arrangement.getRehearsalMixThumbnail());

        // A non-empty full rehearsal-mix sequence wins over the plain sequence and is embedded as
        // parsed JSON; text that is not valid JSON makes parseString throw JsonSyntaxException.
        if (!TextUtils.isEmpty(arrangement.getRehearsalMixSequenceFull())) {
            attributes.add("sequence", JsonParser.parseString(arrangement.getRehearsalMixSequenceFull()));
        } else if (!TextUtils.isEmpty(arrangement.getSequence())) {
            JsonArray array = new JsonArray();
            // Splits on the exact ", " separator that parseAttribute joins with, so "V1, C, V2"
            // becomes ["V1", "C", "V2"].
            String[] parts = arrangement.getSequence().split(", ");
            for (String step : parts) {
                array.add(step);
            }
            // When both sequence sources are empty, no sequence key is written at all.
            attributes.add("sequence", array);
        }
    }

    @Override
    protected void linkRelated(String key, JsonApiDotOrgAware relationship, Arrangement arrangement) {
        // Only the "song" key is handled; the cast relies on the parser registered under that key
        // producing Song items.
        if ("song".equals(key)) {
            arrangement.setSongId(((Song) relationship).getId());
        }
    }

    @Override
    protected  void parseAttribute(String name, JsonReader in, Arrangement arrangement) throws IOException {
        // Keys here are matched ignoring case, unlike the exact matching in several of the other
        // parsers.
        if (name.equalsIgnoreCase("name")) {
            arrangement.setName(readString(in));
        } else if (name.equalsIgnoreCase("bpm")) {
            arrangement.setBpm(readFloat(in));
        } else if (name.equalsIgnoreCase("length")) {
            arrangement.setLength(readInt(in));
        } else if (name.equalsIgnoreCase("sequence")) {
            // A null or non-array sequence gives an empty list and so stores ""; ["V1", "C"] is
            // stored as "V1, C".
            List<String> sequence = readStringList(in);
            StringBuilder sb = new StringBuilder();
            for (String step : sequence) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(step);
            }
            arrangement.setSequence(sb.toString());
        } else if (name.equalsIgnoreCase("meter")) {
            arrangement.setMeter(readString(in));
        } else if (name.equalsIgnoreCase("updated_by_id")) {
            // User ids are read as ints, so a null id becomes 0.
            arrangement.setUpdatedById(readInt(in));
        } else if (name.equalsIgnoreCase("created_by_id")) {
            arrangement.setCreatedById(readInt(in));
        } else if (name.equalsIgnoreCase("updated_at")) {
            arrangement.setUpdatedAt(readString(in));
        } else if (name.equalsIgnoreCase("created_at")) {
            arrangement.setCreatedAt(readString(in));
        } else if (name.equalsIgnoreCase("notes")) {
            arrangement.setNotes(readString(in));
        } else if (name.equalsIgnoreCase("chord_chart")) {
            arrangement.setChordChart(readString(in));
        } else if (name.equalsIgnoreCase("chord_chart_key")) {
            arrangement.setChordChartKey(readString(in));
        } else if (name.equalsIgnoreCase("chord_chart_font")) {
            arrangement.setChordChartFont(readString(in));
        } else if (name.equalsIgnoreCase("chord_chart_columns")) {
            arrangement.setChordChartColumns(readInt(in));
        } else if (name.equalsIgnoreCase("chord_chart_font_size")) {
            arrangement.setChordChartFontSize(readInt(in));
        } else if (name.equalsIgnoreCase("has_chords")) {
            arrangement.setHasChords(readBoolean(in));
        } else if (name.equalsIgnoreCase("has_chord_chart")) {
            arrangement.setHasChordChart(readBoolean(in));
        } else if (name.equalsIgnoreCase("isrc")) {
            arrangement.setIsrc(readString(in));
        } else if (name.equalsIgnoreCase("rehearsal_mix_id")) {
            // The rehearsal-mix id is kept as a string, matching the string property addAttributes
            // writes back.
            arrangement.setRehearsalMixId(readString(in));
        } else if (name.equalsIgnoreCase("rehearsal_mix_thumbnail")) {
            arrangement.setRehearsalMixThumbnail(readString(in));
        } else {
            skipValue(in, name);
        }
    }

}
