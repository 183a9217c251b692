/*
 * Reads plan person permissions from JSON:API and keeps two flags: whether the current person can
 * edit the person and whether they can view them. All other attributes are skipped. A parser for
 * this model is injected into PlanPersonApiStreamParser for its permissions relationship.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.plans.PlanPersonPermissions;
import com.elrinix.pco.models.plans.PlanPersonPermissionsContainer;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

public class PlanPersonPermissionsApiStreamParser extends BaseApiStreamParser<PlanPersonPermissions, PlanPersonPermissionsContainer> {

    public PlanPersonPermissionsApiStreamParser() {
        super(PlanPersonPermissions.class, PlanPersonPermissionsContainer.class);
    }

    @Override
    protected void parseAttribute(String key, JsonReader reader, PlanPersonPermissions target) throws IOException {
        if (key.equals("current_person_can_edit_person")) {
            target.setCurrentPersonCanEditPerson(BaseStreamParser.readBoolean(reader));
        } else if (key.equals("current_person_can_view_person")) {
            target.setCurrentPersonCanViewPerson(BaseStreamParser.readBoolean(reader));
        } else {
            BaseStreamParser.skipValue(reader, key);
        }
    }
}
