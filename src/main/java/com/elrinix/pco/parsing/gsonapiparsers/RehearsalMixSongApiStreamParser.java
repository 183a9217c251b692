/*
 * Reads rehearsal mix song records into a RehearsalMixSong. parseAttribute handles the flat fields
 * directly, hands the mixes attribute to readMixes, which calls readMix for each element, and
 * flattens the sequence list into one comma-separated string. The sequence_full value is kept as
 * raw JSON text.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import com.elrinix.pco.models.songs.RehearsalMixSong;
import com.elrinix.pco.models.songs.RehearsalMixSongMix;
import com.elrinix.pco.models.songs.RehearsalMixSongs;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RehearsalMixSongApiStreamParser extends BaseApiStreamParser<RehearsalMixSong, RehearsalMixSongs> {

    public RehearsalMixSongApiStreamParser() {
        super(
                RehearsalMixSong.class,
                RehearsalMixSongs.class);
    }

    /**
     * Reads one mix object keyed by display-style names; a JSON null is consumed and yields null,
     * which readMixes still adds to its list.
     */
    private RehearsalMixSongMix readMix(JsonReader reader) throws IOException {
        RehearsalMixSongMix rehearsalMixSongMix = null;
        if (reader.peek() != JsonToken.NULL) {
            reader.beginObject();
            rehearsalMixSongMix = new RehearsalMixSongMix();
            while (reader.hasNext()) {
                String lastName = reader.nextName();
                // Only Key ID is matched case-insensitively; the other mix keys must match
                // exactly, and unmatched keys are skipped.
                if (lastName.equalsIgnoreCase("Key ID")) {
                    rehearsalMixSongMix.setKeyId(BaseStreamParser.readInt(reader));
                } else if (lastName.equals("Key")) {
                    rehearsalMixSongMix.setKey(BaseStreamParser.readString(reader));
                } else if (lastName.equals("Original Song")) {
                    rehearsalMixSongMix.setOriginalSong(BaseStreamParser.readString(reader));
                } else if (lastName.equals("Part")) {
                    rehearsalMixSongMix.setPart(BaseStreamParser.readString(reader));
                } else if (lastName.equals("PreviewUp URL")) {
                    rehearsalMixSongMix.setPreviewUpUrl(BaseStreamParser.readString(reader));
                } else if (lastName.equals("Range")) {
                    rehearsalMixSongMix.setRange(BaseStreamParser.readString(reader));
                } else {
                    BaseStreamParser.skipValue(reader, lastName);
                }
            }
            reader.endObject();
        } else {
            reader.skipValue();
        }
        return rehearsalMixSongMix;
    }

    /**
     * Always returns a list, never null: a null or non-array value is consumed and leaves the list
     * empty.
     */
    private List<RehearsalMixSongMix> readMixes(JsonReader reader) throws IOException {
        List<RehearsalMixSongMix> mixes = new ArrayList<>();
        if (reader.peek() != JsonToken.NULL) {
            if (reader.peek() == JsonToken.BEGIN_ARRAY) {
                reader.beginArray();
                while (reader.hasNext()) {
                    mixes.add(readMix(reader));
                }
                reader.endArray();
            } else {
                // Anything other than an array yields no mixes
                reader.skipValue();
            }
        } else {
            reader.skipValue();
        }
        return mixes;
    }

    @Override
    protected void parseAttribute(String lastName, JsonReader reader, RehearsalMixSong modelObject) throws IOException {
        if (lastName.equals("album")) {
            modelObject.setAlbum(BaseStreamParser.readString(reader));
        } else if (lastName.equals("author")) {
            modelObject.setAuthor(BaseStreamParser.readString(reader));
        } else if (lastName.equals("bpm")) {
            // bpm and length are kept as strings, while the CCLI number is read as an integer.
            modelObject.setBpm(BaseStreamParser.readString(reader));
        } else if (lastName.equals("ccli_number")) {
            modelObject.setCcliNumber(BaseStreamParser.readInt(reader));
        } else if (lastName.equals("isrc")) {
            modelObject.setIsrc(BaseStreamParser.readString(reader));
        } else if (lastName.equals("length")) {
            modelObject.setLength(BaseStreamParser.readString(reader));
        } else if (lastName.equals("meter")) {
            modelObject.setMeter(BaseStreamParser.readString(reader));
        } else if (lastName.equals("mixes")) {
            modelObject.setMixes(readMixes(reader));
        } else if (lastName.equals("preview_url")) {
            modelObject.setPreviewUrl(BaseStreamParser.readString(reader));
        } else if (lastName.equals("sequence")) {
            // Joins the section names with ", " and no trailing separator, for example ["V1", "C",
            // "V2"] becomes "V1, C, V2"; an empty list gives an empty string.
            List<String> stringList = BaseStreamParser.readStringList(reader);
            StringBuilder stringBuilder = new StringBuilder();
            for (String sectionDescriptor : stringList) {
                if (stringBuilder.length() > 0) {
                    stringBuilder.append(", ");
                }
                stringBuilder.append(sectionDescriptor);
            }
            modelObject.setSequence(stringBuilder.toString());
        } else if (lastName.equals("sequence_full")) {
            // sequence_full is stored as its raw JSON text rather than being parsed.
            modelObject.setSequenceFull(BaseStreamParser.readJsonAsString(reader));
        } else if (lastName.equals("thumbnail")) {
            modelObject.setThumbnail(BaseStreamParser.readString(reader));
        } else if (lastName.equals("title")) {
            modelObject.setTitle(BaseStreamParser.readString(reader));
        } else {
            BaseStreamParser.skipValue(reader, lastName);
        }
    }
}
