/*
 * Parses Notifiable resources by reading two string attributes and pulling in their notification
 * preferences through an injected preference parser. The "preferences" relationship is appended as
 * a list by attachContainer. Included NotifiablePreference records are then copied onto the list
 * entries whose id matches.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.google.gson.stream.JsonReader;
import com.elrinix.pco.models.JsonApiDotOrgAware;
import com.elrinix.pco.models.ModelContainer;
import com.elrinix.pco.models.people.Notifiable;
import com.elrinix.pco.models.people.NotifiablePreference;
import com.elrinix.pco.models.people.NotifiablePreferences;
import com.elrinix.pco.models.people.Notifiables;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import java.io.IOException;

public class NotifiableApiStreamParser extends BaseApiStreamParser<Notifiable, Notifiables> {

    public NotifiableApiStreamParser(ApiParser<NotifiablePreference, NotifiablePreferences> preferenceParser) {
        super(Notifiable.class, Notifiables.class);
        registerParser("NotifiablePreference", "preferences", true, preferenceParser);
    }

    @Override
    protected void attachIncluded(JsonApiDotOrgAware included, Notifiable container) {
        if (included instanceof NotifiablePreference) {
            for (NotifiablePreference notifiablePreference : container.getNotifiablePreferences()) {
                if (notifiablePreference.idMatches(included)) {
                    notifiablePreference.copyFrom((NotifiablePreference) included);
                }
            }
        }
    }

    @Override
    protected void attachContainer(String containerName, ModelContainer sourceContainer, Notifiable targetContainer) {
        if ("preferences".equals(containerName)) {
            targetContainer.getNotifiablePreferences().addAll(sourceContainer.getDataItemList());
        }
    }

    @Override
    protected void parseAttribute(String name, JsonReader reader, Notifiable destination) throws IOException {
        if (name.equals("notifications_app_id")) {
            destination.setNotificationsAppId(BaseStreamParser.readString(reader));
        } else if (name.equals("title")) {
            destination.setTitle(BaseStreamParser.readString(reader));
        } else {
            BaseStreamParser.skipValue(reader, name);
        }
    }
}
