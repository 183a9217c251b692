/*
 * Stand-in for the app's outside servers, which cannot be had here: the REST API
 * (api.app.example), the web pages (services.app.example), the file upload host
 * (upload.app.example), their -staging twins, the OAuth sign-in, and the live-update push
 * server (push.app.example, see PushServer). It keeps the resources in a store by type and id,
 * seeded from stubs/server/seed.json at start; what is posted is stored and served back.
 *
 * The JVM that runs the app is pointed at it by settings only: -Djdk.net.hosts.file=stubs/server/hosts
 * and -Djavax.net.ssl.trustStore=<the truststore the build makes with keytool>.
 *
 * Run: java -cp <test class path> com.elrinix.stubs.server.StubServer [seed.json] [keystore.p12]
 */
package com.elrinix.stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Answers every host the app calls from one HTTPS listener and tells them apart by the Host
 * header. Upload hosts store and serve files, and the web-pages host gets one fixed page. Paths
 * under /oauth/ sign in, and everything else is the JSON API, read and written through the shared
 * Store, with changes reported to the PushServer. Unlike a real OAuth server, the authorize step
 * shows no sign-in page and always issues a code for the store's default person.
 */
public final class StubServer {

    static final String PASSWORD = "changeit";
    static final String API = "https://api.app.example";
    static final String UPLOAD = "https://upload.app.example";
    /** The app's OAuth client (the project's choice, see OAuth20Constants). */
    static final String CLIENT_ID = "services-android";
    static final String REDIRECT_URI = "com.elrinix.planningcenter://oauth/callback";
    private static final String[] REQUIRED = {"title", "name", "first_name", "last_name", "subject", "content"};

    final Store store;
    private final PushServer push;
    private HttpsServer https;

    private JsonObject seed;

    StubServer(Store store, PushServer push) {
        this.store = store;
        this.push = push;
    }

    public static void main(String[] args) throws Exception {
        String seed = args.length > 0 ? args[0] : "stubs/server/seed.json";
        String keystore = args.length > 1 ? args[1] : "target/stub-server.p12";
        SSLContext ssl = sslContext(keystore);
        Store store = new Store(JsonParser.parseString(new String(Files.readAllBytes(Paths.get(seed)), StandardCharsets.UTF_8)).getAsJsonObject());
        PushServer push = new PushServer(new InetSocketAddress("127.0.0.2", 443), ssl);
        push.start();
        StubServer server = new StubServer(store, push);
        server.seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(seed)), StandardCharsets.UTF_8)).getAsJsonObject();
        server.start(ssl, new InetSocketAddress("127.0.0.1", 443));
        System.out.println("stub server ready");
        System.out.flush();
        // the process that started us holds our standard input: when it goes, we go
        while (System.in.read() >= 0) { }
        System.exit(0);
    }

    static SSLContext sslContext(String keystore) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    void start(SSLContext ssl, InetSocketAddress address) throws IOException {
        https = HttpsServer.create(address, 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", this::handle);
        https.setExecutor(Executors.newFixedThreadPool(8));
        https.start();
    }

    // ---- requests ---------------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        try {
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getRawPath();
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            if (host.startsWith("upload")) {
                upload(ex, method, path, body);
            } else if (host.startsWith("services")) {
                // Every path on the web-pages host gets this same small page echoing the path,
                // with status 200, instead of the real site's pages.
                send(ex, 200, "text/html", ("<html><body><h1>Services</h1><p>" + path + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/oauth/")) {
                oauth(ex, method, path, query, body);
            } else if (path.equals("/__reset") && method.equals("POST")) {
                // tests only: back to the seeded data
                store.load(seed);
                send(ex, 204, "text/plain", new byte[0]);
            } else if (path.equals("/login")) {
                send(ex, 200, "text/html", "<html><body>Live</body></html>".getBytes(StandardCharsets.UTF_8));
            } else {
                // the rate the app's throttler keeps to: 100 requests per 20 seconds
                ex.getResponseHeaders().set("X-PCO-API-Request-Rate-Limit", "100");
                ex.getResponseHeaders().set("X-PCO-API-Request-Rate-Period", "20");
                String personId = store.personForToken(bearer(ex));
                if (personId == null) {
                    json(ex, 401, errors("401", "Unauthorized", "The access token is missing or not valid", "access_token"));
                    return;
                }
                api(ex, method, path, query, body, personId);
            }
        } catch (Exception e) {
            e.printStackTrace();
            json(ex, 500, errors("500", "Server error", String.valueOf(e), "request"));
        } finally {
            ex.close();
        }
    }

    private void oauth(HttpExchange ex, String method, String path, Map<String, String> query, byte[] body) throws IOException {
        if (path.equals("/oauth/authorize")) {
            if (!CLIENT_ID.equals(query.get("client_id")) || !REDIRECT_URI.equals(query.get("redirect_uri"))
                    || !"code".equals(query.get("response_type"))) {
                send(ex, 400, "text/html", "<html><body>Unknown client or redirect</body></html>".getBytes(StandardCharsets.UTF_8));
                return;
            }
            // the seeded person signs in at once; the redirect carries the code
            String code = store.newCode(store.defaultPersonId());
            String redirect = query.getOrDefault("redirect_uri", "");
            String location = redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code
                    + (query.containsKey("state") ? "&state=" + query.get("state") : "");
            ex.getResponseHeaders().add("Location", location);
            send(ex, 302, "text/html", ("<html><body><a href=\"" + location + "\">Continue</a></body></html>").getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (path.equals("/oauth/token") && method.equals("POST")) {
            Map<String, String> form = parseQuery(new String(body, StandardCharsets.UTF_8));
            String person = null;
            if (form.containsKey("client_id") && !CLIENT_ID.equals(form.get("client_id"))) {
                json(ex, 401, rawJson("{\"error\":\"invalid_client\"}"));
                return;
            }
            if ("authorization_code".equals(form.get("grant_type"))) {
                if (!CLIENT_ID.equals(form.get("client_id")) || !REDIRECT_URI.equals(form.get("redirect_uri"))) {
                    json(ex, 400, rawJson("{\"error\":\"invalid_grant\"}"));
                    return;
                }
                person = store.takeCode(form.get("code"));
            } else if ("refresh_token".equals(form.get("grant_type"))) {
                person = store.takeRefreshToken(form.get("refresh_token"));
            }
            if (person == null) {
                json(ex, 400, rawJson("{\"error\":\"invalid_grant\"}"));
                return;
            }
            json(ex, 200, store.issueToken(person));
            return;
        }
        json(ex, 404, errors("404", "Not Found", "No such page", "path"));
    }

    private void upload(HttpExchange ex, String method, String path, byte[] body) throws IOException {
        if (method.equals("POST") && path.startsWith("/v2/files")) {
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            Multipart.Part part = Multipart.firstFile(type, body);
            if (part == null) {
                json(ex, 422, errors("422", "Unprocessable Entity", "file can't be blank", "file"));
                return;
            }
            String id = UUID.randomUUID().toString();
            store.files.put(id, part);
            JsonObject attrs = new JsonObject();
            attrs.addProperty("name", part.filename);
            attrs.addProperty("content_type", part.contentType);
            attrs.addProperty("file_size", part.data.length);
            attrs.addProperty("md5", Multipart.md5(part.data));
            attrs.addProperty("source_ip", "127.0.0.1");
            attrs.addProperty("expires_at", "2099-01-01T00:00:00Z");
            JsonObject file = Store.resource("File", id, attrs, new JsonObject(), new JsonObject());
            JsonArray data = new JsonArray();
            data.add(file);
            JsonObject doc = new JsonObject();
            doc.add("data", data);
            json(ex, 201, doc);
            return;
        }
        if (method.equals("GET") && path.startsWith("/files/")) {
            Multipart.Part part = store.files.get(path.substring("/files/".length()));
            if (part == null) {
                send(ex, 404, "text/plain", new byte[0]);
            } else {
                send(ex, 200, part.contentType, part.data);
            }
            return;
        }
        send(ex, 404, "text/plain", new byte[0]);
    }

    private void api(HttpExchange ex, String method, String rawPath, Map<String, String> query, byte[] body, String personId) throws IOException {
        String path = store.normalize(rawPath, personId);
        JsonObject posted = body.length == 0 ? new JsonObject() : parseBody(body);
        switch (method) {
            case "GET": {
                JsonObject single = store.find(path);
                if (path.equals("/services/v2")) {
                    // the organization of the person the token was issued to
                    single = store.get("Organization", Store.str(store.get("Person", personId), "organization_id"));
                } else if (path.matches("/services/v2/songs/[^/]+/last_scheduled_item")) {
                    single = lastScheduledItem(Store.last(Store.parent(path)), query.get("service_type"));
                }
                if (single != null) {
                    String collection = Store.parent(path);
                    JsonElement st = single.getAsJsonObject("relationships").get("service_type");
                    if (path.matches("/services/v2/plans/[^/]+") && st != null && st.isJsonObject()
                            && st.getAsJsonObject().get("data") != null && st.getAsJsonObject().get("data").isJsonObject()) {
                        // a plan asked for by its id alone belongs to its service type's plans, as elsewhere
                        collection = "/services/v2/service_types/" + st.getAsJsonObject().getAsJsonObject("data").get("id").getAsString() + "/plans";
                    }
                    json(ex, 200, store.single(single, query, collection));
                } else if (path.equals("/services/v2/plan_phone_numbers")) {
                    // the plan people's mobile numbers as the store holds them now
                    json(ex, 200, Actions.listDoc(store.planPhoneNumbers(query)));
                } else if (path.equals("/services/v2/plan_emails")) {
                    // the same people, with whether the store holds an email of theirs
                    json(ex, 200, Actions.listDoc(store.planEmails(query)));
                } else if (store.isCollection(path) || !Store.isId(Store.last(path))) {
                    JsonObject me = store.get("Person", personId);
                    if (path.matches("/(services|people)/v2/(people|person_emails|person_phone_numbers)") && me != null && !Store.str(me, "organization_id").isEmpty()) {
                        // the organization's people, as the token's organization sees them
                        query = new LinkedHashMap<>(query);
                        query.put("where[organization_id]", Store.str(me, "organization_id"));
                    }
                    json(ex, 200, store.list(path, query));
                } else {
                    json(ex, 404, errors("404", "Not Found", "No such resource", "id"));
                }
                return;
            }
            case "POST": {
                if (rawPath.startsWith("/switch_account/")) {
                    String other = Store.last(path);
                    JsonObject token = store.issueToken(other);
                    JsonObject attrs = token.deepCopy();
                    json(ex, 201, Store.doc(Store.resource("AccessToken", other, attrs, new JsonObject(), new JsonObject())));
                    return;
                }
                JsonObject invalid = validate(posted);
                if (invalid != null) {
                    json(ex, 422, invalid);
                    return;
                }
                String verb = Store.last(path);
                String parent = Store.parent(path);
                JsonObject target = store.find(parent);
                if (target != null && Actions.isAction(verb)) {
                    JsonObject answer = Actions.run(store, verb, parent, target, posted);
                    if (Actions.changesNothing(verb)) {
                        // no event
                    } else if (verb.equals("item_reorder")) {
                        pushChange(path, "update", target);
                    } else if ((verb.equals("accept") || verb.equals("decline")) && target.get("type").getAsString().equals("Schedule")) {
                        if (push != null) {
                            push.planPersonStatus(store, target);
                        }
                    } else {
                        pushChange(parent, "update", target);
                    }
                    if (answer != null && answer.has("errors")) {
                        json(ex, Integer.parseInt(answer.getAsJsonArray("errors").get(0).getAsJsonObject().get("status").getAsString()), answer);
                        return;
                    }
                    if (answer == null) {
                        send(ex, 204, "application/json", new byte[0]);
                    } else {
                        json(ex, 200, answer);
                    }
                    return;
                }
                JsonObject created = store.create(path, data(posted));
                JsonElement emails = created.getAsJsonObject("attributes").remove("emails_attributes");
                for (JsonElement email : emails != null && emails.isJsonArray() ? emails.getAsJsonArray() : new JsonArray()) {
                    // the emails posted with a new person are stored as the person's own
                    JsonObject emailData = new JsonObject();
                    emailData.addProperty("type", "Email");
                    emailData.add("attributes", email);
                    store.create(path + "/" + created.get("id").getAsString() + "/emails", emailData);
                }
                if (created.get("type").getAsString().equals("Attachment")) {
                    attachmentFile(created, parent);
                } else if (created.get("type").getAsString().equals("PlanPerson")) {
                    planPersonDefaults(created);
                    Actions.planRelations(created, path);
                    Actions.schedule(store, created, parent);
                } else if (created.get("type").getAsString().equals("Item") && !created.getAsJsonObject("attributes").has("sequence")) {
                    // a new item takes the place after the plan's last one
                    created.getAsJsonObject("attributes").addProperty("sequence", store.members(path).stream()
                            .mapToInt(i -> Store.str(i, "sequence").isEmpty() ? 0 : Integer.parseInt(Store.str(i, "sequence"))).max().getAsInt() + 1);
                } else if (created.get("type").getAsString().equals("Person") && !created.getAsJsonObject("attributes").has("status")) {
                    // a new person is active
                    created.getAsJsonObject("attributes").addProperty("status", "active");
                } else if (created.get("type").getAsString().equals("Blockout")) {
                    // a blockout is in the time zone of the organization it is made in
                    created.getAsJsonObject("attributes").addProperty("time_zone",
                            Store.str(store.get("Organization", Store.str(store.get("Person", personId), "organization_id")), "time_zone"));
                } else if (path.equals("/services/v2/songs")) {
                    // a new song comes with its one arrangement
                    JsonObject attrs = new JsonObject();
                    attrs.addProperty("name", "Default Arrangement");
                    attrs.add("sequence", new JsonArray());
                    attrs.addProperty("has_chords", false);
                    attrs.addProperty("has_chord_chart", false);
                    attrs.addProperty("created_at", now());
                    attrs.addProperty("updated_at", now());
                    JsonObject songRef = new JsonObject();
                    songRef.addProperty("type", "Song");
                    songRef.addProperty("id", created.get("id").getAsString());
                    JsonObject rel = new JsonObject();
                    rel.add("data", songRef);
                    JsonObject rels = new JsonObject();
                    rels.add("song", rel);
                    JsonObject arrangement = new JsonObject();
                    arrangement.addProperty("type", "Arrangement");
                    arrangement.add("attributes", attrs);
                    arrangement.add("relationships", rels);
                    store.create(path + "/" + created.get("id").getAsString() + "/arrangements", arrangement);
                } else if (path.matches("/services/v2/service_types/[^/]+/plans/[^/]+/team_members/[^/]+/attendances")) {
                    // an attendance is the plan's too, and names its plan person
                    JsonObject ppRef = new JsonObject();
                    ppRef.addProperty("type", "PlanPerson");
                    ppRef.addProperty("id", Store.last(parent));
                    JsonObject rel = new JsonObject();
                    rel.add("data", ppRef);
                    created.getAsJsonObject("relationships").add("plan_person", rel);
                    store.add(Store.parent(Store.parent(parent)) + "/attendances", created);
                } else if (path.matches("/people/v2/people/[^/]+/person_apps")) {
                    // a person given the Services app is one of Services' people
                    JsonObject person = store.get("Person", Store.last(parent));
                    if (person != null) {
                        store.add("/services/v2/people", person);
                    }
                }
                pushChange(path, "create", created);
                json(ex, 201, store.single(created, query, path));
                return;
            }
            case "PATCH":
            case "PUT": {
                JsonObject target = store.find(path);
                if (target == null) {
                    json(ex, 404, errors("404", "Not Found", "No such resource", "id"));
                    return;
                }
                JsonObject invalid = validate(posted);
                if (invalid != null) {
                    json(ex, 422, invalid);
                    return;
                }
                Store.merge(target, data(posted));
                if (target.get("type").getAsString().equals("Attachment") && Store.obj(data(posted), "attributes").has("filename")
                        && !Store.obj(data(posted), "attributes").has("display_name")) {
                    // the shown name follows a new filename, as on create
                    target.getAsJsonObject("attributes").add("display_name", target.getAsJsonObject("attributes").get("filename"));
                }
                if (target.get("type").getAsString().equals("Person") && store.files.containsKey(Store.str(target, "avatar"))) {
                    // an uploaded file set as the avatar is the person's photo from now on
                    target.getAsJsonObject("attributes").addProperty("photo_url", UPLOAD + "/files/" + Store.str(target, "avatar"));
                    target.getAsJsonObject("attributes").addProperty("photo_thumbnail_url", UPLOAD + "/files/" + Store.str(target, "avatar"));
                }
                pushChange(Store.parent(path), "update", target);
                json(ex, 200, store.single(target, query, Store.parent(path)));
                return;
            }
            case "DELETE": {
                JsonObject doomed = store.find(path);
                if (doomed != null && doomed.get("type").getAsString().equals("Arrangement") && store.isUsedByAnItem(doomed)) {
                    json(ex, 403, errors("403", "Forbidden", "Arrangement is used in a plan", "id"));
                    return;
                }
                JsonObject removed = store.delete(path);
                if (removed == null) {
                    json(ex, 404, errors("404", "Not Found", "No such resource", "id"));
                    return;
                }
                pushChange(Store.parent(path), "delete", removed);
                send(ex, 204, "application/json", new byte[0]);
                return;
            }
            default:
                json(ex, 405, errors("405", "Method Not Allowed", method, "method"));
        }
    }

    /** The song's item in the latest plan of the service type, or null. */
    private JsonObject lastScheduledItem(String song, String serviceType) {
        JsonObject latest = null;
        String latestDate = "";
        for (JsonObject plan : store.members("/services/v2/service_types/" + serviceType + "/plans")) {
            for (JsonObject item : store.members("/services/v2/service_types/" + serviceType + "/plans/" + plan.get("id").getAsString() + "/items")) {
                if (song.equals(Store.relId(item, "song")) && Store.str(plan, "sort_date").compareTo(latestDate) >= 0) {
                    latest = item;
                    latestDate = Store.str(plan, "sort_date");
                }
            }
        }
        return latest;
    }

    /**
     * A new attachment points at the file uploaded before (file_upload_identifier) or at its
     * remote_link, and is attached to the resource whose attachments it was posted to.
     */
    private void attachmentFile(JsonObject attachment, String owner) {
        JsonObject a = attachment.getAsJsonObject("attributes");
        String upload = Store.str(attachment, "file_upload_identifier");
        Multipart.Part part = upload.isEmpty() ? null : store.files.get(upload);
        String filename = Store.str(attachment, "filename");
        if (part != null) {
            if (filename.isEmpty()) {
                filename = part.filename;
            }
            a.addProperty("url", UPLOAD + "/files/" + upload);
            a.addProperty("content_type", part.contentType);
            a.addProperty("file_size", part.data.length);
            a.addProperty("pco_type", "AttachmentS3");
        } else if (!Store.str(attachment, "remote_link").isEmpty()) {
            String link = Store.str(attachment, "remote_link");
            a.addProperty("url", link);
            a.addProperty("content_type", "text/html");
            // the real API's attachment types, by where the link points
            a.addProperty("pco_type", link.matches("(?i)https?://(www\\.|m\\.)?(youtube\\.com|youtu\\.be)/.*") ? "AttachmentYoutube"
                    : link.matches("(?i)https?://(www\\.|player\\.)?vimeo\\.com/.*") ? "AttachmentVimeo" : "AttachmentLink");
        }
        String type = Store.str(attachment, "content_type");
        boolean audio = type.startsWith("audio/");
        a.addProperty("filename", filename);
        if (!a.has("display_name")) {
            a.addProperty("display_name", filename);
        }
        a.addProperty("created_at", now());
        a.addProperty("updated_at", now());
        a.addProperty("streamable", audio);
        a.addProperty("web_streamable", audio);
        a.addProperty("downloadable", part != null);
        a.addProperty("allow_mp3_download", audio);
        a.addProperty("has_preview", false);
        JsonObject target = store.find(owner);
        if (target != null) {
            JsonObject ref = new JsonObject();
            ref.addProperty("type", target.get("type").getAsString());
            ref.addProperty("id", target.get("id").getAsString());
            JsonObject rel = new JsonObject();
            rel.add("data", ref);
            attachment.getAsJsonObject("relationships").add("attachable", rel);
        }
    }

    /** A live-update event for a change under /services/v2/service_types/{st}/plans/{p}/... */
    private void pushChange(String collectionPath, String change, JsonObject resource) {
        if (push != null) {
            push.planChanged(store, collectionPath, change, resource);
        }
    }

    private static JsonObject validate(JsonObject posted) {
        JsonObject attrs = data(posted).has("attributes") && data(posted).get("attributes").isJsonObject()
                ? data(posted).getAsJsonObject("attributes") : new JsonObject();
        for (String key : REQUIRED) {
            JsonElement v = attrs.get(key);
            if (v != null && v.isJsonPrimitive() && v.getAsString().trim().isEmpty()) {
                String label = Character.toUpperCase(key.charAt(0)) + key.substring(1).replace('_', ' ');
                return errors("422", "Unprocessable Entity", label + " can't be blank", key);
            }
        }
        return null;
    }

    /** The time of the request, as the API writes times. */
    static String now() {
        return java.time.Instant.now().truncatedTo(java.time.temporal.ChronoUnit.SECONDS).toString();
    }

    static JsonObject data(JsonObject posted) {
        JsonElement d = posted.get("data");
        return d != null && d.isJsonObject() ? d.getAsJsonObject() : new JsonObject();
    }

    static JsonObject errors(String status, String title, String detail, String parameter) {
        JsonObject e = new JsonObject();
        e.addProperty("status", status);
        e.addProperty("title", title);
        e.addProperty("detail", detail);
        JsonObject source = new JsonObject();
        source.addProperty("parameter", parameter);
        e.add("source", source);
        JsonArray list = new JsonArray();
        list.add(e);
        JsonObject doc = new JsonObject();
        doc.add("errors", list);
        return doc;
    }

    private static JsonObject parseBody(byte[] body) {
        try {
            JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException notJson) {
            return new JsonObject();
        }
    }

    private static JsonObject rawJson(String s) {
        return JsonParser.parseString(s).getAsJsonObject();
    }

    private static String bearer(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Authorization");
        if (h == null) {
            return null;
        }
        return h.replaceFirst("(?i)^bearer\\s+", "").trim();
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return q;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            // a list parameter (name[]) given more than once keeps every value, comma-separated
            q.put(k, k.endsWith("[]") && q.containsKey(k) ? q.get(k) + "," + v : v);
        }
        return q;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void json(HttpExchange ex, int status, JsonObject doc) throws IOException {
        send(ex, status, "application/json; charset=utf-8", new Gson().toJson(doc).getBytes(StandardCharsets.UTF_8));
    }

    /** A plan person the app schedules gets, as on the real API, the person's name and photo and a pending status. */
    private void planPersonDefaults(JsonObject planPerson) {
        JsonObject a = planPerson.getAsJsonObject("attributes");
        JsonElement rel = planPerson.getAsJsonObject("relationships").get("person");
        JsonObject person = rel == null || !rel.isJsonObject() || !rel.getAsJsonObject().has("data") || !rel.getAsJsonObject().get("data").isJsonObject()
                ? null : store.get("Person", rel.getAsJsonObject().getAsJsonObject("data").get("id").getAsString());
        if (person != null && !a.has("name")) {
            a.addProperty("name", Store.str(person, "full_name"));
        }
        if (person != null && !a.has("photo_thumbnail")) {
            a.addProperty("photo_thumbnail", Store.str(person, "photo_thumbnail_url"));
        }
        if (!a.has("status")) {
            a.addProperty("status", "U");
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (status == 204) {
            ex.sendResponseHeaders(204, -1);
            return;
        }
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }
}
