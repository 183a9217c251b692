/*
 * Part of the stand-in API server (see StubServer): the action endpoints, POSTed to a resource's
 * path plus a verb (accept, decline, update, delete, mark_read, assign_tags, open, ...). Each changes
 * the stored resources the way the action says.
 */
package com.elrinix.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class Actions {

    private static final Set<String> VERBS = new HashSet<>(Arrays.asList(
            "accept", "decline", "update", "delete", "mark_read", "mark_unread", "mark_all_read", "assign_tags",
            "open", "preview", "last_played", "viewed", "item_reorder", "generate_identifier", "view_html", "set_preferred_app",
            "skip", "skip_filter", "set_delivery_preference", "team_options", "build_plan", "create_plans", "import",
            "team_info", "plan_person_conflicts", "conflicts", "blockout_schedule_conflicts", "schedule_for_access_code",
            "live_notification_register", "live_notification_unregister", "rehearsal_mix_search", "praise_charts_search",
            "rehearsal_mix_find_song", "request_schedule_permission"));

    /** Actions that only answer (nothing stored changes), so no live-update event follows them. */
    private static final Set<String> READ_ONLY = new HashSet<>(Arrays.asList(
            "open", "preview", "last_played", "generate_identifier", "view_html", "skip_filter", "team_options",
            "build_plan", "team_info", "plan_person_conflicts", "conflicts", "blockout_schedule_conflicts",
            "schedule_for_access_code", "rehearsal_mix_search", "praise_charts_search", "rehearsal_mix_find_song"));

    private Actions() {
    }

    static boolean changesNothing(String verb) {
        return READ_ONLY.contains(verb);
    }

    static boolean isAction(String verb) {
        return VERBS.contains(verb);
    }

    /** @return the document to answer with, or null for an empty 204 */
    static JsonObject run(Store store, String verb, String path, JsonObject target, JsonObject posted) {
        JsonObject data = StubServer.data(posted);
        JsonObject attrs = Store.obj(data, "attributes");
        JsonObject a = target.getAsJsonObject("attributes");
        switch (verb) {
            case "accept":
                if (target.get("type").getAsString().equals("SignupSheet")) {
                    return signUp(store, path, target);
                } else {
                    String status = declinedAll(data, target) ? "D" : "C";
                    a.addProperty("status", status);
                    a.add("declined_plan_time_ids", ids(Store.obj(data, "relationships"), "declined_plan_times"));
                    if (attrs.has("reason")) {
                        a.add("decline_reason", attrs.get("reason"));
                    }
                    planPersonStatus(store, target, status);
                }
                return null;
            case "decline":
                a.addProperty("status", "D");
                if (attrs.has("reason")) {
                    a.add("decline_reason", attrs.get("reason"));
                }
                planPersonStatus(store, target, "D");
                return null;
            case "update":
                Store.merge(target, data);
                return null;
            case "delete":
                store.delete(path);
                return null;
            case "mark_read":
                a.addProperty("read_at", StubServer.now());
                return null;
            case "mark_unread":
                a.remove("read_at");
                a.add("read_at", com.google.gson.JsonNull.INSTANCE);
                return null;
            case "mark_all_read":
                for (JsonObject m : store.members(path + "/messages")) {
                    m.getAsJsonObject("attributes").addProperty("read_at", StubServer.now());
                }
                return null;
            case "set_preferred_app":
                if (attrs.has("app")) {
                    a.add("preferred_app", attrs.get("app"));
                }
                return null;
            case "request_schedule_permission":
                a.addProperty("schedule_managee_permission", "requested");
                return null;
            case "viewed":
                a.addProperty("viewed", true);
                return null;
            case "assign_tags": {
                String tagsPath = path + "/tags";
                for (JsonObject old : store.members(tagsPath)) {
                    store.delete(tagsPath + "/" + old.get("id").getAsString());
                    store.add("/services/v2/tags", old);
                }
                for (JsonElement id : ids(Store.obj(data, "relationships"), "tags")) {
                    JsonObject tag = store.get("Tag", id.getAsString());
                    if (tag != null) {
                        store.add(tagsPath, tag);
                    }
                }
                return null;
            }
            case "item_reorder": {
                List<String> order = new ArrayList<>();
                JsonElement seq = attrs.get("sequence");
                if (seq != null && seq.isJsonArray()) {
                    seq.getAsJsonArray().forEach(e -> order.add(e.getAsString()));
                }
                store.reorder(path + "/items", order);
                int i = 1;
                for (JsonObject item : store.members(path + "/items")) {
                    item.getAsJsonObject("attributes").addProperty("sequence", i++);
                }
                return null;
            }
            case "open":
            case "preview": {
                JsonObject act = new JsonObject();
                act.addProperty("activity_type", verb);
                act.addProperty("attachment_url", Store.str(target, "url"));
                JsonObject rels = new JsonObject();
                JsonObject att = new JsonObject();
                JsonObject ref = new JsonObject();
                ref.addProperty("type", target.get("type").getAsString());
                ref.addProperty("id", target.get("id").getAsString());
                att.add("data", ref);
                rels.add("attachment", att);
                return Store.doc(Store.resource("AttachmentActivity", target.get("id").getAsString(), act, rels, new JsonObject()));
            }
            case "last_played": {
                JsonObject lp = new JsonObject();
                lp.addProperty("last_played_on", Store.str(target, "url"));
                return Store.doc(Store.resource("AttachmentLastPlayed", target.get("id").getAsString(), lp, new JsonObject(), new JsonObject()));
            }
            case "generate_identifier": {
                JsonObject id = new JsonObject();
                id.addProperty("encrypted_identifier", Integer.toHexString((target.get("id").getAsString() + "services").hashCode()));
                return Store.doc(Store.resource("Identifier", target.get("id").getAsString(), id, new JsonObject(), new JsonObject()));
            }
            case "view_html": {
                JsonObject html = new JsonObject();
                html.addProperty("html", "<html><body><h2>" + Store.str(target, "subject") + "</h2></body></html>");
                return Store.doc(Store.resource("MessageHtml", target.get("id").getAsString(), html, new JsonObject(), new JsonObject()));
            }
            case "skip":
                a.addProperty("skipped", attrs.has("skipped") && attrs.get("skipped").getAsBoolean());
                return null;
            case "skip_filter": {
                // the posted attachments that are marked skipped, as SkippedAttachment resources
                List<JsonObject> out = new ArrayList<>();
                for (JsonElement id : ids(Store.obj(data, "relationships"), "attachment")) {
                    for (JsonObject att : store.all("Attachment")) {
                        if (att.get("id").getAsString().equals(id.getAsString())
                                && Store.bool(att, "skipped")) {
                            JsonObject sk = new JsonObject();
                            sk.addProperty("skipped", true);
                            JsonObject rels = new JsonObject();
                            rels.add("attachment", ref("Attachment", id.getAsString()));
                            rels.add("person", ref("Person", target.get("id").getAsString()));
                            out.add(Store.resource("SkippedAttachment", "skip-" + id.getAsString(), sk, rels, new JsonObject()));
                        }
                    }
                }
                return listDoc(out);
            }
            case "set_delivery_preference": {
                // text messages need a verified mobile number of the person
                if ("sms".equals(text(attrs, "option_key")) && bool(attrs, "enabled")
                        && store.members("/people/v2/people/" + Store.last(path) + "/phone_numbers").stream().noneMatch(n -> Store.bool(n, "verified"))) {
                    return StubServer.errors("422", "Unprocessable Entity", "A verified mobile number is needed for SMS", "option_key");
                }
                // one preference per app, notifiable and option: stored, or changed when it exists
                String prefs = path + "/delivery_preferences";
                for (JsonObject old : store.members(prefs)) {
                    JsonObject o = old.getAsJsonObject("attributes");
                    if (same(o, attrs, "app_id") && same(o, attrs, "notifiable_key") && same(o, attrs, "option_key")) {
                        Store.merge(old, data);
                        return Store.doc(old);
                    }
                }
                JsonObject body = data.deepCopy();
                body.addProperty("type", "DeliveryPreference");
                return Store.doc(store.create(prefs, body));
            }
            case "team_options":
                return Store.doc(Store.resource("TeamOptions", "team-options", teamOptions(store, target), new JsonObject(), new JsonObject()));
            case "build_plan": {
                // what a new plan of this service type would start with: its service time and the templates
                String base = attrs.has("base_date") && attrs.get("base_date").isJsonPrimitive()
                        ? attrs.get("base_date").getAsString() : StubServer.now();
                String day = base.length() >= 10 ? base.substring(0, 10) : base;
                List<JsonObject> out = new ArrayList<>();
                JsonObject time = new JsonObject();
                time.addProperty("name", "Service");
                time.addProperty("starts_at", day + "T15:00:00Z");
                time.addProperty("ends_at", day + "T16:00:00Z");
                time.addProperty("time_type", "service");
                out.add(Store.resource("PlanTime", "0", time, new JsonObject(), new JsonObject()));
                out.addAll(store.members(path + "/plan_templates"));
                return listDoc(out);
            }
            case "create_plans":
                return listDoc(createPlans(store, path, target, data));
            case "import": {
                JsonElement src = attrs.get("source_id");
                if (src != null && src.isJsonPrimitive()) {
                    String from = Store.parent(path) + "/" + src.getAsString();
                    copyPlanParts(store, from, path, bool(attrs, "copy_items"), bool(attrs, "copy_notes"), bool(attrs, "copy_people"));
                }
                return null;
            }
            case "team_info": {
                // the plan's teams and positions, who is scheduled and what is still needed
                String st = Store.parent(Store.parent(path));
                List<JsonObject> out = new ArrayList<>();
                for (JsonObject team : store.members(st + "/teams")) {
                    out.add(team);
                    for (JsonElement pos : ids(team.getAsJsonObject("relationships"), "team_positions")) {
                        JsonObject tp = store.get("TeamPosition", pos.getAsString());
                        if (tp != null) {
                            out.add(tp);
                        }
                    }
                }
                out.addAll(store.members(path + "/team_members"));
                out.addAll(store.members(path + "/needed_positions"));
                return listDoc(out);
            }
            case "conflicts": // a team member's own: the same, for the member's person on its plan
            case "plan_person_conflicts": {
                // what would stand against scheduling the person: each of their blockouts that overlaps
                // one of the plan's times, as a BlockoutDate (nothing for a free person)
                boolean member = verb.equals("conflicts");
                JsonObject personRef = one(Store.obj(member ? target : data, "relationships"), "person");
                String planPath = member ? Store.parent(Store.parent(path)) : path;
                List<JsonObject> out = new ArrayList<>();
                if (personRef != null) {
                    String personId = personRef.get("id").getAsString();
                    for (JsonObject blockout : store.members("/services/v2/people/" + personId + "/blockouts")) {
                        for (JsonObject time : store.members(planPath + "/plan_times")) {
                            if (Store.str(blockout, "starts_at").compareTo(Store.str(time, "ends_at")) < 0
                                    && Store.str(time, "starts_at").compareTo(Store.str(blockout, "ends_at")) < 0) {
                                JsonObject ba = new JsonObject();
                                for (String k : new String[]{"starts_at", "ends_at", "reason"}) {
                                    ba.add(k, blockout.getAsJsonObject("attributes").get(k));
                                }
                                JsonObject br = new JsonObject();
                                br.add("person", ref("Person", personId));
                                out.add(Store.resource("BlockoutDate", blockout.get("id").getAsString(), ba, br, new JsonObject()));
                                break;
                            }
                        }
                    }
                }
                return listDoc(out);
            }
            case "schedule_for_access_code": {
                JsonElement code = attrs.get("access_code");
                JsonObject schedule = code == null || !code.isJsonPrimitive() ? null : store.get("Schedule", code.getAsString());
                return schedule == null ? StubServer.errors("404", "Not Found", "No schedule has this access code", "access_code") : Store.doc(schedule);
            }
            case "live_notification_register":
            case "live_notification_unregister":
                a.addProperty("live_notifications", verb.endsWith("_register"));
                return null;
            case "blockout_schedule_conflicts": {
                // the person's schedules with a plan time inside the posted blockout's dates, one
                // conflict each, carrying the schedule's attributes and relationships
                List<JsonObject> out = new ArrayList<>();
                for (JsonObject schedule : store.all("Schedule")) {
                    if (!Store.relId(schedule, "person").equals(Store.last(path))) {
                        continue;
                    }
                    for (JsonElement id : ids(schedule.getAsJsonObject("relationships"), "times")) {
                        JsonObject time = store.get("PlanTime", id.getAsString());
                        if (time != null && text(attrs, "starts_at").compareTo(Store.str(time, "ends_at")) <= 0
                                && Store.str(time, "starts_at").compareTo(text(attrs, "ends_at")) <= 0) {
                            out.add(Store.resource("BlockoutScheduleConflict", schedule.get("id").getAsString(),
                                    schedule.getAsJsonObject("attributes"), schedule.getAsJsonObject("relationships"), new JsonObject()));
                            break;
                        }
                    }
                }
                return listDoc(out);
            }
            case "rehearsal_mix_search":
                // the catalogue's recordings whose title holds the query, or whose CCLI number it is
                return listDoc(search(store, "RehearsalMixSearchResult", text(attrs, "query"), ""));
            case "praise_charts_search":
                return listDoc(search(store, "PraiseChartsPurchase", text(attrs, "title"), text(attrs, "ccli_number")));
            case "rehearsal_mix_find_song": {
                JsonElement id = attrs.get("rehearsal_mix_id");
                JsonObject song = id == null || !id.isJsonPrimitive() ? null : store.get("RehearsalMixSong", id.getAsString());
                return song == null ? StubServer.errors("404", "Not Found", "No such recording", "rehearsal_mix_id") : Store.doc(song);
            }
            default:
                return null;
        }
    }

    /** A plan person belongs to the plan and service type whose team_members it is listed under. */
    static void planRelations(JsonObject planPerson, String collectionPath) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("/services/v2/service_types/([^/]+)/plans/([^/]+)/team_members").matcher(collectionPath);
        if (m.matches()) {
            planPerson.getAsJsonObject("relationships").add("plan", ref("Plan", m.group(2)));
            planPerson.getAsJsonObject("relationships").add("service_type", ref("ServiceType", m.group(1)));
        }
    }

    /**
     * A plan person's schedule: the plan, team and position with the plan person's status, listed with
     * the person's schedules and those of each household that holds the person, with its plan times.
     */
    static void schedule(Store store, JsonObject planPerson, String planPath) {
        JsonObject plan = store.find(planPath);
        JsonObject rels = planPerson.getAsJsonObject("relationships");
        String personId = Store.relId(planPerson, "person");
        JsonObject organization = store.find("/services/v2");
        JsonArray times = ids(rels, "times");
        List<String> timeNames = new ArrayList<>();
        times.forEach(t -> timeNames.add(Store.str(store.get("PlanTime", t.getAsString()), "name")));
        JsonObject sa = new JsonObject();
        sa.addProperty("status", Store.str(planPerson, "status"));
        sa.addProperty("sort_date", Store.str(plan, "sort_date"));
        sa.addProperty("service_type_name", Store.str(store.get("ServiceType", Store.relId(planPerson, "service_type")), "name"));
        sa.addProperty("person_name", Store.str(store.get("Person", personId), "full_name"));
        sa.addProperty("team_name", Store.str(store.get("Team", Store.relId(planPerson, "team")), "name"));
        sa.addProperty("team_position_name", Store.str(planPerson, "team_position_name"));
        sa.addProperty("dates", Store.str(plan, "dates"));
        sa.addProperty("short_dates", Store.str(plan, "short_dates"));
        sa.addProperty("organization_name", Store.str(organization, "name"));
        sa.addProperty("organization_time_zone", Store.str(organization, "time_zone"));
        sa.addProperty("position_display_times", String.join(", ", timeNames));
        sa.addProperty("decline_reason", Store.str(planPerson, "decline_reason"));
        sa.addProperty("organization_twenty_four_hour_time", Store.bool(organization, "twenty_four_hour_time"));
        sa.addProperty("can_accept_partial", times.size() > 1);
        sa.addProperty("plan_visible", Store.bool(plan, "can_view_order"));
        sa.addProperty("plan_visible_to_me", Store.bool(plan, "can_view_order"));
        sa.addProperty("can_rehearse", Store.bool(plan, "rehearsable"));
        JsonObject sr = new JsonObject();
        for (String name : new String[]{"person", "service_type", "plan", "times", "team"}) {
            sr.add(name, rels.get(name));
        }
        sr.add("organization", ref("Organization", organization.get("id").getAsString()));
        sr.add("plan_person", ref("PlanPerson", planPerson.get("id").getAsString()));
        List<String> lists = new ArrayList<>(Arrays.asList("/services/v2/people/" + personId + "/schedules", "/services/v2/people/" + personId + "/unscoped_schedules"));
        for (JsonObject other : store.all("Person")) {
            String household = "/services/v2/people/" + other.get("id").getAsString() + "/household_members";
            if (!other.get("id").getAsString().equals(personId) && store.members(household).stream().anyMatch(m -> personId.equals(Store.relId(m, "person")))) {
                lists.add(household + "/" + personId + "/schedules");
            }
        }
        JsonObject body = new JsonObject();
        body.addProperty("type", "Schedule");
        body.add("attributes", sa);
        body.add("relationships", sr);
        JsonObject schedule = store.create(lists.get(0), body);
        for (String list : lists) {
            store.add(list, schedule);
            for (JsonElement t : times) {
                store.add(list + "/" + schedule.get("id").getAsString() + "/plan_times", store.get("PlanTime", t.getAsString()));
                store.add(list + "/" + schedule.get("id").getAsString() + "/scheduled_plan_times", store.get("PlanTime", t.getAsString()));
            }
        }
    }

    /** Resources of a type whose title holds the text (ignoring case) or whose ccli_number is the text or the number. */
    private static List<JsonObject> search(Store store, String type, String text, String ccli) {
        List<JsonObject> out = new ArrayList<>();
        String q = text.trim().toLowerCase();
        for (JsonObject r : store.all(type)) {
            String number = Store.str(r, "ccli_number");
            if ((!q.isEmpty() && (Store.str(r, "title").toLowerCase().contains(q) || q.equals(number)))
                    || (!ccli.isEmpty() && ccli.equals(number))) {
                out.add(r);
            }
        }
        return out;
    }

    /**
     * Signing up for a sheet fills one of the plan's needed positions for the sheet's team position:
     * the person becomes a confirmed plan person of that team and the sheet is no longer offered.
     * With no such position left, the sheet cannot be taken (422).
     */
    private static JsonObject signUp(Store store, String sheetPath, JsonObject sheet) {
        JsonObject plan = one(sheet.getAsJsonObject("relationships"), "plan");
        JsonObject position = one(sheet.getAsJsonObject("relationships"), "team_position");
        // the path's person, or the household member whose sheet it is (people/{me}/household_members/{member}/...)
        String personId = sheetPath.replaceFirst("^/services/v2/people/(?:[^/]+/household_members/([^/]+)|([^/]+))/.*$", "$1$2");
        JsonObject person = store.get("Person", personId);
        String planPath = null;
        JsonObject needed = null;
        if (plan != null && position != null) {
            for (JsonObject st : store.all("ServiceType")) {
                String candidate = "/services/v2/service_types/" + st.get("id").getAsString() + "/plans/" + plan.get("id").getAsString();
                if (store.find(candidate) != null) {
                    planPath = candidate;
                }
            }
            for (JsonObject np : planPath == null ? new ArrayList<JsonObject>() : store.members(planPath + "/needed_positions")) {
                JsonObject tp = one(np.getAsJsonObject("relationships"), "team_position");
                JsonElement quantity = np.getAsJsonObject("attributes").get("quantity");
                if (tp != null && tp.get("id").getAsString().equals(position.get("id").getAsString())
                        && quantity != null && quantity.getAsInt() > 0) {
                    needed = np;
                }
            }
        }
        if (needed == null || person == null) {
            return StubServer.errors("422", "Unprocessable Entity", "Position is already filled", "signup_sheet");
        }
        int left = needed.getAsJsonObject("attributes").get("quantity").getAsInt() - 1;
        if (left == 0) {
            store.delete(planPath + "/needed_positions/" + needed.get("id").getAsString());
        } else {
            needed.getAsJsonObject("attributes").addProperty("quantity", left);
        }
        JsonObject pa = new JsonObject();
        pa.addProperty("name", Store.str(person, "full_name"));
        pa.addProperty("status", "C");
        pa.addProperty("notes", "");
        pa.addProperty("team_position_name", Store.str(sheet, "position_name"));
        pa.addProperty("photo_thumbnail", Store.str(person, "photo_thumbnail_url"));
        pa.addProperty("decline_reason", "");
        pa.addProperty("prepare_notification", false);
        JsonObject pr = new JsonObject();
        pr.add("person", ref("Person", personId));
        pr.add("plan", ref("Plan", plan.get("id").getAsString()));
        pr.add("service_type", ref("ServiceType", planPath.replaceFirst("^/services/v2/service_types/([^/]+)/.*$", "$1")));
        JsonObject team = one(sheet.getAsJsonObject("relationships"), "team");
        if (team != null) {
            pr.add("team", ref("Team", team.get("id").getAsString()));
        }
        JsonArray times = new JsonArray();
        JsonObject time = one(needed.getAsJsonObject("relationships"), "time");
        if (time != null) {
            times.add(time.deepCopy());
        }
        JsonObject timesRel = new JsonObject();
        timesRel.add("data", times);
        pr.add("times", timesRel);
        JsonObject body = new JsonObject();
        body.addProperty("type", "PlanPerson");
        body.add("attributes", pa);
        body.add("relationships", pr);
        schedule(store, store.create(planPath + "/team_members", body), planPath);
        store.delete(sheetPath);
        return null;
    }

    static JsonObject listDoc(List<JsonObject> items) {
        JsonArray arr = new JsonArray();
        items.forEach(arr::add);
        JsonObject d = new JsonObject();
        d.add("data", arr);
        JsonObject meta = new JsonObject();
        meta.addProperty("total_count", items.size());
        meta.addProperty("count", items.size());
        d.add("meta", meta);
        return d;
    }

    static JsonObject ref(String type, String id) {
        JsonObject r = new JsonObject();
        r.addProperty("type", type);
        r.addProperty("id", id);
        JsonObject rel = new JsonObject();
        rel.add("data", r);
        return rel;
    }

    private static JsonObject one(JsonObject rels, String name) {
        JsonElement r = rels.get(name);
        if (r != null && r.isJsonObject() && r.getAsJsonObject().get("data") != null && r.getAsJsonObject().get("data").isJsonObject()) {
            JsonObject d = r.getAsJsonObject().getAsJsonObject("data");
            return d.has("id") ? d : null;
        }
        return null;
    }

    private static String text(JsonObject attrs, String key) {
        JsonElement v = attrs.get(key);
        return v == null || !v.isJsonPrimitive() ? "" : v.getAsString();
    }

    private static boolean same(JsonObject a, JsonObject b, String key) {
        return String.valueOf(a.get(key)).equals(String.valueOf(b.get(key)));
    }

    private static boolean bool(JsonObject attrs, String key) {
        JsonElement v = attrs.get(key);
        return v != null && v.isJsonPrimitive() && v.getAsBoolean();
    }

    /** Every team of the organization as a team option of the signed-in person. */
    private static JsonObject teamOptions(Store store, JsonObject organization) {
        JsonArray options = new JsonArray();
        for (JsonObject team : store.all("Team")) {
            JsonObject o = new JsonObject();
            o.addProperty("id", Integer.parseInt(team.get("id").getAsString()));
            o.addProperty("name", Store.str(team, "name"));
            o.addProperty("is_archived", false);
            o.addProperty("is_my_team", true);
            o.addProperty("is_team_i_lead", false);
            JsonArray positions = new JsonArray();
            for (JsonElement pos : ids(team.getAsJsonObject("relationships"), "team_positions")) {
                JsonObject tp = store.get("TeamPosition", pos.getAsString());
                if (tp != null) {
                    JsonObject p = new JsonObject();
                    p.addProperty("id", Integer.parseInt(pos.getAsString()));
                    p.addProperty("name", Store.str(tp, "name"));
                    positions.add(p);
                }
            }
            o.add("positions", positions);
            JsonObject stRef = one(team.getAsJsonObject("relationships"), "service_type");
            if (stRef != null) {
                JsonObject st = store.get("ServiceType", stRef.get("id").getAsString());
                JsonObject s = new JsonObject();
                s.addProperty("id", Integer.parseInt(stRef.get("id").getAsString()));
                s.addProperty("name", st == null ? "" : Store.str(st, "name"));
                JsonArray folders = new JsonArray();
                JsonObject parent = st == null ? null : one(st.getAsJsonObject("relationships"), "parent");
                if (parent != null) {
                    folders.add(Integer.parseInt(parent.get("id").getAsString()));
                }
                s.add("path", folders);
                o.add("service_type", s);
            }
            options.add(o);
        }
        JsonObject attrs = new JsonObject();
        attrs.add("options", options);
        return attrs;
    }

    /** count plans after the last one (or from base_date), a week apart, copying from the given plan. */
    private static List<JsonObject> createPlans(Store store, String path, JsonObject serviceType, JsonObject data) {
        JsonObject attrs = Store.obj(data, "attributes");
        int count = attrs.has("count") && attrs.get("count").isJsonPrimitive() ? Math.max(1, attrs.get("count").getAsInt()) : 1;
        String plans = path + "/plans";
        java.time.LocalDate day;
        if (attrs.has("base_date") && attrs.get("base_date").isJsonPrimitive()) {
            day = java.time.LocalDate.parse(attrs.get("base_date").getAsString().substring(0, 10));
        } else {
            day = java.time.LocalDate.now(java.time.ZoneOffset.UTC);
            for (JsonObject p : store.members(plans)) {
                String sd = Store.str(p, "sort_date");
                if (sd.length() >= 10) {
                    java.time.LocalDate d = java.time.LocalDate.parse(sd.substring(0, 10)).plusWeeks(1);
                    if (d.isAfter(day)) {
                        day = d;
                    }
                }
            }
        }
        JsonObject from = one(Store.obj(data, "relationships"), "plan");
        List<JsonObject> out = new ArrayList<>();
        for (int i = 0; i < count; i++, day = day.plusWeeks(1)) {
            String sd = day + "T15:00:00Z";
            String dates = day.getMonth().getDisplayName(java.time.format.TextStyle.FULL, java.util.Locale.US) + " " + day.getDayOfMonth() + ", " + day.getYear();
            String shortDates = day.getMonth().getDisplayName(java.time.format.TextStyle.SHORT, java.util.Locale.US) + " " + day.getDayOfMonth();
            JsonObject pa = new JsonObject();
            pa.addProperty("title", "");
            pa.addProperty("dates", dates);
            pa.addProperty("short_dates", shortDates);
            pa.addProperty("sort_date", sd);
            pa.addProperty("last_time_at", sd);
            pa.addProperty("created_at", StubServer.now());
            pa.addProperty("updated_at", StubServer.now());
            pa.addProperty("permissions", "Administrator");
            pa.addProperty("public", false);
            pa.addProperty("multi_day", false);
            pa.addProperty("can_view_order", true);
            pa.addProperty("rehearsable", true);
            JsonObject pr = new JsonObject();
            pr.add("service_type", ref("ServiceType", serviceType.get("id").getAsString()));
            JsonObject attachmentTypes = new JsonObject();
            attachmentTypes.add("data", new JsonArray());
            pr.add("attachment_types", attachmentTypes);
            JsonObject body = new JsonObject();
            body.addProperty("type", "Plan");
            body.add("attributes", pa);
            body.add("relationships", pr);
            JsonObject plan = store.create(plans, body);
            String planPath = plans + "/" + plan.get("id").getAsString();
            JsonObject time = new JsonObject();
            time.addProperty("type", "PlanTime");
            JsonObject ta = new JsonObject();
            ta.addProperty("name", "Service");
            ta.addProperty("starts_at", sd);
            ta.addProperty("ends_at", day + "T16:00:00Z");
            ta.addProperty("time_type", "service");
            ta.add("team_reminders", new JsonArray());
            time.add("attributes", ta);
            store.create(planPath + "/plan_times", time);
            if (from != null) {
                copyPlanParts(store, plans + "/" + from.get("id").getAsString(), planPath,
                        bool(attrs, "copy_items"), bool(attrs, "copy_notes"), bool(attrs, "copy_people"));
            }
            out.add(plan);
        }
        return out;
    }

    private static void copyPlanParts(Store store, String fromPlan, String toPlan, boolean items, boolean notes, boolean people) {
        String[][] parts = {{"items", String.valueOf(items)}, {"notes", String.valueOf(notes)}, {"team_members", String.valueOf(people)}};
        for (String[] part : parts) {
            if (!Boolean.parseBoolean(part[1])) {
                continue;
            }
            for (JsonObject r : store.members(fromPlan + "/" + part[0])) {
                JsonObject body = new JsonObject();
                body.addProperty("type", r.get("type").getAsString());
                body.add("attributes", r.getAsJsonObject("attributes").deepCopy());
                body.add("relationships", r.getAsJsonObject("relationships").deepCopy());
                JsonObject copy = store.create(toPlan + "/" + part[0], body);
                if (copy.get("type").getAsString().equals("PlanPerson")) {
                    planRelations(copy, toPlan + "/" + part[0]);
                }
            }
        }
    }

    /** Accepting with every one of the schedule's times declined is a decline. */
    private static boolean declinedAll(JsonObject data, JsonObject schedule) {
        JsonArray times = ids(schedule.getAsJsonObject("relationships"), "times");
        return times.size() > 0 && ids(Store.obj(data, "relationships"), "declined_plan_times").asList().containsAll(times.asList());
    }

    private static JsonArray ids(JsonObject rels, String name) {
        JsonArray out = new JsonArray();
        JsonElement r = rels.get(name);
        if (r != null && r.isJsonObject() && r.getAsJsonObject().get("data") != null && r.getAsJsonObject().get("data").isJsonArray()) {
            for (JsonElement e : r.getAsJsonObject().getAsJsonArray("data")) {
                if (e.isJsonObject() && e.getAsJsonObject().has("id")) {
                    out.add(e.getAsJsonObject().get("id").getAsString());
                }
            }
        }
        return out;
    }

    /** A schedule's answer is also its plan person's status. */
    private static void planPersonStatus(Store store, JsonObject schedule, String status) {
        JsonElement rel = schedule.getAsJsonObject("relationships").get("plan_person");
        if (rel != null && rel.isJsonObject() && rel.getAsJsonObject().get("data") != null && rel.getAsJsonObject().get("data").isJsonObject()) {
            JsonObject pp = store.get("PlanPerson", rel.getAsJsonObject().getAsJsonObject("data").get("id").getAsString());
            if (pp != null) {
                pp.getAsJsonObject("attributes").addProperty("status", status);
            }
        }
    }
}
