/*
 * Maps plan records between JSON:API and the Plan model. The constructor registers one parser per
 * relationship. While reading, parseAttribute copies the scalar fields and linkRelated stores each
 * single related object or its id. attachContainer turns the attachment-type list into a
 * comma-joined id string, and attachIncluded merges a full Series from the included records into
 * the series already linked. For sending, addAttributes writes only the title.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.google.gson.JsonObject;

import com.elrinix.pco.models.AttachmentType;
import com.elrinix.pco.models.AttachmentTypes;
import com.elrinix.pco.models.JsonApiDotOrgAware;
import com.elrinix.pco.models.ModelContainer;
import com.elrinix.pco.models.organization.ServiceType;
import com.elrinix.pco.models.organization.ServiceTypes;
import com.elrinix.pco.models.people.People;
import com.elrinix.pco.models.people.Person;
import com.elrinix.pco.models.plans.Plan;
import com.elrinix.pco.models.plans.Plans;
import com.elrinix.pco.models.plans.Series;
import com.elrinix.pco.models.plans.SeriesContainer;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PlanApiStreamParser extends BaseApiStreamParser<Plan, Plans> {

    /**
     * The one plan parser serves both next_plan and previous_plan, and the one person parser
     * serves both created_by and updated_by. The relationship name, not the type, tells
     * linkRelated which field to fill.
     */
    public PlanApiStreamParser(ApiParser<ServiceType, ServiceTypes> serviceTypeParser,
            ApiParser<Plan, Plans> planParser,
            ApiParser<AttachmentType, AttachmentTypes> attachmentTypeParser,
            ApiParser<Series, SeriesContainer> seriesParser,
            ApiParser<Person, People> personParser) {
        super(Plan.class, Plans.class);

        registerParser("ServiceType", "service_type", false, serviceTypeParser);
        registerParser("Plan", "next_plan", false, planParser);
        registerParser("Plan", "previous_plan", false, planParser);
        // attachment_types is the only relationship here registered with true. It is also the only
        // one handled as a list through attachContainer rather than through linkRelated.
        registerParser("AttachmentType", "attachment_types", true, attachmentTypeParser);
        registerParser("Series", "series", false, seriesParser);
        registerParser("Person", "created_by", false, personParser);
        registerParser("Person", "updated_by", false, personParser);
    }

    /**
     * Writes into the attributes object already present in the node. No other plan field and no
     * relationship is sent.
     */
    @Override
    protected void addAttributes(JsonObject node, Plan plan) {
        JsonObject attributes = node.getAsJsonObject("attributes");
        attributes.addProperty("title", plan.getPlanTitle());
    }

    /**
     * Counts and total_length are read as ints, while dates and permissions are kept as the
     * strings received. Any unlisted name is skipped so the reader moves on to the next name.
     */
    @Override
    protected void parseAttribute(String name, JsonReader in, Plan plan) throws IOException {
        if (name.equals("dates")) {
            plan.setDates(BaseStreamParser.readString(in));
        } else if (name.equals("public")) {
            plan.setPublicFlag(BaseStreamParser.readBoolean(in));
        } else if (name.equals("created_at")) {
            plan.setCreatedAt(BaseStreamParser.readString(in));
        } else if (name.equals("permissions")) {
            plan.setPermissions(BaseStreamParser.readString(in));
        } else if (name.equals("updated_at")) {
            plan.setUpdatedAt(BaseStreamParser.readString(in));
        } else if (name.equals("title")) {
            plan.setPlanTitle(BaseStreamParser.readString(in));
        } else if (name.equals("total_length")) {
            plan.setTotalLength(BaseStreamParser.readInt(in));
        } else if (name.equals("files_expire_at")) {
            plan.setFilesExpireAt(BaseStreamParser.readString(in));
        } else if (name.equals("items_count")) {
            plan.setItemsCount(BaseStreamParser.readInt(in));
        } else if (name.equals("other_time_count")) {
            plan.setOtherTimeCount(BaseStreamParser.readInt(in));
        } else if (name.equals("plan_notes_count")) {
            plan.setPlanNotesCount(BaseStreamParser.readInt(in));
        } else if (name.equals("rehearsal_time_count")) {
            plan.setRehearsalTimeCount(BaseStreamParser.readInt(in));
        } else if (name.equals("service_time_count")) {
            plan.setServiceTimeCount(BaseStreamParser.readInt(in));
        } else if (name.equals("plan_people_count")) {
            plan.setPlanPeopleCount(BaseStreamParser.readInt(in));
        } else if (name.equals("short_dates")) {
            plan.setShortDates(BaseStreamParser.readString(in));
        } else if (name.equals("sort_date")) {
            plan.setSortDate(BaseStreamParser.readString(in));
        } else if (name.equals("last_time_at")) {
            plan.setLastTimeAt(BaseStreamParser.readString(in));
        } else if (name.equals("needed_positions_count")) {
            plan.setNeededPositionsCount(BaseStreamParser.readInt(in));
        } else if (name.equals("attachments_count")) {
            plan.setAttachmentsCount(BaseStreamParser.readInt(in));
        } else if (name.equals("multi_day")) {
            plan.setMultiDay(BaseStreamParser.readBoolean(in));
        } else if (name.equals("series_title")) {
            plan.setSeriesTitle(BaseStreamParser.readString(in));
        } else if (name.equals("can_view_order")) {
            plan.setCanViewOrder(BaseStreamParser.readBoolean(in));
        } else if (name.equals("rehearsable")) {
            plan.setRehearsable(BaseStreamParser.readBoolean(in));
        } else {
            BaseStreamParser.skipValue(in, name);
        }
    }


    /**
     * Only Series is merged. The guard skips plans with no linked series and series whose id
     * differs. A match copies fields into the linked object, so the Plan keeps the same reference.
     */
    @Override
    protected void attachIncluded(JsonApiDotOrgAware included, Plan model) {
        if (included instanceof Series) {
            if (model.getSeries() != null && model.getSeries().idMatches(included)) {
                model.getSeries().copyFrom((Series)included);
            }
        }
    }

    /**
     * Service type keeps both its id and the object, and next and previous plans keep only their
     * ids. Series, created_by and updated_by keep the objects themselves. Unknown names are
     * ignored.
     */
    @Override
    protected void linkRelated(String relationshipName,
                                     JsonApiDotOrgAware relationship, Plan model) {
        if ("service_type".equals(relationshipName) ) {
            ServiceType serviceType = (ServiceType)relationship;
            model.setServiceTypeId(serviceType.getId());
            model.setServiceType(serviceType);
        } else if ("next_plan".equals(relationshipName)) {
            model.setNextPlanId(((Plan)relationship).getId());
        } else if ("previous_plan".equals(relationshipName)) {
            model.setPrevPlanId(((Plan)relationship).getId());
        } else if ("series".equals(relationshipName)) {
            model.setSeries((Series)relationship);
        } else if ("created_by".equals(relationshipName)) {
            model.setCreatedBy((Person)relationship);
        } else if ("updated_by".equals(relationshipName)) {
            model.setUpdatedBy((Person)relationship);
        }
    }

    /**
     * Any relationship name other than attachment_types leaves the model unchanged.
     */
    @Override
    protected void attachContainer(String relationshipName, ModelContainer container, Plan model) {
        if("attachment_types".equals(relationshipName)) {
            @SuppressWarnings("unchecked") List<AttachmentType> attachmentTypes = container.getDataItemList();
            // Massage AttachmentType ids into comma seperated string
            List<String> attachmentTypeIds = new ArrayList<>();
            for (AttachmentType attachmentType : attachmentTypes) {
                attachmentTypeIds.add(Integer.toString(attachmentType.getId()));
            }
            // Puts a comma only between ids; for example, ids 3, 17 and 42 give "3,17,42". With no
            // attachment types nothing is appended, yet the setter still runs and replaces any
            // earlier value.
            StringBuilder commaSeparated = new StringBuilder();
            for(String atId : attachmentTypeIds) {
                if(commaSeparated.length() > 0) {
                    commaSeparated.append(",");
                }
                commaSeparated.append(atId);
            }
            model.setCommaSeparatedAttachmentTypeIds(commaSeparated.toString());
        }
    }
}
