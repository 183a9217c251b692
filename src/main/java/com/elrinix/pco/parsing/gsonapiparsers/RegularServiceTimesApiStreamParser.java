/*
 * Reads regular service time records, copying the day of week, minute of day, sort index,
 * description and abbreviated text onto a RegularServiceTime and skipping all other attribute
 * names.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.google.gson.stream.JsonReader;

import com.elrinix.pco.models.organization.RegularServiceTime;
import com.elrinix.pco.models.organization.RegularServiceTimes;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import java.io.IOException;

public class RegularServiceTimesApiStreamParser extends BaseApiStreamParser<RegularServiceTime, RegularServiceTimes> {

    public RegularServiceTimesApiStreamParser() {
        super(
                RegularServiceTime.class,
                RegularServiceTimes.class);
    }

    @Override
    protected void parseAttribute(String lastName, JsonReader reader, RegularServiceTime modelObject) throws IOException {
        if (lastName.equals("day_of_week")) {
            modelObject.setDayOfWeek(BaseStreamParser.readString(reader));
        } else if (lastName.equals("minute_of_day")) {
            // Minute of day is read as an integer; the day and sort index stay strings.
            modelObject.setMinuteOfDay(BaseStreamParser.readInt(reader));
        } else if (lastName.equals("sort_index")) {
            // The sort_index attribute is stored through setSortKey as a string, not a number.
            modelObject.setSortKey(BaseStreamParser.readString(reader));
        } else if (lastName.equals("description")) {
            modelObject.setDescription(BaseStreamParser.readString(reader));
        } else if (lastName.equals("abbreviate_to_s")) {
            modelObject.setAbbreviatedToS(BaseStreamParser.readString(reader));
        } else {
            BaseStreamParser.skipValue(reader, lastName);
        }
    }
}
