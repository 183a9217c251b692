/*
 * Serializes and parses the ordering of items in a plan, held as a list of item ids under the
 * "sequence" attribute. On output the ids are written as a JSON array of strings. On input the
 * array is read back element by element into a new list that replaces the order's ids.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import com.elrinix.pco.models.plans.PlanItemOrder;
import com.elrinix.pco.models.plans.PlanItemOrders;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PlanItemOrderApiStreamParser extends BaseApiStreamParser<PlanItemOrder, PlanItemOrders> {

    public PlanItemOrderApiStreamParser() {
        super(PlanItemOrder.class, PlanItemOrders.class);
    }

    private void writeOrderedItemIds(PlanItemOrder order, JsonObject attributes) {
        // A null order, a null list or an empty list writes nothing, so the sequence attribute is
        // left out rather than sent as an empty array.
        if (order != null && order.getOrderedItemIds() != null && order.getOrderedItemIds().size() > 0) {
            JsonArray array = new JsonArray();
            for (Integer itemId : order.getOrderedItemIds()) {
                // Ids go out as strings, so the list [4, 7] becomes ["4", "7"].
                array.add(String.valueOf(itemId));
            }
            attributes.add("sequence", array);
        }
    }


    private List<Integer> readOrderedItemIds(JsonReader reader) throws IOException {
        List<Integer> orderedItemIds = new ArrayList<>();
        // The value must be an array, since beginArray throws if it is anything else; an empty
        // array yields an empty list.
        reader.beginArray();
        while (reader.hasNext()) {
            orderedItemIds.add(BaseStreamParser.readInt(reader));
        }
        reader.endArray();
        return orderedItemIds;
    }


    @Override
    protected void addAttributes(JsonObject data, PlanItemOrder order) {
        JsonObject attributes = data.getAsJsonObject("attributes");
        writeOrderedItemIds(order, attributes);
    }


    @Override
    protected void parseAttribute(String attributeName, JsonReader reader, PlanItemOrder currentItem) throws IOException {
        if (attributeName.equals("sequence")) {
            currentItem.setOrderedItemIds(readOrderedItemIds(reader));
        } else {
            BaseStreamParser.skipValue(reader, attributeName);
        }
    }
}
