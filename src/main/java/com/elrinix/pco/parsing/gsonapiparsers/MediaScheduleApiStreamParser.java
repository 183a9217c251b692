/*
 * Parses media schedule records by reading four string attributes and turning the plan and
 * service_type relationships into id fields. The constructor registers the supplied plan and
 * service-type parsers under those relationship names. linkRelated then receives each parsed
 * related object and copies its id onto the MediaSchedule.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.JsonApiDotOrgAware;
import com.elrinix.pco.models.media.MediaSchedule;
import com.elrinix.pco.models.media.MediaSchedules;
import com.elrinix.pco.models.organization.ServiceType;
import com.elrinix.pco.models.organization.ServiceTypes;
import com.elrinix.pco.models.plans.Plan;
import com.elrinix.pco.models.plans.Plans;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

public class MediaScheduleApiStreamParser extends BaseApiStreamParser<MediaSchedule, MediaSchedules> {

    public MediaScheduleApiStreamParser(ApiParser<Plan, Plans> planParser, ApiParser<ServiceType, ServiceTypes> serviceTypeParser) {
        super(MediaSchedule.class, MediaSchedules.class);
        // These relationship names must match the strings tested in linkRelated; if one is renamed
        // without the other, the corresponding id is never set.
        registerParser("Plan", "plan", false, planParser);
        registerParser("ServiceType", "service_type", false, serviceTypeParser);
    }

    @Override
    protected void parseAttribute(String name, JsonReader jsonReader, MediaSchedule updatedEntity) throws IOException {
        // Names are matched exactly, so differently cased fields fall through to skipValue.
        if (name.equals("plan_dates")) {
            updatedEntity.setPlanDates(BaseStreamParser.readString(jsonReader));
        } else if (name.equals("plan_short_dates")) {
            updatedEntity.setPlanShortDates(BaseStreamParser.readString(jsonReader));
        } else if (name.equals("plan_sort_date")) {
            updatedEntity.setPlanSortDate(BaseStreamParser.readString(jsonReader));
        } else if (name.equals("service_type_name")) {
            updatedEntity.setServiceTypeName(BaseStreamParser.readString(jsonReader));
        } else {
            BaseStreamParser.skipValue(jsonReader, name);
        }
    }

     @Override
    protected void linkRelated(String relationshipName, JsonApiDotOrgAware aware, MediaSchedule mediaSchedule) {
        // The casts assume that "plan" delivers a Plan and "service_type" delivers a ServiceType,
        // as registered in the constructor. Other relationship names are ignored.
        if ("plan".equals(relationshipName)) {
            mediaSchedule.setPlanId(((Plan)aware).getId());
        } else if ("service_type".equals(relationshipName)) {
            mediaSchedule.setServiceTypeId(((ServiceType)aware).getId());
        }
    }

}
