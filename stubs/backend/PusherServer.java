// Stand-in for the backend's realtime service (part of the backend stand-in): the Pusher protocol over WebSocket.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * Pusher protocol on ws://localhost:PORT/app/rally-key: connection_established with a socket id,
 * ping/pong, subscribe (private- and presence- channels checked against the auth signature),
 * presence members, client-* events relayed to the other subscribers, and server events.
 */
class PusherServer extends WebSocketServer {
    /** Channel name to its subscribers, each with its presence user id ("" outside presence channels). */
    private final Map<String, Map<WebSocket, String>> channels = new HashMap<>();
    private final CountDownLatch started = new CountDownLatch(1);
    private Exception failure;
    private int sockets;

    PusherServer(int port) {
        super(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        setReuseAddr(true);
    }

    void startAndWait() throws Exception {
        start();
        started.await();
        if (failure != null) {
            throw failure;
        }
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onError(WebSocket conn, Exception e) {
        if (conn == null) {
            failure = e;
            started.countDown();
        }
    }

    @Override
    public synchronized void onOpen(WebSocket conn, ClientHandshake handshake) {
        if (!handshake.getResourceDescriptor().split("\\?")[0].equals("/app/" + BackendServer.KEY)) {
            conn.close(4001, "Unknown app key");
            return;
        }
        String socketId = ++sockets + "." + (1000 + sockets);
        conn.setAttachment(socketId);
        send(conn, "pusher:connection_established", null, "{\"socket_id\":\"" + socketId + "\",\"activity_timeout\":120}", null);
    }

    @Override
    public synchronized void onClose(WebSocket conn, int code, String reason, boolean remote) {
        for (String channel : new ArrayList<>(channels.keySet())) {
            unsubscribe(conn, channel);
        }
    }

    @Override
    public synchronized void onMessage(WebSocket conn, String message) {
        JsonObject m = JsonParser.parseString(message).getAsJsonObject();
        String event = m.get("event").getAsString();
        JsonElement data = m.get("data");
        if (data != null && data.isJsonPrimitive() && event.startsWith("pusher:")) {
            data = JsonParser.parseString(data.getAsString());
        }
        if (event.equals("pusher:ping")) {
            send(conn, "pusher:pong", null, "{}", null);
        } else if (event.equals("pusher:subscribe")) {
            subscribe(conn, data.getAsJsonObject());
        } else if (event.equals("pusher:unsubscribe")) {
            unsubscribe(conn, data.getAsJsonObject().get("channel").getAsString());
        } else if (event.startsWith("client-")) {
            String channel = m.get("channel").getAsString();
            Map<WebSocket, String> subscribers = channels.get(channel);
            if (subscribers == null || !subscribers.containsKey(conn)) {
                return;
            }
            String userId = channel.startsWith("presence-") ? subscribers.get(conn) : null;
            String text = data == null ? null : data.isJsonPrimitive() ? data.getAsString() : data.toString();
            for (WebSocket other : subscribers.keySet()) {
                if (other != conn) {
                    send(other, event, channel, text, userId);
                }
            }
        }
    }

    private void subscribe(WebSocket conn, JsonObject data) {
        String channel = data.get("channel").getAsString();
        String channelData = data.has("channel_data") ? data.get("channel_data").getAsString() : null;
        boolean presence = channel.startsWith("presence-");
        if ((presence || channel.startsWith("private-")) && (!data.has("auth")
                || !data.get("auth").getAsString().equals(BackendServer.auth(conn.getAttachment(), channel, channelData)))) {
            send(conn, "pusher:error", null, "{\"code\":null,\"message\":\"Invalid signature for " + channel + "\"}", null);
            return;
        }
        String userId = presence ? JsonParser.parseString(channelData).getAsJsonObject().get("user_id").getAsString() : "";
        Map<WebSocket, String> subscribers = channels.computeIfAbsent(channel, k -> new LinkedHashMap<>());
        boolean added = presence && !subscribers.containsValue(userId);
        subscribers.put(conn, userId);
        if (!presence) {
            send(conn, "pusher_internal:subscription_succeeded", channel, "{}", null);
            return;
        }
        JsonArray ids = new JsonArray();
        JsonObject hash = new JsonObject();
        // Each member's info is an empty object here and in member_added, whereas Pusher passes on
        // the user_info given in channel_data.
        for (String id : new LinkedHashSet<>(subscribers.values())) {
            ids.add(id);
            hash.add(id, new JsonObject());
        }
        JsonObject members = new JsonObject();
        members.addProperty("count", ids.size());
        members.add("ids", ids);
        members.add("hash", hash);
        JsonObject succeeded = new JsonObject();
        succeeded.add("presence", members);
        send(conn, "pusher_internal:subscription_succeeded", channel, succeeded.toString(), null);
        if (added) {
            for (WebSocket other : subscribers.keySet()) {
                if (other != conn) {
                    send(other, "pusher_internal:member_added", channel, member(userId, true), null);
                }
            }
        }
    }

    private void unsubscribe(WebSocket conn, String channel) {
        Map<WebSocket, String> subscribers = channels.get(channel);
        String userId = subscribers == null ? null : subscribers.remove(conn);
        if (userId == null) {
            return;
        }
        if (channel.startsWith("presence-") && !subscribers.containsValue(userId)) {
            for (WebSocket other : subscribers.keySet()) {
                send(other, "pusher_internal:member_removed", channel, member(userId, false), null);
            }
        }
        if (subscribers.isEmpty()) {
            channels.remove(channel);
        }
    }

    /** Sends a server event to every subscriber of the channel. */
    synchronized void publish(String channel, String event, String data) {
        Map<WebSocket, String> subscribers = channels.get(channel);
        if (subscribers != null) {
            for (WebSocket conn : subscribers.keySet()) {
                send(conn, event, channel, data, null);
            }
        }
    }

    private static String member(String userId, boolean withInfo) {
        JsonObject member = new JsonObject();
        member.addProperty("user_id", userId);
        if (withInfo) {
            member.add("user_info", new JsonObject());
        }
        return member.toString();
    }

    private static void send(WebSocket conn, String event, String channel, String data, String userId) {
        JsonObject m = new JsonObject();
        m.addProperty("event", event);
        if (channel != null) {
            m.addProperty("channel", channel);
        }
        m.addProperty("data", data);
        if (userId != null) {
            m.addProperty("user_id", userId);
        }
        try {
            conn.send(m.toString());
        } catch (WebsocketNotConnectedException e) {
            // the subscriber is going away; its onClose drops it
        }
    }
}
