/*
 * Converts songs between the model and JSON API form in both directions. parseAttribute fills a
 * Song from streamed attribute fields, and addAttributes writes its fields into an existing
 * "attributes" object of an outgoing document. The read side accepts more fields than the write
 * side sends: created_at, updated_at and the last-scheduled values are read but never written.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.google.gson.JsonObject;

import com.elrinix.pco.models.songs.Song;
import com.elrinix.pco.models.songs.Songs;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

/**
 * SongApi JSON Stream Parser
 */
public class SongApiStreamParser extends BaseApiStreamParser<Song, Songs> {
    public SongApiStreamParser() {
        super(Song.class, Songs.class);
    }

    @Override
    protected void addAttributes(JsonObject writer, Song obj) {
        // The caller must already have put an "attributes" object into writer; otherwise
        // getAsJsonObject returns null and the next line throws a NullPointerException.
        JsonObject attributesNode = writer.getAsJsonObject("attributes");
        // Title and hidden are written unconditionally, so a null title is sent as a JSON null,
        // while the other strings are left out when null.
        attributesNode.addProperty("title", obj.getTitle());
        if (obj.getAdmin() != null) {
            attributesNode.addProperty("admin", obj.getAdmin());
        }
        if (obj.getAuthor() != null) {
            attributesNode.addProperty("author", obj.getAuthor());
        }
        if (obj.getCopyright() != null) {
            attributesNode.addProperty("copyright", obj.getCopyright());
        }
        // A CCLI number of zero or below counts as unset and is omitted; for example, 0 is not
        // sent but 12345 is.
        if (obj.getCcliId() > 0) {
            attributesNode.addProperty("ccli_number", obj.getCcliId());
        }
        attributesNode.addProperty("hidden", obj.isHidden());
        if (obj.getThemes() != null) {
            attributesNode.addProperty("themes", obj.getThemes());
        }
    }

    @Override
    protected void parseAttribute(String field, JsonReader reader, Song obj) throws IOException {
        if (field.equals("themes")) {
            obj.setThemes(BaseStreamParser.readString(reader));
        } else if (field.equals("author")) {
            obj.setAuthor(BaseStreamParser.readString(reader));
        } else if (field.equals("created_at")) {
            obj.setCreatedAt(BaseStreamParser.readString(reader));
        } else if (field.equals("title")) {
            obj.setTitle(BaseStreamParser.readString(reader));
        } else if (field.equals("admin")) {
            obj.setAdmin(BaseStreamParser.readString(reader));
        } else if (field.equals("updated_at")) {
            obj.setUpdatedAt(BaseStreamParser.readString(reader));
        } else if (field.equals("hidden")) {
            obj.setHidden(BaseStreamParser.readBoolean(reader));
        } else if (field.equals("copyright")) {
            obj.setCopyright(BaseStreamParser.readString(reader));
        } else if (field.equals("ccli_number")) {
            // ccli_number is read as an int, the same form checked by the positive test on the
            // write side.
            obj.setCcliId(BaseStreamParser.readInt(reader));
        } else if (field.equals("last_scheduled_at")) {
            obj.setLastScheduledAt(BaseStreamParser.readString(reader));
        } else if (field.equals("last_scheduled_short_dates")) {
            obj.setLastScheduledShortDates(BaseStreamParser.readString(reader));
        } else {
            BaseStreamParser.skipValue(reader, field);
        }
    }
}
