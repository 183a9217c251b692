/*
 * Reads song chart purchase records, taking the artist and CCLI number as strings and keeping the
 * products value as raw JSON text rather than parsing it into objects.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.google.gson.stream.JsonReader;

import com.elrinix.pco.models.songs.PraiseChartsPurchase;
import com.elrinix.pco.models.songs.PraiseChartsPurchases;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import java.io.IOException;

public class PraiseChartsPurchaseApiStreamParser extends BaseApiStreamParser<PraiseChartsPurchase, PraiseChartsPurchases> {

    public PraiseChartsPurchaseApiStreamParser() {
        super(
                PraiseChartsPurchase.class,
                PraiseChartsPurchases.class);
    }

    @Override
    protected void parseAttribute(String lastName, JsonReader reader, PraiseChartsPurchase modelObject) throws IOException {
        if (lastName.equals("artist")) {
            modelObject.setArtist(BaseStreamParser.readString(reader));
        } else if (lastName.equals("ccli_number")) {
            modelObject.setCcliNumber(BaseStreamParser.readString(reader));
        } else if (lastName.equals("products")) {
            modelObject.setProducts(BaseStreamParser.readJsonAsString(reader));
        } else {
            BaseStreamParser.skipValue(reader, lastName);
        }
    }
}
