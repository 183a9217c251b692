/*
 * Reads Series attributes from a JSON API stream into a Series. It registers no related parsers,
 * so only attributes are filled in.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.plans.Series;
import com.elrinix.pco.models.plans.SeriesContainer;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

/**
 * Parses Series objects so that the the singular Series
 * goes into SeriesContainer
 */

public class SeriesApiStreamParser extends BaseApiStreamParser<Series,SeriesContainer> {

    /**
     * Only supplies the model and container classes, and leaves everything other than attributes
     * to the base class.
     */
    public SeriesApiStreamParser() {
        super(Series.class,SeriesContainer.class);
    }

    /**
     * artwork_file_size is the only attribute read as an int. The rest, including the created_at
     * and updated_at timestamps, are kept as strings exactly as received.
     */
    @Override
    protected void parseAttribute(String attrName, JsonReader reader, Series series) throws IOException {

        if (attrName.equals("artwork_content_type")) {
            series.setArtworkContentType(BaseStreamParser.readString(reader));
        } else if (attrName.equals("artwork_file_name")) {
            series.setArtworkFileName(BaseStreamParser.readString(reader));
        } else if (attrName.equals("artwork_file_size")) {
            series.setArtworkFileSize(BaseStreamParser.readInt(reader));
        } else if (attrName.equals("artwork_for_dashboard")) {
            series.setArtworkForDashboard(BaseStreamParser.readString(reader));
        } else if (attrName.equals("artwork_for_mobile")) {
            series.setArtworkForMobile(BaseStreamParser.readString(reader));
        } else if (attrName.equals("artwork_for_plan")) {
            series.setArtworkForPlan(BaseStreamParser.readString(reader));
        } else if (attrName.equals("created_at")) {
            series.setCreatedAt(BaseStreamParser.readString(reader));
        } else if (attrName.equals("title")) {
            series.setTitle(BaseStreamParser.readString(reader));
        } else if (attrName.equals("updated_at")) {
            series.setUpdatedAt(BaseStreamParser.readString(reader));
        } else {
            // Unknown attributes are skipped, value and all, which keeps the reader aligned for
            // the next attribute name. Matching is exact and case-sensitive.
            BaseStreamParser.skipValue(reader,attrName);
        }
    }
}
