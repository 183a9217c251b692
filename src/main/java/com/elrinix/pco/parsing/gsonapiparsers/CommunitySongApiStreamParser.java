/*
 * Parses community song resources into CommunitySong models and registers no relationships. Most
 * attributes are flat strings or booleans, but ccli_keys is a nested array of objects that two
 * private helpers walk. readCcliKeyList opens the array and calls readCcliKey once per element,
 * collecting the results in array order.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.songs.CcliKey;
import com.elrinix.pco.models.songs.CommunitySong;
import com.elrinix.pco.models.songs.CommunitySongs;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CommunitySongApiStreamParser extends BaseApiStreamParser<CommunitySong, CommunitySongs> {
    public CommunitySongApiStreamParser() {
        super(CommunitySong.class, CommunitySongs.class);
    }

    /**
     * Returns null and skips the token when the element is JSON null, so the list can hold null
     * entries. Otherwise it reads the object's name field, matched ignoring case, and passes every
     * other field to skipValue so that endObject finds the reader at the closing brace.
     */
    private CcliKey readCcliKey(JsonReader reader) throws IOException {
        CcliKey nextKey = null;
        if (reader.peek() != JsonToken.NULL) {
            reader.beginObject();
            nextKey = new CcliKey();
            while (reader.hasNext()) {
                String objectName = reader.nextName();
                if (objectName.equalsIgnoreCase("name")) {
                    nextKey.setName(BaseStreamParser.readString(reader));
                } else {
                    BaseStreamParser.skipValue(reader, objectName);
                }
            }
            reader.endObject();
        } else {
            reader.skipValue();
        }
        return nextKey;
    }

    private List<CcliKey> readCcliKeyList(JsonReader reader) throws IOException {
        List<CcliKey> ccliKeyList = new ArrayList<CcliKey>();
        // beginArray requires the value to be an array, so a null ccli_keys makes Gson throw
        // IllegalStateException here. An empty array gives an empty list.
        reader.beginArray();
        while (reader.hasNext()) {
            CcliKey ccliKey = readCcliKey(reader);
            ccliKeyList.add(ccliKey);
        }
        reader.endArray();
        return ccliKeyList;
    }

    @Override
    protected void parseAttribute(String attributeName, JsonReader jsonReader, CommunitySong item) throws IOException {
        if (attributeName.equals("authors")) {
            item.setAuthors(BaseStreamParser.readString(jsonReader));
        } else if (attributeName.equals("ccli_keys")) {
            item.setCcliKeys(readCcliKeyList(jsonReader));
        } else if (attributeName.equals("has_chord_sheet")) {
            item.setHasChordSheet(BaseStreamParser.readBoolean(jsonReader));
        } else if (attributeName.equals("has_lyrics")) {
            item.setHasLyrics(BaseStreamParser.readBoolean(jsonReader));
        } else if (attributeName.equals("title")) {
            item.setTitle(BaseStreamParser.readString(jsonReader));
        } else {
            BaseStreamParser.skipValue(jsonReader, attributeName);
        }
    }
}
