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
            "open", "preview", "last_played", "viewed", "item_reorder", "generate_identifier", "view_html", "set_preferred_app"));

    private Actions() {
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
                    a.addProperty("signed_up", true);
                } else {
                    a.addProperty("status", declinedSome(data) ? "C" : "C");
                    a.add("declined_plan_time_ids", ids(Store.obj(data, "relationships"), "declined_plan_times"));
                    planPersonStatus(store, target, "C");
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
                a.addProperty("read_at", "2026-01-01T00:00:00Z");
                return null;
            case "mark_unread":
                a.remove("read_at");
                a.add("read_at", com.google.gson.JsonNull.INSTANCE);
                return null;
            case "mark_all_read":
                for (JsonObject m : store.members(path + "/messages")) {
                    m.getAsJsonObject("attributes").addProperty("read_at", "2026-01-01T00:00:00Z");
                }
                return null;
            case "set_preferred_app":
                if (attrs.has("app")) {
                    a.add("preferred_app", attrs.get("app"));
                }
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
                int i = 0;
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
            default:
                return null;
        }
    }

    private static boolean declinedSome(JsonObject data) {
        return ids(Store.obj(data, "relationships"), "declined_plan_times").size() > 0;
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
