// Stand-in for the app's backend: GraphQL endpoint, Pusher channel auth and trigger, and the realtime server, on localhost.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The backend stand-in. Its HTTP port serves POST /graphql (the app's eight operations, answered from
 * the state below for the user named by the X-User-Id header), POST /pusher/auth (private and presence
 * channel auth) and POST /apps/rally/events (the Pusher HTTP trigger: name, channel or channels, data);
 * its other port is the Pusher WebSocket ({@link PusherServer}). App id rally, key rally-key, secret
 * rally-secret.
 *
 * A run seeds users, friendships and game icons with {@link #addUser}, {@link #addFriendship} and
 * {@link #addGameIcon} (or main's seed file: {"users": [{"id", "name", "avatar"}], "friendships":
 * [{"a", "b", "channelId"}], "games": [{"id", "icon"}]}); nothing else is preset. {@link #trigger}
 * sends what the app cannot cause itself (sent-message marks the chat unread).
 */
public class BackendServer {
    public static final String APP_ID = "rally";
    public static final String KEY = "rally-key";
    public static final String SECRET = "rally-secret";

    private static class User {
        final String id;
        final String name;
        final String avatar;
        /** Friend id to the chat channel shared with that friend. */
        final Map<String, Chat> friends = new LinkedHashMap<>();
        boolean online;
        String gameId;
        String gameName;
        Long updatedAt;

        User(String id, String name, String avatar) {
            this.id = id;
            this.name = name;
            this.avatar = avatar;
        }
    }

    private static class Chat {
        final String id;
        boolean unread;

        Chat(String id) {
            this.id = id;
        }
    }

    private static class Party {
        final String id;
        final String channelId;
        final String gameId;
        final String gameName;
        /** Member id to joinedAt. */
        final Map<String, String> members = new LinkedHashMap<>();

        Party(String id, String channelId, String gameId, String gameName) {
            this.id = id;
            this.channelId = channelId;
            this.gameId = gameId;
            this.gameName = gameName;
        }
    }

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Chat> chats = new HashMap<>();
    private final Map<String, Party> parties = new LinkedHashMap<>();
    /** Game id to its icon URL. */
    private final Map<String, String> gameIcons = new HashMap<>();
    /** Offline invites: {callId, partyId, fromUserId, toUserId}. */
    private final List<String[]> rallies = new ArrayList<>();
    private int partyCount;
    private HttpServer http;
    private PusherServer pusher;

    public static BackendServer start(int httpPort, int wsPort) {
        BackendServer server = new BackendServer();
        try {
            server.pusher = new PusherServer(wsPort);
            server.pusher.startAndWait();
            server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 0);
        } catch (Exception e) {
            throw new IllegalStateException("Backend stand-in could not start", e);
        }
        server.route("/graphql", ex -> {
            JsonObject body = JsonParser.parseString(body(ex)).getAsJsonObject();
            JsonElement variables = body.get("variables");
            return server.graphql(ex.getRequestHeaders().getFirst("X-User-Id"), str(body, "operationName"),
                variables != null && variables.isJsonObject() ? variables.getAsJsonObject() : new JsonObject()).toString();
        });
        server.route("/pusher/auth", ex -> {
            Map<String, String> form = new HashMap<>();
            for (String pair : body(ex).split("&")) {
                String[] kv = pair.split("=", 2);
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
            String channel = form.get("channel_name");
            JsonObject answer = new JsonObject();
            String channelData = null;
            if (channel.startsWith("presence-")) {
                JsonObject member = new JsonObject();
                member.addProperty("user_id", Objects.requireNonNull(ex.getRequestHeaders().getFirst("X-User-Id"), "X-User-Id"));
                member.add("user_info", new JsonObject());
                channelData = member.toString();
            }
            answer.addProperty("auth", auth(form.get("socket_id"), channel, channelData));
            if (channelData != null) {
                answer.addProperty("channel_data", channelData);
            }
            return answer.toString();
        });
        // Unlike the Pusher HTTP API, this trigger route checks no auth_key or auth_signature
        // query parameters and enforces no limit on data size or channel count, so any posted body
        // reaches the subscribers.
        server.route("/apps/" + APP_ID + "/events", ex -> {
            JsonObject body = JsonParser.parseString(body(ex)).getAsJsonObject();
            JsonElement data = body.get("data");
            String text = data == null ? "{}" : data.isJsonPrimitive() ? data.getAsString() : data.toString();
            JsonArray channels = body.has("channels") ? body.getAsJsonArray("channels") : new JsonArray();
            if (body.has("channel")) {
                channels.add(body.get("channel"));
            }
            for (JsonElement channel : channels) {
                server.trigger(channel.getAsString(), str(body, "name"), text);
            }
            return "{}";
        });
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
        try {
            pusher.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public synchronized void addUser(String id, String name, String avatar) {
        users.put(id, new User(id, name, avatar));
    }

    public synchronized void addFriendship(String userA, String userB, String chatChannelId) {
        Chat chat = new Chat(chatChannelId);
        chats.put(chatChannelId, chat);
        users.get(userA).friends.put(userB, chat);
        users.get(userB).friends.put(userA, chat);
    }

    /** The icon URL that a party's game answers with. */
    public synchronized void addGameIcon(String gameId, String iconUrl) {
        gameIcons.put(gameId, iconUrl);
    }

    /** Sends a server event (data: JSON text) to the channel's subscribers, as the Pusher HTTP trigger does. */
    public synchronized void trigger(String channel, String event, String data) {
        if (event.equals("sent-message") && channel.startsWith("private-channel@") && chats.containsKey(channel.substring(16))) {
            chats.get(channel.substring(16)).unread = true;
        }
        pusher.publish(channel, event, data);
    }

    /** The offline invites recorded by RallyUserMutation: {callId, partyId, fromUserId, toUserId}. */
    public synchronized List<String[]> rallies() {
        return new ArrayList<>(rallies);
    }

    /** Answers one GraphQL operation for the calling user, shaped as the app's document selects. */
    public synchronized JsonObject graphql(String userId, String operationName, JsonObject variables) {
        User viewer = users.get(userId);
        if (viewer == null) {
            return error("Unknown caller " + userId);
        }
        JsonObject data = new JsonObject();
        String partyId = str(variables, "partyId");
        switch (String.valueOf(operationName)) {
            case "DashboardQuery":
                data.add("dashboard", dashboard(viewer));
                break;
            case "DashboardUserQuery":
                User user = users.get(str(variables, "userId") == null ? viewer.id : str(variables, "userId"));
                if (user == null) {
                    return error("No user " + str(variables, "userId"));
                }
                data.add("user", user(user));
                break;
            case "PartyQuery":
                partyId = str(variables, "id");
                // fall through
            case "JoinPartyMutation":
            case "LeavePartyMutation":
                Party party = parties.get(partyId);
                if (party == null) {
                    return error("No party " + partyId);
                }
                if (operationName.equals("PartyQuery")) {
                    data.add("party", party(party));
                } else if (operationName.equals("JoinPartyMutation")) {
                    join(party, viewer);
                    data.add("joinParty", partyAuth(party, viewer));
                } else {
                    if (party.members.remove(viewer.id) != null) {
                        partyUpdated(party);
                    }
                    data.add("leaveParty", party(party));
                }
                break;
            case "CreatePartyMutation":
                partyCount++;
                Party created = new Party("party-" + partyCount, "party-" + partyCount + "-chat", viewer.gameId, viewer.gameName);
                parties.put(created.id, created);
                join(created, viewer);
                data.add("createParty", partyAuth(created, viewer));
                break;
            case "setPresence":
                boolean online = variables.get("isOnline").getAsBoolean();
                JsonElement game = variables.get("game");
                String gameId = online && game != null && game.isJsonObject() ? str(game.getAsJsonObject(), "id") : null;
                boolean changed = online != viewer.online || !Objects.equals(gameId, viewer.gameId);
                viewer.online = online;
                viewer.gameId = gameId;
                viewer.gameName = gameId == null ? null : str(game.getAsJsonObject(), "name");
                viewer.updatedAt = System.currentTimeMillis();
                if (changed) {
                    JsonObject status = new JsonObject();
                    status.addProperty("userId", viewer.id);
                    status.addProperty("gameStatus", viewer.gameName);
                    pusher.publish("presence-user@" + viewer.id, "game-status-updated", status.toString());
                }
                data.addProperty("setPresence", true);
                break;
            case "RallyUserMutation":
                String callId = partyId + "-" + viewer.id;
                rallies.add(new String[] {callId, partyId, viewer.id, str(variables, "userId")});
                data.addProperty("rallyUser", callId);
                break;
            default:
                return error("Unknown operation " + operationName);
        }
        JsonObject response = new JsonObject();
        response.add("data", data);
        return response;
    }

    private void join(Party party, User user) {
        if (party.members.putIfAbsent(user.id, String.valueOf(System.currentTimeMillis())) == null) {
            partyUpdated(party);
        }
    }

    private void partyUpdated(Party party) {
        JsonObject payload = new JsonObject();
        payload.addProperty("partyId", party.id);
        pusher.publish("private-party@" + party.id, "party-updated", payload.toString());
    }

    private JsonObject dashboard(User viewer) {
        JsonArray parties = new JsonArray();
        for (Party party : this.parties.values()) {
            if (party.members.containsKey(viewer.id) || party.members.keySet().stream().anyMatch(viewer.friends::containsKey)) {
                parties.add(party(party));
            }
        }
        JsonArray friends = new JsonArray();
        JsonArray presence = new JsonArray();
        for (Map.Entry<String, Chat> entry : viewer.friends.entrySet()) {
            User friend = users.get(entry.getKey());
            friends.add(obj("Friend", "user", user(friend),
                "channel", obj("Channel", "id", entry.getValue().id, "hasUnreadMessages", entry.getValue().unread)));
            if (friend.online) {
                JsonObject update = new JsonObject();
                update.add("user", idName(friend.id, friend.name));
                update.add("game", friend.gameId == null ? null : idName(friend.gameId, friend.gameName));
                update.addProperty("updatedAt", String.valueOf(friend.updatedAt));
                presence.add(update);
            }
        }
        return obj("Dashboard", "parties", parties, "friends", friends, "friendPresenceData", presence.toString());
    }

    private static JsonObject user(User user) {
        JsonObject presence = user.updatedAt == null ? null : obj("Presence",
            "game", user.gameId == null ? null : obj("Game", "id", user.gameId, "name", user.gameName), "updatedAt", String.valueOf(user.updatedAt));
        return obj("User", "id", user.id, "name", user.name, "avatar", user.avatar, "presence_2", presence);
    }

    /** {id, name} as friendPresenceData has its user and game. */
    private static JsonObject idName(String id, String name) {
        JsonObject object = new JsonObject();
        object.addProperty("id", id);
        object.addProperty("name", name);
        return object;
    }

    private JsonObject party(Party party) {
        JsonArray members = new JsonArray();
        for (Map.Entry<String, String> member : party.members.entrySet()) {
            User user = users.get(member.getKey());
            members.add(obj("PartyMember", "user", obj("User", "id", user.id, "name", user.name, "avatar", user.avatar),
                "joinedAt", member.getValue()));
        }
        JsonObject game = party.gameId == null ? null : obj("Game", "id", party.gameId, "name", party.gameName, "icon", gameIcons.get(party.gameId));
        return obj("Party", "id", party.id, "channelId", party.channelId, "members", members, "game", game);
    }

    private JsonObject partyAuth(Party party, User user) {
        return obj("PartyAuth", "token", "voice-" + party.id + "-" + user.id, "party", party(party));
    }

    /** A selected object: __typename first, then name/value pairs (JsonElement, Boolean or String; null stays null). */
    private static JsonObject obj(String typename, Object... fields) {
        JsonObject object = new JsonObject();
        object.addProperty("__typename", typename);
        for (int i = 0; i < fields.length; i += 2) {
            if (fields[i + 1] instanceof JsonElement) {
                object.add((String) fields[i], (JsonElement) fields[i + 1]);
            } else if (fields[i + 1] instanceof Boolean) {
                object.addProperty((String) fields[i], (Boolean) fields[i + 1]);
            } else {
                object.addProperty((String) fields[i], (String) fields[i + 1]);
            }
        }
        return object;
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        JsonArray errors = new JsonArray();
        errors.add(error);
        JsonObject response = new JsonObject();
        response.add("data", null);
        response.add("errors", errors);
        return response;
    }

    private static String str(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    static String auth(String socketId, String channel, String channelData) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            String signed = socketId + ":" + channel + (channelData == null ? "" : ":" + channelData);
            return KEY + ":" + HexFormat.of().formatHex(mac.doFinal(signed.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String body(HttpExchange exchange) {
        try {
            return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void route(String path, Function<HttpExchange, String> handler) {
        http.createContext(path, exchange -> {
            int code = 200;
            String answer;
            try {
                answer = handler.apply(exchange);
            } catch (RuntimeException e) {
                code = 400;
                answer = error(String.valueOf(e)).toString();
            }
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(code, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    /** Arguments: HTTP port, WebSocket port, optional seed file. */
    public static void main(String[] args) throws IOException {
        BackendServer server = start(Integer.parseInt(args[0]), Integer.parseInt(args[1]));
        if (args.length > 2) {
            JsonObject seed = JsonParser.parseString(Files.readString(Paths.get(args[2]))).getAsJsonObject();
            for (JsonElement user : seed.getAsJsonArray("users")) {
                server.addUser(str(user.getAsJsonObject(), "id"), str(user.getAsJsonObject(), "name"), str(user.getAsJsonObject(), "avatar"));
            }
            for (JsonElement friendship : seed.getAsJsonArray("friendships")) {
                JsonObject f = friendship.getAsJsonObject();
                server.addFriendship(str(f, "a"), str(f, "b"), str(f, "channelId"));
            }
            for (JsonElement game : seed.has("games") ? seed.getAsJsonArray("games") : new JsonArray()) {
                server.addGameIcon(str(game.getAsJsonObject(), "id"), str(game.getAsJsonObject(), "icon"));
            }
        }
        System.out.println("Backend stand-in: http://localhost:" + args[0] + ", ws://localhost:" + args[1] + "/app/" + KEY);
    }
}
