package com.elrinix.pco.parsing.gson;

import ad.p_2;

import android.util.Log;

import hd.a_2;
import hd.b_2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Shared readers for the stream parsers. Each one returns a default value instead of failing when
 * the next token is b_2.NULL.
 */
public class BaseStreamParser {

    // standard read methods that avoid NULL exceptions
    protected static boolean readBoolean(a_2 reader) throws IOException {
        if (reader.h0() != b_2.NULL) {
            return reader.B();
        }
        reader.g1();
        return false;
    }

    /**
     * A NULL token yields 0.0f. A non-numeric string makes Float.parseFloat throw
     * NumberFormatException, and nothing here catches it.
     */
    protected static float readFloat(a_2 reader) throws IOException {
        if (reader.h0() != b_2.NULL) {
            return Float.parseFloat(reader.N());
        }
        reader.g1();
        return 0.0f;
    }

    private static final String TAG = BaseStreamParser.class.getName();
    /**
     * Yields 0 both for NULL and for a value that cannot be read as an int, so callers cannot tell
     * a real 0 from a missing value.
     */
    protected static int readInt(a_2 reader) throws IOException {

        int retVal = 0;
        if (reader.h0() != b_2.NULL) {
            try {
                retVal = reader.E();
            } catch (Exception e) {
                // a value that can't be read as an int is logged and skipped, leaving 0
                Log.e(TAG, "Error reading an int from JSON: " + e.getMessage());
                reader.g1();
            }
        } else {
            reader.g1();
        }
        return retVal;
    }

    /**
     * Only a BEGIN_ARRAY token produces elements. Any other input gives an empty list, never null.
     * NULL elements become 0.
     */
    protected static List<Integer> readIntList(a_2 reader) throws IOException {
        List<Integer> list = new ArrayList<>();
        if (reader.h0() != b_2.NULL && reader.h0() == b_2.BEGIN_ARRAY) {
            reader.a();
            while(reader.x()) {
                list.add(readInt(reader));
            }
            reader.q();
        } else {
            reader.g1();
        }
        return list;
    }

    protected static String readJsonAsString(a_2 reader) {
        return p_2.b(reader).toString();
    }

    /**
     * A NULL token yields "" rather than null.
     */
    protected static String readString(a_2 reader) throws IOException {
        if (reader.h0() != b_2.NULL) {
            return reader.N();
        }
        reader.g1();
        return "";
    }

    /**
     * Works like readIntList: input that is not an array gives an empty list, and NULL elements
     * become "".
     */
    protected static List<String> readStringList(a_2 reader) throws IOException {
        List<String> list = new ArrayList<>();
        if (reader.h0() != b_2.NULL &&
            reader.h0() == b_2.BEGIN_ARRAY) {
            reader.a();
            while(reader.x()) {
                list.add(readString(reader));
            }
            reader.q();
        } else {
            reader.g1();
        }
        return list;
    }

    // skips the value of the named attribute
    protected static void skipValue(a_2 reader, String name) throws IOException {
        reader.g1();
    }



}
