/*
 * Static helpers that read one JSON value from a Gson JsonReader and return a plain Java value.
 * When the next token is JSON null, each scalar helper consumes the null and returns a default:
 * false, 0.0f, 0 or "". The list helpers return an empty list instead. Each helper normally leaves
 * the reader just past the value it handled, so a caller looping over names and values stays lined
 * up on the next name.
 */
package com.elrinix.pco.parsing.gson;

import com.google.gson.JsonParser;

import android.util.Log;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Shared readers for the stream parsers. Each one returns a default value instead of failing when
 * the next token is JsonToken.NULL.
 */
public class BaseStreamParser {

    // standard read methods that avoid NULL exceptions
    protected static boolean readBoolean(JsonReader reader) throws IOException {
        if (reader.peek() != JsonToken.NULL) {
            // nextBoolean only accepts a real boolean token; a quoted "true" makes Gson throw
            // IllegalStateException to the caller.
            return reader.nextBoolean();
        }
        // The null must still be consumed, or the caller's next nextName call would find a value
        // where it expects a name.
        reader.skipValue();
        return false;
    }

    protected static float readFloat(JsonReader reader) throws IOException {
        if (reader.peek() != JsonToken.NULL) {
            // nextString accepts both number and string tokens, so 120 and "120" both give 120.0f;
            // text that Float.parseFloat cannot read throws NumberFormatException.
            return Float.parseFloat(reader.nextString());
        }
        reader.skipValue();
        return 0.0f;
    }

    private static final String TAG = BaseStreamParser.class.getName();
    protected static int readInt(JsonReader reader) throws IOException {

        int retVal = 0;
        if (reader.peek() != JsonToken.NULL) {
            try {
                // nextInt reads numbers and numeric strings, but 1.5, "abc" or a value outside int
                // range throw NumberFormatException.
                retVal = reader.nextInt();
            } catch (Exception e) {
                // a value that can't be read as an int is logged and skipped, leaving 0
                Log.e(TAG, "Error reading an int from JSON: " + e.getMessage());
                // After a failed nextInt the value is still pending, so it must be skipped here;
                // "abc" thus yields 0 and the reader moves on.
                reader.skipValue();
            }
        } else {
            reader.skipValue();
        }
        return retVal;
    }

    protected static List<Integer> readIntList(JsonReader reader) throws IOException {
        List<Integer> list = new ArrayList<>();
        // Any non-array value, including null, a number or an object, is skipped and gives an
        // empty list; [1, null, "x"] gives [1, 0, 0].
        if (reader.peek() != JsonToken.NULL && reader.peek() == JsonToken.BEGIN_ARRAY) {
            reader.beginArray();
            while(reader.hasNext()) {
                list.add(readInt(reader));
            }
            reader.endArray();
        } else {
            reader.skipValue();
        }
        return list;
    }

    protected static String readJsonAsString(JsonReader reader) {
        // Parses the next value of any kind and re-serializes it, so an object or array comes back
        // as compact JSON text.
        return JsonParser.parseReader(reader).toString();
    }

    protected static String readString(JsonReader reader) throws IOException {
        if (reader.peek() != JsonToken.NULL) {
            // nextString also returns numbers as their text, but a boolean token throws
            // IllegalStateException.
            return reader.nextString();
        }
        reader.skipValue();
        // A JSON null and "" are indistinguishable after this call.
        return "";
    }

    protected static List<String> readStringList(JsonReader reader) throws IOException {
        List<String> list = new ArrayList<>();
        if (reader.peek() != JsonToken.NULL &&
            reader.peek() == JsonToken.BEGIN_ARRAY) {
            reader.beginArray();
            while(reader.hasNext()) {
                // Null elements become "" through readString rather than being dropped, so the
                // list keeps its length.
                list.add(readString(reader));
            }
            reader.endArray();
        } else {
            reader.skipValue();
        }
        return list;
    }

    // skips the value of the named attribute
    protected static void skipValue(JsonReader reader, String name) throws IOException {
        reader.skipValue();
    }



}
