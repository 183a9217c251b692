/*
 * Parses scheduled-instance records for songs. Four relationships are registered: service type,
 * plan, arrangement and key. linkRelated stores only the id of each related object on the
 * instance. The matching display names and plan dates arrive separately as plain string
 * attributes. Each relationship name passed to registerParser must equal the string compared in
 * linkRelated, or that link falls through every branch and is dropped.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.JsonApiDotOrgAware;
import com.elrinix.pco.models.organization.ServiceType;
import com.elrinix.pco.models.organization.ServiceTypes;
import com.elrinix.pco.models.plans.Plan;
import com.elrinix.pco.models.plans.Plans;
import com.elrinix.pco.models.songs.Arrangement;
import com.elrinix.pco.models.songs.Arrangements;
import com.elrinix.pco.models.songs.Key;
import com.elrinix.pco.models.songs.Keys;
import com.elrinix.pco.models.songs.SongScheduledInstance;
import com.elrinix.pco.models.songs.SongScheduledInstances;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

public class SongScheduleApiStreamParser extends BaseApiStreamParser<SongScheduledInstance, SongScheduledInstances> {
    public SongScheduleApiStreamParser(ApiParser<ServiceType, ServiceTypes> serviceTypesParser, ApiParser<Plan, Plans> plansParser, ApiParser<Arrangement, Arrangements> arrangementsParser, ApiParser<Key, Keys> keysParser) {
        super(SongScheduledInstance.class, SongScheduledInstances.class);
        registerParser("ServiceType", "service_type", false, serviceTypesParser);
        registerParser("Plan", "plan", false, plansParser);
        registerParser("Arrangement", "arrangement", false, arrangementsParser);
        registerParser("Key", "key", false, keysParser);
    }

    @Override
    protected void linkRelated(String relationshipName, JsonApiDotOrgAware obj, SongScheduledInstance songScheduledInstance) {
        // Each cast relies on the object having come from the parser registered under that same
        // relationship name in the constructor; a mismatch would throw ClassCastException.
        if ("service_type".equals(relationshipName)) {
            songScheduledInstance.setServiceTypeId(((ServiceType)obj).getId());
        } else if ("plan".equals(relationshipName)) {
            songScheduledInstance.setPlanId(((Plan)obj).getId());
        } else if ("arrangement".equals(relationshipName)) {
            songScheduledInstance.setArrangementId(((Arrangement)obj).getId());
        } else if ("key".equals(relationshipName)) {
            songScheduledInstance.setKeyId(((Key)obj).getId());
        }
    }

    @Override
    protected void parseAttribute(String fieldName, JsonReader reader, SongScheduledInstance songScheduledInstance) throws IOException {
        // These name fields are stored independently of the ids set in linkRelated, and nothing
        // here checks that the two agree.
        if (fieldName.equals("arrangement_name")) {
            songScheduledInstance.setArrangementName(BaseStreamParser.readString(reader));
        } else if (fieldName.equals("key_name")) {
            songScheduledInstance.setKeyName(BaseStreamParser.readString(reader));
        } else if (fieldName.equals("plan_dates")) {
            songScheduledInstance.setPlanDates(BaseStreamParser.readString(reader));
        } else if (fieldName.equals("service_type_name")) {
            songScheduledInstance.setServiceTypeName(BaseStreamParser.readString(reader));
        } else if (fieldName.equals("plan_sort_date")) {
            // plan_sort_date is kept as the raw string; no date parsing happens here.
            songScheduledInstance.setPlanSortDate(BaseStreamParser.readString(reader));
        } else {
            BaseStreamParser.skipValue(reader, fieldName);
        }
    }
}
