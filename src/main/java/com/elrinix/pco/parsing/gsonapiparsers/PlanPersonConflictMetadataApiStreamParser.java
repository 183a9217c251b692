/*
 * Reads scheduling conflict metadata from JSON:API into PlanPersonConflictMetadata models. The
 * injected parsers handle two to-one relationships, the last scheduled plan and the plan person,
 * and linkRelated reduces each to its id. parseAttribute reads the conflict type, the global flag,
 * the message and the preferred value.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.JsonApiDotOrgAware;
import com.elrinix.pco.models.plans.Plan;
import com.elrinix.pco.models.plans.PlanPeople;
import com.elrinix.pco.models.plans.PlanPerson;
import com.elrinix.pco.models.plans.PlanPersonConflictMetadata;
import com.elrinix.pco.models.plans.PlanPersonConflictMetadataContainer;
import com.elrinix.pco.models.plans.Plans;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

public class PlanPersonConflictMetadataApiStreamParser extends BaseApiStreamParser<PlanPersonConflictMetadata, PlanPersonConflictMetadataContainer> {

    public PlanPersonConflictMetadataApiStreamParser(ApiParser<Plan, Plans> planParser,
                                                     ApiParser<PlanPerson, PlanPeople> planPersonParser) {
        super(PlanPersonConflictMetadata.class, PlanPersonConflictMetadataContainer.class);

        // Both relationships are registered with the flag false, as single items, so they reach
        // linkRelated.
        registerParser("Plan", "last_schedule_plan", false, planParser);
        registerParser("PlanPerson", "plan_person", false, planPersonParser);
    }

    @Override
    protected void linkRelated(String key, JsonApiDotOrgAware parsed, PlanPersonConflictMetadata container) {
        if ("last_schedule_plan".equals(key)) {
            container.setLastSchedulePlanId(((Plan) parsed).getId());
        } else if ("plan_person".equals(key)) {
            container.setPlanPersonId(((PlanPerson) parsed).getId());
        }
    }

    @Override
    protected void parseAttribute(String key, JsonReader reader, PlanPersonConflictMetadata target) throws IOException {
        // preferred is read as a string, not a boolean, and any unlisted key is skipped.
        if (key.equals("conflict_type")) {
            target.setConflictType(BaseStreamParser.readString(reader));
        } else if (key.equals("global_conflict")) {
            target.setGlobalConflict(BaseStreamParser.readBoolean(reader));
        } else if (key.equals("message")) {
            target.setMessage(BaseStreamParser.readString(reader));
        } else if (key.equals("preferred")) {
            target.setPreferred(BaseStreamParser.readString(reader));
        } else {
            BaseStreamParser.skipValue(reader, key);
        }
    }
}
