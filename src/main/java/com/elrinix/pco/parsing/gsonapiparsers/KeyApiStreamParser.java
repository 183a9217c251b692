/*
 * Converts song key records between streamed JSON and Key objects. On input, parseAttribute
 * matches each attribute name case-insensitively to a Key setter, passes alternate_keys to
 * parseAlternateKeys, which calls parseAlternateKey once per element, and skips any other name. On
 * output, addAttributes writes name, starting_key, ending_key and an alternate_keys array built by
 * addAlternateKeys into the payload's existing attributes object. created_at and updated_at are
 * read but never written back.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import com.elrinix.pco.models.songs.AlternateKey;
import com.elrinix.pco.models.songs.Key;
import com.elrinix.pco.models.songs.Keys;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class KeyApiStreamParser extends BaseApiStreamParser<Key, Keys> {

    public KeyApiStreamParser() {
        super(Key.class, Keys.class);
    }

    @Override
    protected void parseAttribute(String name, JsonReader jsonReader, Key key) throws IOException {
        // Names are compared with equalsIgnoreCase, so "Starting_Key" is handled the same as
        // "starting_key".
        if (name.equalsIgnoreCase("starting_key")) {
            key.setStarting(BaseStreamParser.readString(jsonReader));
        } else if (name.equalsIgnoreCase("ending_key")) {
            key.setEnding(BaseStreamParser.readString(jsonReader));
        } else if (name.equalsIgnoreCase("name")) {
            key.setName(BaseStreamParser.readString(jsonReader));
        } else if (name.equalsIgnoreCase("created_at")) {
            key.setCreatedAt(BaseStreamParser.readString(jsonReader));
        } else if (name.equalsIgnoreCase("updated_at")) {
            key.setUpdatedAt(BaseStreamParser.readString(jsonReader));
        } else if (name.equalsIgnoreCase("alternate_keys")) {
            key.setAlternateKeys(parseAlternateKeys(jsonReader));
        } else {
            // Skipping the unknown value keeps the reader positioned on the next attribute name.
            BaseStreamParser.skipValue(jsonReader, name);
        }
    }

    /**
     * The value must be a JSON array; a JSON null here makes beginArray throw rather than produce
     * a null list.
     */
    private List<AlternateKey> parseAlternateKeys(JsonReader jsonReader) throws IOException {
        List<AlternateKey> alternateKeys = new ArrayList<>();
        jsonReader.beginArray();
        while (jsonReader.hasNext()) {
            // Null array elements come back from parseAlternateKey as null and are stored as null
            // entries, so the list length always matches the array length.
            alternateKeys.add(parseAlternateKey(jsonReader));
        }
        jsonReader.endArray();
        return alternateKeys;
    }

    private AlternateKey parseAlternateKey(JsonReader jsonReader) throws IOException {
        AlternateKey alternateKey = null;
        // A null element is consumed with skipValue so the reader still advances, and the method
        // returns null for it.
        if (jsonReader.peek() != JsonToken.NULL) {
            jsonReader.beginObject();
            alternateKey = new AlternateKey();
            while (jsonReader.hasNext()) {
                String name = jsonReader.nextName();
                if (name.equalsIgnoreCase("name")) {
                    alternateKey.setName(BaseStreamParser.readString(jsonReader));
                } else if (name.equalsIgnoreCase("key")) {
                    alternateKey.setKey(BaseStreamParser.readString(jsonReader));
                } else {
                    BaseStreamParser.skipValue(jsonReader, name);
                }
            }
            jsonReader.endObject();
        } else {
            jsonReader.skipValue();
        }
        return alternateKey;
    }

    @Override
    protected void addAttributes(JsonObject payload, Key key) {
        // The payload must already contain an attributes object; otherwise getAsJsonObject returns
        // null and the next line throws.
        JsonObject attributes = payload.getAsJsonObject("attributes");
        attributes.addProperty("name", key.getName());
        String startingKey = key.getStarting();
        // An empty string becomes null so that addProperty writes JSON null; for example, ""
        // becomes "starting_key": null rather than an empty string.
        if (startingKey == null || startingKey.equals("")) {
            startingKey = null;
        }
        attributes.addProperty("starting_key", startingKey);
        String endingKey = key.getEnding();
        if (endingKey == null || endingKey.equals("")) {
            endingKey = null;
        }
        attributes.addProperty("ending_key", endingKey);
        addAlternateKeys(key, attributes);
    }

    private void addAlternateKeys(Key key, JsonObject attributes) {
        if (key == null) {
            return;
        }
        // A null or empty list still writes an explicit empty alternate_keys array, so the field
        // is present whenever key is non-null.
        if (key.getAlternateKeys() == null || key.getAlternateKeys().size() <= 0) {
            attributes.add("alternate_keys", new JsonArray());
        } else {
            JsonArray alternateKeys = new JsonArray();
            for (AlternateKey selection : key.getAlternateKeys()) {
                // Null entries are dropped, so the written array can be shorter than the model's
                // list.
                if (selection == null) {
                    continue;
                }
                JsonObject alternateKey = new JsonObject();
                alternateKey.addProperty("name", selection.getName());
                alternateKey.addProperty("key", selection.getKey());
                alternateKeys.add(alternateKey);
            }
            attributes.add("alternate_keys", alternateKeys);
        }
    }
}
