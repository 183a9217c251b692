package com.elrinix.pco.parsing;

import android.util.Log;

import com.elrinix.pco.models.JsonApiDotOrgAware;
import com.elrinix.pco.models.ModelContainer;
import com.elrinix.pco.parsing.gsonapiparsers.ApiParser;

import com.google.gson.stream.JsonReader;

import java.io.StringReader;

/**
 * Common entry points of the Gson-based API parsers: they run a JSON:API document through the
 * stream parser of its resource type. A null or unreadable document gives null.
 */
public abstract class BaseGsonApiParser {

    private static final String TAG = BaseGsonApiParser.class.getSimpleName();

    /**
     * Reads a list document ({"data":[…],"links":…,"meta":…,"included":…}) into a new container.
     */
    protected <T extends JsonApiDotOrgAware, D extends ModelContainer<T>> D parseList(String json, ApiParser<T, D> parser) {
        if (json == null || parser == null) {
            return null;
        }
        JsonReader reader = new JsonReader(new StringReader(json));
        try {
            D container = parser.createContainer();
            parser.parseContainer(reader, container);
            return container;
        } catch (Exception e) {
            Log.e(TAG, "Error parsing list: " + e.getMessage());
            return null;
        } finally {
            closeQuietly(reader);
        }
    }

    /**
     * Same as parseList.
     */
    protected <T extends JsonApiDotOrgAware, D extends ModelContainer<T>> D parseCollection(String json, ApiParser<T, D> parser) {
        return parseList(json, parser);
    }

    /**
     * Same as parseList.
     */
    protected <T extends JsonApiDotOrgAware, D extends ModelContainer<T>> D parseContainer(String json, ApiParser<T, D> parser) {
        return parseList(json, parser);
    }

    /**
     * Same as parseSingle.
     */
    protected <T extends JsonApiDotOrgAware, D extends ModelContainer<T>> T parseItem(String json, ApiParser<T, D> parser) {
        return parseSingle(json, parser);
    }

    /**
     * Reads a single-resource document ({"data":{…},"included":…}) into a new item.
     */
    protected <T extends JsonApiDotOrgAware, D extends ModelContainer<T>> T parseSingle(String json, ApiParser<T, D> parser) {
        if (json == null || parser == null) {
            return null;
        }
        JsonReader reader = new JsonReader(new StringReader(json));
        try {
            T item = parser.createItem();
            parser.parseItem(reader, item);
            return item;
        } catch (Exception e) {
            Log.e(TAG, "Error parsing item: " + e.getMessage());
            return null;
        } finally {
            closeQuietly(reader);
        }
    }

    /**
     * Reads one bare resource object ({"type":…,"id":…,"attributes":…}), as carried in push
     * messages, by reading it as the data of a single-resource document.
     */
    protected <T extends JsonApiDotOrgAware, D extends ModelContainer<T>> T parseSingleObject(String json, ApiParser<T, D> parser) {
        if (json == null) {
            return null;
        }
        return parseSingle("{\"data\":" + json + "}", parser);
    }

    private static void closeQuietly(JsonReader reader) {
        try {
            reader.close();
        } catch (Exception e) {
            // nothing to release
        }
    }
}
