package com.elrinix.pco.parsing.gsonapiparsers;

import ad.h_2;
import ad.n_2;

import com.elrinix.pco.models.plans.PlanItemOrder;
import com.elrinix.pco.models.plans.PlanItemOrders;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import hd.a_2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PlanItemOrderApiStreamParser extends BaseApiStreamParser<PlanItemOrder, PlanItemOrders> {

    public PlanItemOrderApiStreamParser() {
        super(PlanItemOrder.class, PlanItemOrders.class);
    }

    /**
     * Nothing is written when the order or its id list is null or empty, so "sequence" is left
     * out.
     */
    private void writeOrderedItemIds(PlanItemOrder order, n_2 attributes) {
        if (order != null && order.getOrderedItemIds() != null && order.getOrderedItemIds().size() > 0) {
            h_2 array = new h_2();
            for (Integer itemId : order.getOrderedItemIds()) {
                // Each id is added as its decimal string, so ids 12 and 7 become "12" and "7".
                array.n(String.valueOf(itemId));
            }
            attributes.m("sequence", array);
        }
    }


    /**
     * Returns a new list that is empty rather than null when there are no ids, and it keeps the
     * input order.
     */
    private List<Integer> readOrderedItemIds(a_2 reader) throws IOException {
        List<Integer> orderedItemIds = new ArrayList<>();
        reader.a();
        while (reader.x()) {
            orderedItemIds.add(BaseStreamParser.readInt(reader));
        }
        return orderedItemIds;
    }


    @Override
    protected void writeAttributes(n_2 data, PlanItemOrder order) {
        n_2 attributes = data.s("attributes");
        writeOrderedItemIds(order, attributes);
    }


    @Override
    protected void parseAttribute(String attributeName, a_2 reader, PlanItemOrder currentItem) throws IOException {
        if (attributeName.equals("sequence")) {
            currentItem.setOrderedItemIds(readOrderedItemIds(reader));
        } else {
            BaseStreamParser.skipValue(reader, attributeName);
        }
    }
}
