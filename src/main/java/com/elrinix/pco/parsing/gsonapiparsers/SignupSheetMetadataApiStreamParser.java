/*
 * Reads SignupSheetMetadata resources: time attributes, a conflicts array and a plan_time
 * relationship. When the plan time is linked, the metadata's start, end, type and name values are
 * copied onto that PlanTime, and the PlanTime is stored on the metadata. The linked PlanTime
 * therefore carries the times the metadata describes.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.JsonApiDotOrgAware;
import com.elrinix.pco.models.plans.NewSignupConflict;
import com.elrinix.pco.models.plans.PlanTime;
import com.elrinix.pco.models.plans.PlanTimes;
import com.elrinix.pco.models.plans.SignupSheetMetadata;
import com.elrinix.pco.models.plans.SignupSheetMetadatas;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Parses SignupSheetMetadata objects so that the the singular SignupSheetMetadata
 * goes into SignupSheetMetadatas
 */

public class SignupSheetMetadataApiStreamParser extends BaseApiStreamParser<SignupSheetMetadata, SignupSheetMetadatas> {

    public SignupSheetMetadataApiStreamParser(ApiParser<PlanTime, PlanTimes> planTimeApiDotOrgParser) {
        super(SignupSheetMetadata.class, SignupSheetMetadatas.class);
        registerParser("PlanTime", "plan_time", false, planTimeApiDotOrgParser);
    }

    /**
     * Handles one array element. A JSON null is skipped, and an object yields one
     * NewSignupConflict per key, with the key as the name and its string value as the conflict
     * text. For example, {"A":"x","B":"y"} adds two conflicts.
     */
    private void readConflict(JsonReader reader, List<NewSignupConflict> conflicts) throws IOException {
        // Each entry maps a name to its conflict text
        if (reader.peek() != JsonToken.NULL) {
            reader.beginObject();
            while (reader.hasNext()) {
                String groupName = reader.nextName();
                NewSignupConflict conflict = new NewSignupConflict();
                conflict.setName(groupName);
                String conflictDates = BaseStreamParser.readString(reader);
                conflict.setConflict(conflictDates);
                conflicts.add(conflict);
            }
            reader.endObject();
        } else {
            reader.skipValue();
        }
    }

    /**
     * The conflicts value must be a JSON array, because beginArray throws on any other token,
     * including null. An empty array gives an empty list.
     */
    private List<NewSignupConflict> readConflicts(JsonReader reader) throws IOException {
        List<NewSignupConflict> conflicts = new ArrayList<>();
        reader.beginArray();
        while (reader.hasNext()) {
            readConflict(reader, conflicts);
        }
        reader.endArray();

        return conflicts;
    }

    @Override
    protected void linkRelated(String relName, JsonApiDotOrgAware included, SignupSheetMetadata signupSheetMetadata) {
        if ("plan_time".equals(relName)) {
            // put attributes from SignupSheetMetadata inside PlanTime model
            PlanTime planTime = (PlanTime) included;
            // Writes into the included PlanTime object itself, using whatever values the metadata
            // holds when this runs. Fields not yet parsed are copied as they stand.
            planTime.setStartsAt(signupSheetMetadata.getStartsAt());
            planTime.setTimeType(signupSheetMetadata.getTimeType());
            planTime.setName(signupSheetMetadata.getTimeName());
            planTime.setEndsAt(signupSheetMetadata.getEndsAt());
            signupSheetMetadata.setPlanTime(planTime);
        }
    }

    @Override
    protected void parseAttribute(String attrName, JsonReader reader, SignupSheetMetadata signupSheetMetadata) throws IOException {
        // conflicts is the only attribute that is not a plain string, and readConflicts parses it
        // into a list.
        if (attrName.equals("conflicts")) {
            signupSheetMetadata.setConflicts(readConflicts(reader));
        } else if (attrName.equals("starts_at")) {
            signupSheetMetadata.setStartsAt(BaseStreamParser.readString(reader));
        } else if (attrName.equals("time_type")) {
            signupSheetMetadata.setTimeType(BaseStreamParser.readString(reader));
        } else if (attrName.equals("time_name")) {
            signupSheetMetadata.setTimeName(BaseStreamParser.readString(reader));
        } else if (attrName.equals("ends_at")) {
            signupSheetMetadata.setEndsAt(BaseStreamParser.readString(reader));
        } else {
            // Unknown attributes are skipped so the reader stays on the next name.
            BaseStreamParser.skipValue(reader, attrName);
        }
    }
}
