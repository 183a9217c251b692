/*
 * Part of the stand-in API server (see StubServer): the resource store, kept by type and id, with
 * the collections (API paths) each resource is listed under, and the sign-in tokens.
 */
package com.elrinix.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.concurrent.ConcurrentHashMap;

final class Store {

    private final Map<String, JsonObject> index = new HashMap<>();
    private final Map<String, List<String>> collections = new LinkedHashMap<>();
    private final Map<String, String> aliases = new HashMap<>();
    final Map<String, Multipart.Part> files = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>();
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final String defaultPersonId;
    private int nextId = 1000;

    /** seed: {"me": id, "resources": [...], "collections": {path: ["Type:id", ...]}, "aliases": {path: "Type:id"}} */
    Store(JsonObject seed) {
        defaultPersonId = seed.get("me").getAsString();
        load(seed);
    }

    /** Drops what was stored and loads the seed again (the tests' reset); sign-ins stay valid. */
    synchronized void load(JsonObject seed) {
        index.clear();
        collections.clear();
        aliases.clear();
        files.clear();
        nextId = 1000;
        for (JsonElement e : seed.getAsJsonArray("resources")) {
            JsonObject r = e.getAsJsonObject();
            JsonObject res = resource(r.get("type").getAsString(), r.get("id").getAsString(),
                    obj(r, "attributes"), obj(r, "relationships"), obj(r, "links"));
            index.put(key(res), res);
            if (isId(res.get("id").getAsString()) && res.get("id").getAsString().chars().allMatch(Character::isDigit)) {
                // new ids start above every seeded one, so nothing seeded is overwritten
                nextId = Math.max(nextId, (Integer.parseInt(res.get("id").getAsString()) / 1000 + 1) * 1000);
            }
        }
        for (Map.Entry<String, JsonElement> c : seed.getAsJsonObject("collections").entrySet()) {
            List<String> keys = new ArrayList<>();
            for (JsonElement k : c.getValue().getAsJsonArray()) {
                keys.add(k.getAsString());
                selfLink(c.getKey(), index.get(k.getAsString()));
            }
            collections.put(c.getKey(), keys);
        }
        for (Map.Entry<String, JsonElement> a : seed.getAsJsonObject("aliases").entrySet()) {
            aliases.put(a.getKey(), a.getValue().getAsString());
        }
        // the bytes behind the seeded attachments' URLs: {id: {"filename", "content_type", "base64"}}
        if (seed.has("files")) {
            for (Map.Entry<String, JsonElement> f : seed.getAsJsonObject("files").entrySet()) {
                JsonObject o = f.getValue().getAsJsonObject();
                files.put(f.getKey(), new Multipart.Part(o.get("filename").getAsString(), o.get("content_type").getAsString(),
                        java.util.Base64.getDecoder().decode(o.get("base64").getAsString())));
            }
        }
    }

    synchronized String defaultPersonId() {
        return defaultPersonId;
    }

    // ---- sign-in ----------------------------------------------------------------------------

    String newCode(String personId) {
        String code = UUID.randomUUID().toString();
        codes.put(code, personId);
        return code;
    }

    String takeCode(String code) {
        return code == null ? null : codes.remove(code);
    }

    String takeRefreshToken(String refresh) {
        return refresh == null ? null : refreshTokens.remove(refresh);
    }

    String personForToken(String token) {
        return token == null ? null : tokens.get(token);
    }

    JsonObject issueToken(String personId) {
        String access = UUID.randomUUID().toString().replace("-", "");
        String refresh = UUID.randomUUID().toString().replace("-", "");
        tokens.put(access, personId);
        refreshTokens.put(refresh, personId);
        JsonObject t = new JsonObject();
        t.addProperty("access_token", access);
        t.addProperty("token_type", "bearer");
        // expires_in promises a two-hour lifetime, but no code here ever removes an access token
        // from tokens. In this stub a token therefore stays valid for as long as the process runs,
        // unlike an OAuth server, which rejects an access token once that lifetime has passed.
        t.addProperty("expires_in", 7200);
        t.addProperty("refresh_token", refresh);
        t.addProperty("scope", "services people");
        t.addProperty("created_at", System.currentTimeMillis() / 1000);
        return t;
    }

    // ---- paths ------------------------------------------------------------------------------

    /** Trailing slashes go; "me" is the signed-in person. */
    String normalize(String rawPath, String personId) {
        String p = rawPath.replaceAll("/+$", "");
        if (p.isEmpty()) {
            p = "/";
        }
        p = p.replaceFirst("^/(services|people|notifications|chat)/v2/me(?=/|$)", "/$1/v2/people/" + personId);
        return p;
    }

    static String last(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    static String parent(String path) {
        int i = path.lastIndexOf('/');
        return i <= 0 ? "/" : path.substring(0, i);
    }

    static boolean isId(String segment) {
        return !segment.isEmpty() && (segment.chars().allMatch(Character::isDigit) || segment.contains("-") || segment.contains("."));
    }

    static String key(JsonObject r) {
        return r.get("type").getAsString() + ":" + r.get("id").getAsString();
    }

    synchronized boolean isCollection(String path) {
        return collections.containsKey(path);
    }

    synchronized JsonObject get(String type, String id) {
        return index.get(type + ":" + id);
    }

    /** Every stored resource of a type. */
    synchronized List<JsonObject> all(String type) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : index.values()) {
            if (r.get("type").getAsString().equals(type)) {
                out.add(r);
            }
        }
        out.sort((x, y) -> x.get("id").getAsString().compareTo(y.get("id").getAsString()));
        return out;
    }

    synchronized List<JsonObject> members(String path) {
        if (path.matches("/services/v2/service_types/[^/]+/plans/[^/]+/all_attachments")) {
            return planAttachments(parent(path));
        }
        if (path.matches("/services/v2/people/[^/]+/plan_people")) {
            // a person's plan people: those of every plan that name the person
            List<JsonObject> planPeople = all("PlanPerson");
            planPeople.removeIf(pp -> !relId(pp, "person").equals(last(parent(path))));
            return planPeople;
        }
        List<JsonObject> out = new ArrayList<>();
        for (String k : collections.getOrDefault(path, new ArrayList<>())) {
            JsonObject r = index.get(k);
            if (r != null) {
                out.add(r);
            }
        }
        return out;
    }

    /** A plan's all_attachments: those attached to the plan, to its items and to what the items name (song, arrangement, key, media). */
    private List<JsonObject> planAttachments(String planPath) {
        JsonObject plan = find(planPath);
        Set<String> owners = new LinkedHashSet<>();
        if (plan != null) {
            owners.add(key(plan));
        }
        for (JsonObject item : members(planPath + "/items")) {
            owners.add(key(item));
            for (String rel : item.getAsJsonObject("relationships").keySet()) {
                owners.add(relKey(item, rel));
            }
        }
        owners.remove("");
        List<JsonObject> out = new ArrayList<>();
        List<JsonObject> attachments = all("Attachment");
        for (String owner : owners) {
            for (JsonObject attachment : attachments) {
                if (owner.equals(relKey(attachment, "attachable"))) {
                    out.add(attachment);
                }
            }
        }
        return out;
    }

    synchronized JsonObject find(String path) {
        String alias = aliases.get(path);
        if (alias != null) {
            return index.get(alias);
        }
        String id = java.net.URLDecoder.decode(last(path), java.nio.charset.StandardCharsets.UTF_8);
        for (JsonObject r : members(parent(path))) {
            if (r.get("id").getAsString().equals(id)
                    || (r.get("type").getAsString().equals("HouseholdMember") && id.equals(relId(r, "person")))
                    || (r.getAsJsonObject("attributes").has("filename") && id.equals(str(r, "filename")))
                    || (r.getAsJsonObject("attributes").has("token") && id.equals(str(r, "token")))) {
                return r;
            }
        }
        // a person's own record is reachable under every people path
        if (path.matches("/(services|people|notifications|chat)/v2/people/[^/]+")) {
            return index.get("Person:" + id);
        }
        // a plan is also reachable by its id alone, whatever its service type
        if (path.matches("/services/v2/plans/[^/]+")) {
            return index.get("Plan:" + id);
        }
        return null;
    }

    synchronized JsonObject create(String path, JsonObject data) {
        String type = data.has("type") && !data.get("type").getAsString().isEmpty()
                ? data.get("type").getAsString() : typeFor(last(path));
        String id = String.valueOf(nextId++);
        JsonObject res = resource(type, id, obj(data, "attributes"), obj(data, "relationships"), new JsonObject());
        personName(res);
        formattedNumber(res);
        index.put(key(res), res);
        collections.computeIfAbsent(path, k -> new ArrayList<>()).add(key(res));
        selfLink(path, res);
        joinPerson(path, res);
        return res;
    }

    private static final Pattern PERSON_CONTACT =
            Pattern.compile("/people/v2/people/([^/]+)/(emails|phone_numbers|addresses)");

    /** A person's new email, phone number or address is one of the person's own. */
    private void joinPerson(String path, JsonObject res) {
        Matcher owner = PERSON_CONTACT.matcher(path);
        JsonObject person = owner.matches() ? index.get("Person:" + owner.group(1)) : null;
        if (person != null) {
            JsonObject rels = person.getAsJsonObject("relationships");
            if (!rels.has(owner.group(2))) {
                JsonObject list = new JsonObject();
                list.add("data", new JsonArray());
                rels.add(owner.group(2), list);
            }
            rels.getAsJsonObject(owner.group(2)).getAsJsonArray("data").add(Actions.ref(res.get("type").getAsString(), res.get("id").getAsString()).get("data"));
        }
    }

    synchronized void add(String path, JsonObject res) {
        index.put(key(res), res);
        List<String> keys = collections.computeIfAbsent(path, k -> new ArrayList<>());
        if (!keys.contains(key(res))) {
            keys.add(key(res));
        }
        selfLink(path, res);
    }

    synchronized JsonObject delete(String path) {
        JsonObject r = find(path);
        if (r == null) {
            return null;
        }
        String k = key(r);
        for (List<String> keys : collections.values()) {
            keys.remove(k);
        }
        index.remove(k);
        return r;
    }

    synchronized void reorder(String path, List<String> ids) {
        List<String> keys = collections.get(path);
        if (keys == null) {
            return;
        }
        List<String> ordered = new ArrayList<>();
        for (String id : ids) {
            for (String k : keys) {
                if (k.endsWith(":" + id)) {
                    ordered.add(k);
                }
            }
        }
        for (String k : keys) {
            if (!ordered.contains(k)) {
                ordered.add(k);
            }
        }
        keys.clear();
        keys.addAll(ordered);
    }

    static void merge(JsonObject target, JsonObject data) {
        JsonObject attrs = obj(data, "attributes");
        for (Map.Entry<String, JsonElement> e : attrs.entrySet()) {
            target.getAsJsonObject("attributes").add(e.getKey(), e.getValue());
        }
        JsonObject rels = obj(data, "relationships");
        for (Map.Entry<String, JsonElement> e : rels.entrySet()) {
            target.getAsJsonObject("relationships").add(e.getKey(), e.getValue());
        }
        personName(target);
        formattedNumber(target);
    }

    /** A person's name and full name are their first and last names. */
    private static void personName(JsonObject r) {
        if (r.get("type").getAsString().equals("Person")) {
            String name = (str(r, "first_name") + " " + str(r, "last_name")).trim();
            r.getAsJsonObject("attributes").addProperty("name", name);
            r.getAsJsonObject("attributes").addProperty("full_name", name);
        }
    }

    /** A phone number is shown as its digits (area code, exchange, line) or, not being ten digits, as it was given. */
    private static void formattedNumber(JsonObject r) {
        if (r.get("type").getAsString().equals("PhoneNumber")) {
            String digits = str(r, "number").replaceAll("\\D", "").replaceFirst("^1(?=\\d{10}$)", "");
            r.getAsJsonObject("attributes").addProperty("formatted_number",
                    digits.length() == 10 ? digits.replaceFirst("(\\d{3})(\\d{3})(\\d{4})", "($1) $2-$3") : str(r, "number"));
        }
    }

    private static void selfLink(String collection, JsonObject r) {
        if (r == null) {
            return;
        }
        JsonObject links = r.getAsJsonObject("links");
        String self = StubServer.API + collection + "/" + r.get("id").getAsString();
        if (!links.has("self")) {
            links.addProperty("self", self);
        }
        String type = r.get("type").getAsString();
        if ((type.equals("Person") || type.equals("Song")) && !links.has("tags")) {
            links.addProperty("tags", self + "/tags");
        }
    }

    /** "plan_times" -> "PlanTime", "people" -> "Person", "media" -> "Media" */
    static String typeFor(String collection) {
        String s = collection;
        if (s.equals("people") || s.endsWith("_people")) {
            s = s.substring(0, s.length() - "people".length()) + "person";
        } else if (s.endsWith("ies")) {
            s = s.substring(0, s.length() - 3) + "y";
        } else if (s.endsWith("sses") || s.endsWith("xes")) {
            s = s.substring(0, s.length() - 2);
        } else if (s.endsWith("s")) {
            s = s.substring(0, s.length() - 1);
        }
        StringBuilder b = new StringBuilder();
        for (String part : s.split("_")) {
            if (!part.isEmpty()) {
                b.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
            }
        }
        return b.toString();
    }

    // ---- documents --------------------------------------------------------------------------

    static JsonObject resource(String type, String id, JsonObject attributes, JsonObject relationships, JsonObject links) {
        JsonObject r = new JsonObject();
        r.addProperty("type", type);
        r.addProperty("id", id);
        r.add("attributes", attributes);
        r.add("relationships", relationships);
        r.add("links", links);
        return r;
    }

    static JsonObject doc(JsonObject data) {
        JsonObject d = new JsonObject();
        d.add("data", data);
        return d;
    }

    synchronized JsonObject single(JsonObject r, Map<String, String> query) {
        return single(r, query, null);
    }

    /** meta.parent names the resource the collection belongs to (an item's plan), as in a list. */
    synchronized JsonObject single(JsonObject r, Map<String, String> query, String collection) {
        JsonObject d = new JsonObject();
        d.add("data", r);
        List<JsonObject> one = new ArrayList<>();
        one.add(r);
        d.add("included", included(one, query.get("include")));
        JsonObject meta = new JsonObject();
        JsonObject parent = collection == null ? null : find(parent(collection));
        if (parent != null && parent != r) {
            meta.add("parent", parentRef(parent));
        }
        d.add("meta", meta);
        return d;
    }

    /** meta.parent: the resource a collection belongs to; a household member's collections are the member's person's. */
    private JsonObject parentRef(JsonObject parent) {
        boolean member = parent.get("type").getAsString().equals("HouseholdMember");
        JsonObject p = new JsonObject();
        p.addProperty("type", member ? "Person" : parent.get("type").getAsString());
        p.addProperty("id", member ? relId(parent, "person") : parent.get("id").getAsString());
        return p;
    }

    synchronized JsonObject list(String path, Map<String, String> query) {
        // person_emails and person_phone_numbers: the people the filter lists, with their email and mobile number
        String listed = path.matches("/services/v2/person_(emails|phone_numbers)") ? "/services/v2/people" : path;
        List<JsonObject> all = filter(members(listed), query);
        if (listed.matches("/(services|people)/v2/people")) {
            all.removeIf(person -> !matchesPeopleFilter(person, query));
        }
        if (path.equals("/services/v2/person_emails")) {
            all.replaceAll(person -> email("PersonEmail", person, null));
        } else if (path.equals("/services/v2/person_phone_numbers")) {
            all.replaceAll(person -> phoneNumber("PersonPhoneNumber", person, null));
        }
        int perPage = intParam(query.get("per_page"), 25);
        int offset = intParam(query.get("offset"), 0);
        List<JsonObject> page = new ArrayList<>();
        for (int i = offset; i < all.size() && page.size() < perPage; i++) {
            page.add(all.get(i));
        }
        JsonObject d = new JsonObject();
        JsonArray data = new JsonArray();
        page.forEach(data::add);
        d.add("data", data);
        d.add("included", included(page, query.get("include")));
        JsonObject links = new JsonObject();
        if (perPage > 0 && offset + perPage < all.size()) {
            StringBuilder next = new StringBuilder(StubServer.API + path + "?");
            for (Map.Entry<String, String> q : query.entrySet()) {
                if (!q.getKey().equals("offset")) {
                    next.append(enc(q.getKey())).append('=').append(enc(q.getValue())).append('&');
                }
            }
            next.append("offset=").append(offset + perPage);
            links.addProperty("next", next.toString());
        }
        d.add("links", links);
        JsonObject meta = new JsonObject();
        meta.addProperty("total_count", all.size());
        meta.addProperty("count", page.size());
        JsonObject parent = find(parent(path));
        if (parent != null) {
            meta.add("parent", parentRef(parent));
        }
        d.add("meta", meta);
        return d;
    }

    /**
     * The filters that change what a list holds: a name search, and where[attr]=value for an
     * attribute the resources have (text: contains, ignoring case; numbers and booleans: equal).
     * Clauses on attributes the resources lack (ids of related things, ranges) are not applied.
     * Then order=[-]attr[,[-]attr...] sorts by those attributes.
     */
    private static List<JsonObject> filter(List<JsonObject> in, Map<String, String> query) {
        List<JsonObject> out = new ArrayList<>();
        String search = query.get("where[search_name]");
        for (JsonObject r : in) {
            String name = (str(r, "name") + " " + str(r, "first_name") + " " + str(r, "last_name") + " " + str(r, "full_name")).toLowerCase();
            if (search != null && !name.contains(search.toLowerCase())) {
                continue;
            }
            boolean keep = true;
            for (Map.Entry<String, String> q : query.entrySet()) {
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("where\\[([a-z_]+)\\]").matcher(q.getKey());
                if (!m.matches() || m.group(1).equals("search_name")) {
                    continue;
                }
                JsonElement v = r.getAsJsonObject("attributes").get(m.group(1));
                String one = m.group(1).endsWith("s") ? m.group(1).substring(0, m.group(1).length() - 1) : null;
                if (v == null && one != null && r.getAsJsonObject("attributes").get(one) != null
                        && r.getAsJsonObject("attributes").get(one).isJsonPrimitive()) {
                    // a plural key lists values of the singular attribute (where[media_types]=countdown,image)
                    String have = r.getAsJsonObject("attributes").get(one).getAsString();
                    keep &= java.util.Arrays.stream(q.getValue().split(",")).map(String::trim).anyMatch(have::equalsIgnoreCase);
                    continue;
                }
                if (v == null || !v.isJsonPrimitive()) {
                    continue;
                }
                String want = q.getValue().toLowerCase();
                String have = v.getAsString().toLowerCase();
                keep &= v.getAsJsonPrimitive().isString() ? have.contains(want) : have.equals(want);
            }
            if (keep) {
                out.add(r);
            }
        }
        String order = query.get("order");
        if (order != null && !order.isEmpty()) {
            java.util.Comparator<JsonObject> by = null;
            for (String key : order.split(",")) {
                boolean desc = key.startsWith("-");
                String attr = desc ? key.substring(1) : key;
                java.util.Comparator<JsonObject> c = (x, y) -> compare(x, y, attr);
                if (desc) {
                    c = c.reversed();
                }
                by = by == null ? c : by.thenComparing(c);
            }
            out.sort(by);
        }
        return out;
    }

    /** The People filter's clauses: teams, positions, tags, tag groups and a name part. */
    private boolean matchesPeopleFilter(JsonObject person, Map<String, String> query) {
        // each clause holds when any of its values does
        String id = person.get("id").getAsString();
        List<JsonObject> planPeople = all("PlanPerson");
        List<String> tags = keys("/services/v2/people/" + id + "/tags");
        if (!any(query.get("where[team_ids][]"), team -> keys("/services/v2/people/" + id + "/teams").contains("Team:" + team)
                || planPeople.stream().anyMatch(pp -> id.equals(relId(pp, "person")) && team.equals(relId(pp, "team"))))) {
            return false;
        }
        if (!any(query.get("where[team_position_ids][]"), position -> {
            JsonObject tp = get("TeamPosition", position);
            return tp != null && planPeople.stream().anyMatch(pp -> id.equals(relId(pp, "person"))
                    && str(tp, "name").equals(str(pp, "team_position_name")) && relId(tp, "team").equals(relId(pp, "team")));
        })) {
            return false;
        }
        if (!any(query.get("where[tag_ids][]"), tag -> tags.contains("Tag:" + tag))) {
            return false;
        }
        if (!any(query.get("where[tag_group_ids][]"), group -> tags.stream().map(index::get)
                .anyMatch(t -> t != null && group.equals(relId(t, "tag_group"))))) {
            return false;
        }
        String name = query.get("where[name_like]");
        return name == null || (str(person, "name") + " " + str(person, "full_name") + " " + str(person, "first_name") + " "
                + str(person, "last_name")).toLowerCase().contains(name.toLowerCase());
    }

    /**
     * GET /services/v2/plan_phone_numbers: for each plan person of the plans in where[plan_ids][],
     * the person's mobile number (has_phone_number false without one), narrowed as the app asks by
     * where[status][], where[team_ids][], where[plan_time_ids][] ("none": a plan person without
     * times) and where[who]: WaitingNotifications keeps those whose notification is prepared;
     * NeededPositions gives the members of a team with a needed position on the plan who are not on it.
     */
    synchronized List<JsonObject> planPhoneNumbers(Map<String, String> query) {
        return planRecipients(query, (person, planPerson) -> phoneNumber("PlanPhoneNumber", person, planPerson));
    }

    /** GET /services/v2/plan_emails: the same people as plan_phone_numbers, each with whether the store holds an email of theirs. */
    synchronized List<JsonObject> planEmails(Map<String, String> query) {
        return planRecipients(query, (person, planPerson) -> email("PlanEmail", person, planPerson));
    }

    /** The people a message to a plan's people goes to (see planPhoneNumbers), each as the given resource of (person, plan person or null). */
    private List<JsonObject> planRecipients(Map<String, String> query, java.util.function.BiFunction<JsonObject, JsonObject, JsonObject> as) {
        List<String> plans = java.util.Arrays.asList(query.getOrDefault("where[plan_ids][]", "").split(","));
        String who = query.getOrDefault("where[who]", "");
        List<JsonObject> planPeople = all("PlanPerson");
        planPeople.removeIf(pp -> !plans.contains(relId(pp, "plan")));
        List<JsonObject> out = new ArrayList<>();
        if (who.equals("NeededPositions")) {
            Set<String> teams = new LinkedHashSet<>();
            for (String plan : plans) {
                for (JsonObject st : all("ServiceType")) {
                    for (JsonObject np : members("/services/v2/service_types/" + st.get("id").getAsString() + "/plans/" + plan + "/needed_positions")) {
                        if (any(query.get("where[team_ids][]"), team -> team.equals(relId(np, "team")))) {
                            teams.add("Team:" + relId(np, "team"));
                        }
                    }
                }
            }
            for (JsonObject person : all("Person")) {
                String id = person.get("id").getAsString();
                if (keys("/services/v2/people/" + id + "/teams").stream().anyMatch(teams::contains)
                        && planPeople.stream().noneMatch(pp -> id.equals(relId(pp, "person")))) {
                    out.add(as.apply(person, null));
                }
            }
            return out;
        }
        for (JsonObject pp : planPeople) {
            List<String> times = new ArrayList<>();
            JsonElement rel = pp.getAsJsonObject("relationships").get("times");
            if (rel != null && rel.isJsonObject() && rel.getAsJsonObject().get("data") != null && rel.getAsJsonObject().get("data").isJsonArray()) {
                rel.getAsJsonObject().getAsJsonArray("data").forEach(t -> times.add(t.getAsJsonObject().get("id").getAsString()));
            }
            JsonObject person = get("Person", relId(pp, "person"));
            if (person != null && any(query.get("where[status][]"), status -> status.equals(str(pp, "status")))
                    && any(query.get("where[team_ids][]"), team -> team.equals(relId(pp, "team")))
                    && (!"true".equals(query.get("where[filter_by_times]"))
                        || any(query.get("where[plan_time_ids][]"), time -> time.equals("none") ? times.isEmpty() : times.contains(time)))
                    && (!who.equals("WaitingNotifications") || bool(pp, "prepare_notification"))) {
                out.add(as.apply(person, pp));
            }
        }
        return out;
    }

    /** Whether the store holds an email of the person's, as a PlanEmail of the plan person (or a PersonEmail). */
    private JsonObject email(String type, JsonObject person, JsonObject planPerson) {
        JsonObject a = new JsonObject();
        a.addProperty("has_email", !members("/people/v2/people/" + person.get("id").getAsString() + "/emails").isEmpty());
        return recipient(type, a, person, planPerson);
    }

    /** A person's first mobile number, as a PlanPhoneNumber of the plan person (or of no plan person, or a PersonPhoneNumber). */
    private JsonObject phoneNumber(String type, JsonObject person, JsonObject planPerson) {
        String personId = person.get("id").getAsString();
        JsonObject mobile = members("/people/v2/people/" + personId + "/phone_numbers").stream()
                .filter(n -> str(n, "location").equalsIgnoreCase("Mobile")).findFirst().orElse(null);
        JsonObject a = new JsonObject();
        a.addProperty("has_phone_number", mobile != null);
        if (mobile != null) {
            a.addProperty("phone_number", str(mobile, "number"));
        }
        return recipient(type, a, person, planPerson);
    }

    /** A resource of the type with the attributes given, the person's names, and the person and plan person. */
    private static JsonObject recipient(String type, JsonObject a, JsonObject person, JsonObject planPerson) {
        String personId = person.get("id").getAsString();
        a.addProperty("name", str(person, "name"));
        a.addProperty("first_name", str(person, "first_name"));
        a.addProperty("last_name", str(person, "last_name"));
        JsonObject rels = new JsonObject();
        rels.add("person", Actions.ref("Person", personId));
        if (planPerson != null) {
            rels.add("plan_person", Actions.ref("PlanPerson", planPerson.get("id").getAsString()));
        }
        return resource(type, planPerson == null ? "p" + personId : "pp" + planPerson.get("id").getAsString(), a, rels, new JsonObject());
    }

    /** true when the clause is absent or one of its comma-separated values passes */
    private static boolean any(String values, java.util.function.Predicate<String> test) {
        return values == null || java.util.Arrays.stream(values.split(",")).map(String::trim).anyMatch(test);
    }

    private List<String> keys(String path) {
        return collections.getOrDefault(path, new ArrayList<>());
    }

    /** The id of a to-one relationship, or "" */
    static String relId(JsonObject r, String rel) {
        JsonElement e = r.getAsJsonObject("relationships").get(rel);
        if (e == null || !e.isJsonObject() || e.getAsJsonObject().get("data") == null || !e.getAsJsonObject().get("data").isJsonObject()) {
            return "";
        }
        JsonElement id = e.getAsJsonObject().getAsJsonObject("data").get("id");
        return id == null ? "" : id.getAsString();
    }

    /** "Type:id" of a to-one relationship, or "" */
    private static String relKey(JsonObject r, String rel) {
        String id = relId(r, rel);
        JsonElement type = id.isEmpty() ? null : r.getAsJsonObject("relationships").getAsJsonObject(rel).getAsJsonObject("data").get("type");
        return type == null ? "" : type.getAsString() + ":" + id;
    }

    synchronized boolean isUsedByAnItem(JsonObject arrangement) {
        String id = arrangement.get("id").getAsString();
        return all("Item").stream().anyMatch(item -> id.equals(relId(item, "arrangement")));
    }

    private static int compare(JsonObject x, JsonObject y, String attr) {
        JsonElement a = x.getAsJsonObject("attributes").get(attr);
        JsonElement b = y.getAsJsonObject("attributes").get(attr);
        if (a != null && b != null && a.isJsonPrimitive() && b.isJsonPrimitive()
                && a.getAsJsonPrimitive().isNumber() && b.getAsJsonPrimitive().isNumber()) {
            return Double.compare(a.getAsDouble(), b.getAsDouble());
        }
        return str(x, attr).compareToIgnoreCase(str(y, attr));
    }

    private JsonArray included(List<JsonObject> data, String include) {
        Set<String> keys = new LinkedHashSet<>();
        if (include != null) {
            for (String spec : include.split(",")) {
                collect(data, spec.trim().split("\\."), 0, keys);
            }
        }
        for (JsonObject r : data) {
            keys.remove(key(r));
        }
        JsonArray out = new JsonArray();
        for (String k : keys) {
            JsonObject r = index.get(k);
            if (r != null) {
                out.add(r);
            }
        }
        return out;
    }

    private void collect(List<JsonObject> from, String[] chain, int depth, Set<String> keys) {
        if (depth >= chain.length) {
            return;
        }
        List<JsonObject> next = new ArrayList<>();
        for (JsonObject r : from) {
            JsonElement rel = r.getAsJsonObject("relationships").get(chain[depth]);
            if (rel == null && chain[depth].equals("people")) {
                // include=people names a resource's person (a team leader's, as the real API serves it)
                rel = r.getAsJsonObject("relationships").get("person");
            }
            if (rel == null || !rel.isJsonObject() || !rel.getAsJsonObject().has("data")) {
                continue;
            }
            JsonElement d = rel.getAsJsonObject().get("data");
            List<JsonElement> refs = new ArrayList<>();
            if (d.isJsonArray()) {
                d.getAsJsonArray().forEach(refs::add);
            } else if (d.isJsonObject()) {
                refs.add(d);
            }
            for (JsonElement ref : refs) {
                JsonObject o = ref.getAsJsonObject();
                if (o.has("type") && o.has("id")) {
                    String k = o.get("type").getAsString() + ":" + o.get("id").getAsString();
                    JsonObject target = index.get(k);
                    if (target != null) {
                        keys.add(k);
                        next.add(target);
                    }
                }
            }
        }
        collect(next, chain, depth + 1, keys);
    }

    static String str(JsonObject r, String attr) {
        JsonElement v = r.getAsJsonObject("attributes").get(attr);
        return v == null || v.isJsonNull() ? "" : v.isJsonPrimitive() ? v.getAsString() : v.toString();
    }

    static boolean bool(JsonObject r, String attr) {
        JsonElement v = r.getAsJsonObject("attributes").get(attr);
        return v != null && v.isJsonPrimitive() && v.getAsJsonPrimitive().isBoolean() && v.getAsBoolean();
    }

    static JsonObject obj(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e != null && e.isJsonObject() ? e.getAsJsonObject().deepCopy() : new JsonObject();
    }

    private static int intParam(String v, int dflt) {
        try {
            return v == null ? dflt : Integer.parseInt(v);
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    private static String enc(String s) {
        return java.net.URLEncoder.encode(s, java.nio.charset.StandardCharsets.UTF_8);
    }
}
