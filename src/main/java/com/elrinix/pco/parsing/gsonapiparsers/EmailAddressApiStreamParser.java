package com.elrinix.pco.parsing.gsonapiparsers;

import ad.n_2;

import com.elrinix.pco.models.people.EmailAddress;
import com.elrinix.pco.models.people.EmailAddresses;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import hd.a_2;

import java.io.IOException;

public class EmailAddressApiStreamParser extends BaseApiStreamParser<EmailAddress, EmailAddresses> {
    public EmailAddressApiStreamParser() {
        super(EmailAddress.class, EmailAddresses.class);
    }

    @Override
    protected void writeAttributes(n_2 bodyWriter, EmailAddress emailAddress) {
        n_2 attributesWriter = bodyWriter.s("attributes");
        attributesWriter.p("address", emailAddress.getAddress());
        attributesWriter.p("location", emailAddress.getLocation());
        attributesWriter.n("primary", emailAddress.isPrimary());
    }

    @Override
    protected void readAttribute(String attributeName, a_2 jsonReader, EmailAddress item) throws IOException {
        if (attributeName.equals("address")) {
            item.setAddress(BaseStreamParser.readString(jsonReader));
        } else if (attributeName.equals("location")) {
            item.setLocation(BaseStreamParser.readString(jsonReader));
        } else if (attributeName.equals("primary")) {
            item.setPrimary(BaseStreamParser.readBoolean(jsonReader));
        } else {
            // Any other attribute goes to skipValue, so it is not kept and is absent from a later
            // write.
            BaseStreamParser.skipValue(jsonReader, attributeName);
        }
    }
}
