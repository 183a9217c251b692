/*
 * Reads BlockoutDate resources: four attributes are copied onto the model, and the blockout and
 * person relationships become ids. There is no addAttributes override, so toNode writes only type,
 * id and any custom attributes the caller passes.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.JsonApiDotOrgAware;
import com.elrinix.pco.models.people.Blockout;
import com.elrinix.pco.models.people.BlockoutDate;
import com.elrinix.pco.models.people.BlockoutDates;
import com.elrinix.pco.models.people.Blockouts;
import com.elrinix.pco.models.people.People;
import com.elrinix.pco.models.people.Person;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

public class BlockoutDateApiStreamParser extends BaseApiStreamParser<BlockoutDate, BlockoutDates> {

    public BlockoutDateApiStreamParser(ApiParser<Blockout, Blockouts> blockoutApiParser, ApiParser<Person, People> personApiParser) {

        super(BlockoutDate.class, BlockoutDates.class);
        // Registering under type "Blockout" also lets included Blockout resources be parsed.
        // attachIncluded is not overridden here, though, so those parsed resources are not kept on
        // the model.
        registerParser("Blockout", "blockout", false, blockoutApiParser);
        registerParser("Person", "person", false, personApiParser);
    }

    @Override
    protected void parseAttribute(String name, JsonReader in, BlockoutDate output) throws IOException {
        if (name.equals("ends_at")) {
            output.setEndsAt(readString(in));
        } else if (name.equals("reason")) {
            output.setReason(readString(in));
        } else if (name.equals("share")) {
            output.setShare(readBoolean(in));
        } else if (name.equals("starts_at")) {
            output.setStartsAt(readString(in));
        } else {
            // Other attributes, including any the blockout itself carries, are skipped.
            skipValue(in, name);
        }

    }

    @Override
    protected void linkRelated(String parsedName, JsonApiDotOrgAware parsedObject, BlockoutDate modelToLink) {
        if ("blockout".equals(parsedName)) {
            // Only the related blockout's id is kept; its other parsed fields are dropped with the
            // temporary item.
            modelToLink.setBlockoutId(((Blockout) parsedObject).getId());
        } else if ("person".equals(parsedName)) {
            modelToLink.setPersonId(((Person) parsedObject).getId());
        }
    }

}
