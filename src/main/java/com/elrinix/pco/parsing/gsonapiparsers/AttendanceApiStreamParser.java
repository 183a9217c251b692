/*
 * Parses attendance records. The constructor registers parsers for the "plan_time" and
 * "plan_person" relationships, and linkRelated copies each related item's id onto the attendance.
 * Three check-in attributes are read as strings with exact key matches, and any other key is
 * skipped. Once links are read, afterLinks reduces the absolute self link to its path and query,
 * as the attachment parser does.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.JsonApiDotOrgAware;
import com.elrinix.pco.models.plans.Attendance;
import com.elrinix.pco.models.plans.Attendances;
import com.elrinix.pco.models.plans.PlanPeople;
import com.elrinix.pco.models.plans.PlanPerson;
import com.elrinix.pco.models.plans.PlanTime;
import com.elrinix.pco.models.plans.PlanTimes;

import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public class AttendanceApiStreamParser extends BaseApiStreamParser<Attendance, Attendances> {

    public AttendanceApiStreamParser(ApiParser<PlanTime, PlanTimes> planTimeParser, ApiParser<PlanPerson, PlanPeople> planPersonParser) {
        super(Attendance.class, Attendances.class);
        registerParser("PlanTime", "plan_time", false, planTimeParser);
        registerParser("PlanPerson", "plan_person", false, planPersonParser);
    }

    @Override
    protected void linkRelated(String key, JsonApiDotOrgAware relationship, Attendance attendance) {
        if ("plan_time".equals(key)) {
            // Each cast relies on the parser registered under that key producing that type; any
            // other key is ignored.
            attendance.setPlanTimeId(((PlanTime)relationship).getId());
        } else if ("plan_person".equals(key)) {
            attendance.setPlanPersonId(((PlanPerson) relationship).getId());
        }
    }

    @Override
    protected void parseAttribute(String name, JsonReader in, Attendance attendance) throws IOException {
        if (name.equals("check_ins_event_id")) {
            // Check-in ids and times are kept as strings, so a JSON null becomes "".
            attendance.setCheckInsEventId(readString(in));
        } else if (name.equals("check_ins_event_period_id")) {
            attendance.setCheckInsEventPeriodId(readString(in));
        } else if (name.equals("checked_in_at")) {
            attendance.setCheckedInAt(readString(in));
        } else {
            skipValue(in, name);
        }
    }

    @Override
    protected void afterLinks(JsonApiDotOrgAware item) {
        if (item instanceof Attendance) {
            // The self link must be present in the item's links for the conversion below to
            // produce a path.
            String qualifiedSelfLink = item.getLinks().get("self");
            String relativeLink = qualifiedSelfLink;
            try {
                URL selfUrl = new URL(qualifiedSelfLink);
                // An absolute link with path /p/9 and query a=1 becomes "/p/9?a=1"; without a
                // query, only the path is kept.
                relativeLink = selfUrl.getPath();
                if (selfUrl.getQuery() != null) {
                    relativeLink += "?" + selfUrl.getQuery();
                }
            } catch (MalformedURLException e) {
                // do nothing -- keep qualifiedSelfLink
            }
            ((Attendance)item).setApiLink(relativeLink);
        }
    }

}
