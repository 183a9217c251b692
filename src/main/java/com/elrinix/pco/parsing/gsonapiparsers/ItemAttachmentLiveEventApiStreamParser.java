/*
 * Reads a live event for an item attachment into an ItemAttachmentLiveEvent without registering
 * related parsers. It reads three numeric ids and one string id.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.plans.ItemAttachmentLiveEvent;
import com.elrinix.pco.models.plans.ItemAttachmentLiveEvents;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

public class ItemAttachmentLiveEventApiStreamParser extends BaseApiStreamParser<ItemAttachmentLiveEvent, ItemAttachmentLiveEvents> {

    public ItemAttachmentLiveEventApiStreamParser() {
        super(ItemAttachmentLiveEvent.class, ItemAttachmentLiveEvents.class);
    }

    @Override
    protected void parseAttribute(String attributeName, JsonReader jsonReader, ItemAttachmentLiveEvent item) throws IOException {
        if (attributeName.equals("service_type_id")) {
            item.setServiceTypeId(BaseStreamParser.readInt(jsonReader));
        } else if (attributeName.equals("plan_id")) {
            item.setPlanId(BaseStreamParser.readInt(jsonReader));
        } else if (attributeName.equals("item_id")) {
            item.setItemId(BaseStreamParser.readInt(jsonReader));
        } else if (attributeName.equals("id")) {
            // The attribute named "id" is stored as the attachment id and read as a string, unlike
            // the service type, plan and item ids, which are read as ints.
            item.setAttachmentId(BaseStreamParser.readString(jsonReader));
        } else {
            BaseStreamParser.skipValue(jsonReader, attributeName);
        }
    }
}
