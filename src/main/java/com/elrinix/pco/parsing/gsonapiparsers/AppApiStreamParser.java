/*
 * Reads an App's name and url attributes into the item and skips any other key; container, item
 * and relationship parsing are inherited from BaseApiStreamParser.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.people.App;
import com.elrinix.pco.models.people.Apps;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

public class AppApiStreamParser extends BaseApiStreamParser<App, Apps> {

    public AppApiStreamParser() {
        super(App.class, Apps.class);
    }

    @Override
    protected void parseAttribute(String name, JsonReader in, App app) throws IOException {
        if (name.equals("name")) {
            app.setName(readString(in));
        } else if (name.equals("url")) {
            app.setUrl(readString(in));
        } else {
            skipValue(in, name);
        }
    }


}
