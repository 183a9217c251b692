/*
 * Part of the stand-in servers (see StubServer): the live-update push server (wss://push.app.example/ws/...).
 * A client subscribes by the path it connects to; when a stored plan resource changes, every client
 * of the organization's live-update channel gets the event frame the app's synchronization service reads.
 */
package com.elrinix.stubs.server;

import com.google.gson.JsonObject;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;

final class PushServer extends WebSocketServer {

    private static final Pattern PLAN_PATH = Pattern.compile("/services/v2/service_types/(\\d+)/plans/(\\d+)(?:/([a-z_]+)(?:/(\\d+)(?:/([a-z_]+))?)?)?");
    private static final Pattern PLANS = Pattern.compile("/services/v2/service_types/(\\d+)/plans");
    private static final Pattern ATTENDANCES = Pattern.compile("/services/v2/service_types/\\d+/plans/\\d+/team_members/\\d+/attendances");
    private final Map<WebSocket, String> channels = new ConcurrentHashMap<>();
    private final Map<WebSocket, String> attendanceChannels = new ConcurrentHashMap<>();

    PushServer(InetSocketAddress address, SSLContext ssl) {
        super(address);
        setWebSocketFactory(new DefaultSSLWebSocketServerFactory(ssl));
        setReuseAddr(true);
    }

    /**
     * Any path is accepted as a subscription: nothing in it is checked, secret included, before
     * the connection is kept.
     */
    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        // /ws/live_update_v2_{legacy}_{secret}/organization-{id}.services.v2.events.attendance
        String[] path = handshake.getResourceDescriptor().replaceFirst("^/ws/", "").split("/");
        channels.put(conn, path[0]);
        if (path.length > 1) {
            attendanceChannels.put(conn, path[1]);
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        channels.remove(conn);
        attendanceChannels.remove(conn);
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
    }

    @Override
    public void onStart() {
    }

    /** The event a change in a plan's collection makes, as the app's live-update workers name them. */
    static String event(String collection, String change) {
        if (collection == null) {
            return change.equals("update") ? "plan_update" : null;
        }
        switch (collection) {
            case "items":
                return change.equals("create") ? "create_item" : change.equals("delete") ? "destroy_item" : "update_item";
            case "plan_times":
                return change.equals("create") ? "add_plan_time" : change.equals("delete") ? "remove_plan_time" : "update_plan_time";
            case "team_members":
                return change.equals("create") ? "add_plan_person" : change.equals("delete") ? "remove_plan_person" : "update_plan_person";
            case "notes":
                return change.equals("create") ? "create_plan_note" : change.equals("delete") ? "destroy_plan_note" : "update_plan_note";
            case "needed_positions":
                return change.equals("delete") ? "needed_position_destroyed" : "needed_position_quantity";
            case "item_reorder":
                return "plan_item_reorder";
            default:
                return null;
        }
    }

    void planChanged(Store store, String collectionPath, String change, JsonObject resource) {
        if (ATTENDANCES.matcher(collectionPath).matches()) {
            // the attendance channel carries the attendance itself, as a JSON:API document
            JsonObject text = new JsonObject();
            text.add("data", resource);
            // Every connection that named an attendance channel gets each attendance change,
            // whatever plan or team member that channel names.
            for (Map.Entry<WebSocket, String> c : attendanceChannels.entrySet()) {
                JsonObject frame = new JsonObject();
                frame.addProperty("channel", c.getValue());
                frame.add("text", text);
                c.getKey().send(frame.toString());
            }
        }
        Matcher plans = PLANS.matcher(collectionPath);
        if (plans.matches() && resource.get("type").getAsString().equals("Plan") && change.equals("update")) {
            collectionPath = collectionPath + "/" + resource.get("id").getAsString();
        }
        Matcher m = PLAN_PATH.matcher(collectionPath);
        if (!m.matches()) {
            return;
        }
        String id = resource.get("id").getAsString();
        String event;
        JsonObject attrs = new JsonObject();
        attrs.addProperty("service_type_id", Integer.parseInt(m.group(1)));
        attrs.addProperty("plan_id", Integer.parseInt(m.group(2)));
        if (m.group(4) != null) {
            // a change inside one of the plan's resources: its item time, or the item/time it belongs to
            String owner = m.group(4);
            if ("items".equals(m.group(3)) && "item_times".equals(m.group(5))) {
                event = "update_plan_item_time";
                attrs.addProperty("item_id", Integer.parseInt(owner));
                if (id.chars().allMatch(Character::isDigit) && !id.isEmpty()) {
                    attrs.addProperty("id", Integer.parseInt(id));
                }
            } else if ("items".equals(m.group(3))) {
                event = "update_item";
                attrs.addProperty("item_id", Integer.parseInt(owner));
            } else if ("plan_times".equals(m.group(3))) {
                event = "update_plan_time";
                attrs.addProperty("id", Integer.parseInt(owner));
            } else {
                return;
            }
            send(camel(event) + "LiveEvent", owner, event, attrs);
            return;
        }
        event = event(m.group(3), change);
        if (event == null) {
            return;
        }
        String type = camel(event);
        if (id.chars().allMatch(Character::isDigit) && !id.isEmpty() && m.group(3) != null) {
            attrs.addProperty("id", Integer.parseInt(id));
        }
        if ("items".equals(m.group(3))) {
            attrs.addProperty("item_id", Integer.parseInt(id));
        } else if ("needed_positions".equals(m.group(3))) {
            attrs.addProperty("needed_position_id", Integer.parseInt(id));
        } else if ("team_members".equals(m.group(3))) {
            attrs.addProperty("plan_person_id", Integer.parseInt(id));
            String person = relatedId(resource, "person");
            if (person != null) {
                attrs.addProperty("person_id", Integer.parseInt(person));
            }
        }
        send(type + "LiveEvent", id, event, attrs);
    }

    /** An answered schedule changes its plan person's status: plan_person_status. */
    void planPersonStatus(Store store, JsonObject schedule) {
        String planPerson = relatedId(schedule, "plan_person");
        String plan = relatedId(schedule, "plan");
        String serviceType = relatedId(schedule, "service_type");
        String person = relatedId(schedule, "person");
        if (planPerson == null || plan == null || serviceType == null) {
            return;
        }
        JsonObject attrs = new JsonObject();
        attrs.addProperty("service_type_id", Integer.parseInt(serviceType));
        attrs.addProperty("plan_id", Integer.parseInt(plan));
        attrs.addProperty("plan_person_id", Integer.parseInt(planPerson));
        if (person != null) {
            attrs.addProperty("person_id", Integer.parseInt(person));
        }
        send("PlanPersonStatusLiveEvent", planPerson, "plan_person_status", attrs);
    }

    private static String camel(String event) {
        StringBuilder type = new StringBuilder();
        for (String part : event.split("_")) {
            type.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        return type.toString();
    }

    private static String relatedId(JsonObject resource, String name) {
        com.google.gson.JsonElement rel = resource.getAsJsonObject("relationships").get(name);
        if (rel == null || !rel.isJsonObject() || rel.getAsJsonObject().get("data") == null || !rel.getAsJsonObject().get("data").isJsonObject()) {
            return null;
        }
        com.google.gson.JsonElement id = rel.getAsJsonObject().getAsJsonObject("data").get("id");
        return id == null || !id.getAsString().chars().allMatch(Character::isDigit) || id.getAsString().isEmpty() ? null : id.getAsString();
    }

    private void send(String type, String id, String event, JsonObject attrs) {
        JsonObject data = Store.resource(type, id, attrs, new JsonObject(), new JsonObject());
        data.remove("relationships");
        data.remove("links");
        JsonObject text = new JsonObject();
        text.addProperty("event", event);
        text.addProperty("namespace", "plan");
        text.add("data", data);
        // Any connection whose channel starts with live_update_v2_ gets the frame, whatever
        // organization the channel names, so a client on another organization's channel receives
        // it too.
        for (Map.Entry<WebSocket, String> c : channels.entrySet()) {
            if (c.getValue().startsWith("live_update_v2_")) {
                JsonObject frame = new JsonObject();
                frame.addProperty("channel", c.getValue());
                frame.add("text", text);
                c.getKey().send(frame.toString());
            }
        }
    }
}
