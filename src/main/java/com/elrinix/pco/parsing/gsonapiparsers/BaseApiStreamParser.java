/*
 * Streams JSON:API documents into models with Gson's JsonReader, and builds request bodies with
 * JsonObject. parseItem and parseContainer read the top-level object. Their "data" member goes
 * through parseData into a model's id, type, attributes, links and relationships, while "included"
 * resources are built by parsers looked up by their type string and passed to attachIncluded.
 * Subclasses register nested parsers in their constructors and override the empty hooks to map
 * fields. toNode goes the other way, writing {"data": {...}} with the attributes a subclass adds
 * in addAttributes.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import android.text.TextUtils;

import com.elrinix.pco.models.JsonApiDotOrgAware;
import com.elrinix.pco.models.ModelContainer;
import com.elrinix.pco.models.Parent;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

/**
 * T is the model and D a container holding a list of T. Through the ApiParser interface, parsers
 * of different models call one another without knowing each other's subclass.
 */
public abstract class BaseApiStreamParser<T extends JsonApiDotOrgAware, D extends ModelContainer<T>> extends BaseStreamParser implements ApiParser<T, D> {

    /**
     * createItem uses this class token through reflection, so the model class needs an accessible
     * no-argument constructor or newInstance throws.
     */
    private Class<T> itemClass;

    private Class<D> containerClass;

    /**
     * Keyed by the resource "type" string and read only by parseResource for "included" entries.
     */
    private HashMap<String, ApiParser> parsersByType = new HashMap<>();

    /**
     * Keyed by relationship member name and read only by parseRelationships.
     */
    private HashMap<String, ApiParser> parsersByName = new HashMap<>();

    /**
     * Uses the same keys as parsersByName. parseRelationships unboxes the value, so each
     * registered name needs an entry here; registerParser writes both maps together.
     */
    private HashMap<String, Boolean> collectionFlags = new HashMap<>();

    /**
     * Registering again under the same type or name replaces the earlier parser in that map.
     */
    protected void registerParser(String type, String name, boolean isCollection, ApiParser parser) {
        parsersByType.put(type, parser);
        parsersByName.put(name, parser);
        collectionFlags.put(name, isCollection);
    }

    public BaseApiStreamParser(Class<T> itemClass, Class<D> containerClass) {
        super();
        this.itemClass = itemClass;
        this.containerClass = containerClass;
    }

    @Override
    public T createItem() throws IllegalAccessException, InstantiationException {
        return itemClass.newInstance();
    }

    @Override
    public D createContainer() throws IllegalAccessException, InstantiationException {
        return containerClass.newInstance();
    }

    @Override
    public void parseItem(JsonReader in, T t) throws IOException, IllegalAccessException, InstantiationException {
        // A JSON null in place of the document is consumed and t is left as created.
        if (in.peek() == JsonToken.NULL) {
            in.skipValue();
            return;
        }
        in.beginObject();
        while (in.hasNext()) {
            String parseName = in.nextName();
            // Members are handled in stream order. If "included" comes before "data",
            // attachIncluded sees a model whose id and type are not yet set.
            if (parseName.equals("data")) {
                parseData(in, t);
            } else if (parseName.equals("links")) {
                parseLinks(in, t);
            } else if (parseName.equals("meta")) {
                parseMeta(in, t);
            } else if (parseName.equals("included")) {
                parseIncluded(in, t);
            } else {
                // Other top-level members are skipped whole.
                in.skipValue();
            }
        }
        in.endObject();
    }

    @Override
    public void parseAttributes(JsonReader in, T t) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.skipValue();
            return;
        }
        in.beginObject();
        while (in.hasNext()) {
            String parseName = in.nextName();
            // Each attribute name goes through parseAttribute. Every override must consume exactly
            // one value per call, or the object loop reads a value as a name.
            parseAttribute(parseName, in, t);
        }
        in.endObject();
    }

    @Override
    public void parseRelationships(JsonReader in, T t) throws IOException, IllegalAccessException, InstantiationException {
        if (in.peek() == JsonToken.NULL) {
            in.skipValue();
            return;
        }
        in.beginObject();
        while (in.hasNext()) {
            String parseName = in.nextName();
            if (parsersByName.containsKey(parseName)) {
                ApiParser parser = parsersByName.get(parseName);
                // The flag comes from the same registerParser call as the parser, so it is present
                // for any registered name.
                boolean isCollection = collectionFlags.get(parseName);
                if (isCollection) {
                    // To-many relationship: the nested parser reads the {"data": [...]} object as
                    // a container, and the filled container goes to attachContainer.
                    ModelContainer container = parser.createContainer();
                    parser.parseContainer(in, container);
                    attachContainer(parseName, container, t);
                } else {
                    JsonApiDotOrgAware item = parser.createItem();
                    // To-one relationship: the nested parser reads the relationship object like a
                    // document, so "data": {"type": "Person", "id": "7"} sets type and id on a
                    // fresh item.
                    parser.parseItem(in, item);
                    // When "data" is null the parser sets no type, so an empty to-one relationship
                    // reaches linkRelated only if the model starts with a type already set.
                    if (item.getType() != null) {
                        linkRelated(parseName, item, t);
                    }
                }
            } else {
                skipValue(in, parseName);
            }
        }
        in.endObject();
    }

    @Override
    public void parseContainer(JsonReader in, D container) throws IOException, IllegalAccessException, InstantiationException {
        if (in.peek() == JsonToken.NULL) {
            in.skipValue();
            return;
        }
        in.beginObject();
        while (in.hasNext()) {
            String parseName = in.nextName();
            if (parseName.equals("data")) {
                // The container's own list is filled in place, with one new item per array
                // element.
                parseDataList(in, container.getDataItemList());
            } else if (parseName.equals("links")) {
                parseLinks(in, container);
            } else if (parseName.equals("meta")) {
                parseContainerMeta(in, container);
            } else if (parseName.equals("included")) {
                parseIncludedForContainer(in, container);
            } else {
                in.skipValue();
            }
        }
        in.endObject();
    }


    /**
     * The default does nothing. A subclass that registers a to-many relationship must override
     * this, or the parsed container is dropped.
     */
    protected void attachContainer(String name, ModelContainer container, T modelObj) {
    }


    /**
     * Hook called after the links of a model have been parsed.
     */
    protected void afterLinks(JsonApiDotOrgAware t) {
    }


    /**
     * Receives each parsed included resource. The value is null when the resource's type has no
     * registered parser.
     */
    protected void attachIncluded(JsonApiDotOrgAware relationValue, T t) {
    }


    /**
     * Called only for to-one relationships whose parsed item has a type; parsedName is the
     * relationship key, not the resource type.
     */
    protected void linkRelated(String parsedName, JsonApiDotOrgAware parsedObject, T modelToLink) {

    }

    /**
     * By default every attribute is consumed and dropped.
     */
    protected void parseAttribute(String name, JsonReader in, T t) throws IOException {
        skipValue(in, name);
    }

    /**
     * Reads an id value as a string and returns it as an int, or 0 when it is null, blank or
     * not made of digits only.
     */
    protected static int readIdAsInt(JsonReader in) throws IOException {
        String idString;
        if (in.peek() != JsonToken.NULL) {
            idString = in.nextString();
        } else {
            in.skipValue();
            // A null id becomes the empty string and so falls through to 0.
            idString = "";
        }
        // For example, "42" gives 42, while " 42" and "-1" give 0 because a space or minus sign is
        // not a digit. A digit string beyond int range, such as "99999999999", makes
        // Integer.valueOf throw NumberFormatException.
        return idString != null && !idString.trim().equals("") && TextUtils.isDigitsOnly(idString) ? Integer.valueOf(idString) : 0;
    }


    /**
     * Fills t from one resource object. A value that is neither an object nor null, such as an
     * array, is skipped and t is left unchanged.
     */
    private void parseData(JsonReader in, T t) throws IOException, IllegalAccessException, InstantiationException {

        if (in.peek() == JsonToken.NULL) {
            in.skipValue();
            return;
        }

        if (in.peek() == JsonToken.BEGIN_OBJECT) {
            in.beginObject();
            while (in.hasNext()) {
                String parseName = in.nextName();
                if (parseName.equals("id")) {
                    // The model decides whether its id is kept as text or converted through
                    // readIdAsInt.
                    if (t.isIdAString()) {
                        t.setId(readString(in));
                    } else {
                        t.setId(readIdAsInt(in));
                    }
                } else if (parseName.equals("type")) {
                    t.setType(readString(in));
                } else if (parseName.equals("attributes")) {
                    parseAttributes(in, t);
                } else if (parseName.equals("links")) {
                    parseLinks(in, t);
                } else if (parseName.equals("relationships")) {
                    // Relationships recurse into the registered nested parsers, which may in turn
                    // read their own relationships.
                    parseRelationships(in, t);
                } else {
                    in.skipValue();
                }
            }
            in.endObject();
        } else {
            in.skipValue();
        }

    }

    private void parseDataList(JsonReader in, List<T> itemList) throws IOException, IllegalAccessException, InstantiationException {
        if (in.peek() == JsonToken.NULL) {
            in.skipValue();
            return;
        }
        if (in.peek() == JsonToken.BEGIN_ARRAY) {
            in.beginArray();
            while (in.hasNext()) {
                // Each element gets a fresh item, and the item is added even when the element was
                // null or not an object. The list length therefore matches the array length.
                T item = createItem();
                parseData(in, item);
                itemList.add(item);
            }
            in.endArray();
        } else {
            in.skipValue();
        }
    }

    /**
     * Builds one included resource. The "type" member picks the parser and creates the model, and
     * later members fill it. Members seen before "type" find included null and are skipped, so
     * {"id": "5", "type": "Person"} yields a Person with no id. The result is null when the type
     * is absent or unregistered.
     */
    private JsonApiDotOrgAware parseResource(JsonReader in) throws IOException, IllegalAccessException, InstantiationException {

        JsonApiDotOrgAware included = null;
        ApiParser parser = null;

        in.beginObject();
        while (in.hasNext()) {
            String parseName = in.nextName();
            if (parseName.equals("type")) {
                String typeString = readString(in);
                if (parsersByType.containsKey(typeString)) {
                    parser = parsersByType.get(typeString);
                    included = parser.createItem();
                    // The type must be set here because its value has already been consumed from
                    // the reader.
                    included.setType(typeString);
                } else {
                    // Unknown type: the rest of this object is skipped
                    included = null;
                    parser = null;
                }
            } else if (parseName.equals("id")) {
                if (included != null) {
                    if (included.isIdAString()) {
                        included.setId(readString(in));
                    } else {
                        included.setId(readIdAsInt(in));
                    }
                } else {
                    in.skipValue();
                }
            } else if (parseName.equals("attributes")) {
                if (parser != null) {
                    // parser and included are always set or cleared together, so a non-null parser
                    // means there is a model to fill.
                    parser.parseAttributes(in, included);
                } else {
                    in.skipValue();
                }
            } else if (parseName.equals("links")) {
                if (included != null) {
                    parseLinks(in, included);
                } else {
                    in.skipValue();
                }
            } else if (parseName.equals("relationships")) {
                if (included != null) {
                    parser.parseRelationships(in, included);
                } else {
                    in.skipValue();
                }
            } else {
                in.skipValue();
            }
        }
        in.endObject();

        return included;
    }


    private void parseIncluded(JsonReader in, T t) throws IOException, IllegalAccessException, InstantiationException {
        if (in.peek() == JsonToken.NULL) {
            in.skipValue();
            return;
        }
        // Unlike the data helpers, a non-array value here is not skipped; beginArray throws on it.
        in.beginArray(); // begin array
        while (in.hasNext()) { // still have array elements
            JsonApiDotOrgAware relatedItem = parseResource(in);
            // Null results from unregistered types are passed on as well, so overrides must check
            // for null.
            attachIncluded(relatedItem, t);
        }
        // finished loop
        in.endArray();
    }

    private void parseIncludedForContainer(JsonReader in, D container) throws IOException, IllegalAccessException, InstantiationException {
        if (in.peek() == JsonToken.NULL) {
            in.skipValue();
            return;
        }
        in.beginArray(); // begin array
        while (in.hasNext()) { // still have array elements
            // Each included resource is offered to every item in the container, so attachIncluded
            // must decide itself whether the resource belongs to that item. With 3 items and 4
            // included entries it runs 12 times. If "included" precedes "data", the list is still
            // empty and nothing is attached.
            JsonApiDotOrgAware relatedItem = parseResource(in);
            for (JsonApiDotOrgAware parentItem : container.getDataItemList()) {
                // The list holds items made by createItem, so the unchecked cast to T matches.
                attachIncluded(relatedItem, (T) parentItem);
            }
        }
        // finished loop
        in.endArray();
    }

    /**
     * Each link is read as a string into the model's links map. afterLinks runs even when "links"
     * was null.
     */
    private void parseLinks(JsonReader in, JsonApiDotOrgAware t) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.skipValue();
        } else {
            in.beginObject();  // begin object
            while (in.hasNext()) { // still have object elements
                String parseName = in.nextName();
                // A repeated key overwrites the earlier value in the map.
                t.getLinks().put(parseName, readString(in));
            }
            // finished loop
            in.endObject();
        }
        afterLinks(t);
    }

    /**
     * Container meta keeps parent, total_count and count; every other member is skipped.
     */
    private void parseContainerMeta(JsonReader in, D container) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.skipValue();
        } else {
            in.beginObject();  // begin object
            while (in.hasNext()) { // still have object elements
                String parseName = in.nextName();
                if (parseName.equals("parent")) {
                    parseParent(in, container);
                } else if (parseName.equals("total_count")) {
                    container.setTotalCount(readInt(in));
                } else if (parseName.equals("count")) {
                    container.setCount(readInt(in));
                } else {

                    in.skipValue();
                }
            }
            // finished loop
            in.endObject();
        }
    }

    /**
     * Item meta keeps only "parent".
     */
    private void parseMeta(JsonReader in, T t) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.skipValue();
        } else {
            in.beginObject();  // begin object
            while (in.hasNext()) { // still have object elements
                String parseName = in.nextName();
                if (parseName.equals("parent")) {
                    parseParent(in, t);
                } else {
                    in.skipValue();
                }
            }
            // finished loop
            in.endObject();
        }
    }

    /**
     * A null parent is consumed and leaves any earlier parent on the model in place. An object
     * builds a new Parent that replaces it.
     */
    private void parseParent(JsonReader in, JsonApiDotOrgAware t) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.skipValue();
            return;
        } else {
            Parent parent = new Parent();
            in.beginObject();  // begin object
            while (in.hasNext()) { // still have object elements
                String parseName = in.nextName();
                if (parseName.equals("id")) {
                    // A parent id is always converted through readIdAsInt, so a non-numeric parent
                    // id becomes 0.
                    parent.setId(readIdAsInt(in));
                } else if (parseName.equals("type")) {
                    parent.setType(readString(in));
                } else {
                    in.skipValue();
                }
            }
            // finished loop
            in.endObject();
            // Attach the thing.
            t.setParent(parent);
        }
    }

    @Override
    public JsonObject toNode(T t, String type, CustomAttribute... customAttributes) {
        JsonObject outerObj = new JsonObject();

        JsonObject dataObj = new JsonObject();
        dataObj.addProperty("type", type);
        // For example, an id of "12" is written as "id": "12", while null, "0" or "-1" leave out
        // the id member.
        if (t.getToJsonId() != null && !t.getToJsonId().equals("0") && !t.getToJsonId().equals("-1")) {
            // don't include a 0 or -1 as an Id for putting
            dataObj.addProperty("id", t.getToJsonId());
        }

        JsonObject attributesObj = new JsonObject();
        // The attributes object is added before it is filled. addAttributes fetches it back from
        // dataObj by name and adds to this same object.
        dataObj.add("attributes", attributesObj);

        // Subclass attributes are written first, so a custom attribute with the same name replaces
        // the value.
        addAttributes(dataObj, t);
        if (customAttributes != null) {
            for (CustomAttribute ca : customAttributes) {
                if (ca != null && ca.name != null && ca.value != null) {
                    // Only String and Boolean values are written; values of any other type, such
                    // as numbers, are left out.
                    if (ca.value instanceof String) {
                        attributesObj.addProperty(ca.name, (String) ca.value);
                    } else if (ca.value instanceof Boolean) {
                        attributesObj.addProperty(ca.name, (Boolean) ca.value);
                    }

                }
            }
        }

        outerObj.add("data", dataObj);

        return outerObj;
    }

    protected void addAttributes(JsonObject dataObj, T t) {
    }

    /**
     * A to-one helper that leaves out ids of "0" and "-1".
     */
    protected void addToOneRelationship(JsonObject dataObj, String relationshipName, String type, String idString) {
        addRelationship(dataObj, relationshipName, type, idString, false);
    }

    /**
     * The relationships object is created on first use and shared by later calls. A later call
     * with the same relationshipName replaces the earlier entry.
     */
    protected void addRelationship(JsonObject dataObj, String relationshipName, String type, String idString, boolean allowZero) {
        if (type == null) {
            return;
        }
        JsonObject relationshipsObj = dataObj.getAsJsonObject("relationships");
        if (relationshipsObj == null) {
            relationshipsObj = new JsonObject();
            dataObj.add("relationships", relationshipsObj);
        }

        // A null id writes "name": {"data": {}}.
        if (idString == null) {
            // Empty data object when no id is given
            JsonObject thisRelationObj = new JsonObject();
            JsonObject relationDataObj = new JsonObject();
            thisRelationObj.add("data", relationDataObj);
            relationshipsObj.add(relationshipName, thisRelationObj);
        } else if (!idString.equals("0") && !idString.equals("-1") || allowZero) {
            JsonObject thisRelationObj = new JsonObject();
            JsonObject relationDataObj = new JsonObject();
            relationDataObj.addProperty("type", type);
            relationDataObj.addProperty("id", idString);
            thisRelationObj.add("data", relationDataObj);

            relationshipsObj.add(relationshipName, thisRelationObj);
        }
    }

    /**
     * Writes "name": {"data": [{type, id}, ...]}. Null entries and ids of "0" or "-1" are left
     * out, so a list holding only such ids gives an empty array. A null type or list writes
     * nothing at all.
     */
    protected void addToManyRelationship(JsonObject dataObj, String relationshipName, String type, List<String> idStringList) {
        if (type == null || idStringList == null) {
            return;
        }
        JsonObject relationshipsObj = dataObj.getAsJsonObject("relationships");
        if (relationshipsObj == null) {
            relationshipsObj = new JsonObject();
            dataObj.add("relationships", relationshipsObj);
        }
        JsonObject thisRelationObj = new JsonObject();
        JsonArray relationDataArr = new JsonArray();
        for (String idString : idStringList) {

            if (idString != null) {
                if (idString.equals("0") || idString.equals("-1")) {
                    // skip empty ID
                    continue;
                }
                JsonObject relationDataObj = new JsonObject();
                relationDataObj.addProperty("type", type);
                relationDataObj.addProperty("id", idString);
                relationDataArr.add(relationDataObj);
            }
        }

        thisRelationObj.add("data", relationDataArr);

        relationshipsObj.add(relationshipName, thisRelationObj);
    }

}
