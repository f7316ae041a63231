package com.calrovo.channel;

import android.util.Log;

import com.google.gson.JsonObject;
import com.calrovo.RallyOverlayModule;
import com.calrovo.calls.PresenceEventListener;
import com.calrovo.model.ChannelSubscription;
import com.calrovo.ApolloClientProvider;

import java.util.ArrayList;

/**
 * Users are tracked by bare id, and the client gets "presence-user@" + id. onlineUsers holds each
 * id at most once.
 */
public class UserPresenceManager {

    private static ArrayList<String> subscribedPresence = new ArrayList<>();
    private static ArrayList<ChannelSubscription> subscriptions = new ArrayList<>();

    private static PresenceEventListener listener = new PresenceEventListener();

    public static ArrayList<String> onlineUsers = new ArrayList<String>();
    public static boolean connected = false;

    /**
     * This does nothing while RallyOverlayModule.userId is null, and that id is not retried later.
     * The user's own channel gets "client-start_party", while other users' channels get
     * "game-status-updated" and "client-joined_party".
     */
    public static void subscribeUserPresence(String id) {
        if (!subscribedPresence.contains(id) && RallyOverlayModule.userId != null) {
            String channelName = "presence-user@" + id;
            subscribedPresence.add(id);

            com.pusher.client.channel.PresenceChannel channel = ApolloClientProvider.getPusher().subscribePresence(channelName, listener, new String[0]);

            subscriptions.add(new ChannelSubscription(id, channel));
            if (RallyOverlayModule.userId.equals(id)) {
                channel.bind("client-start_party", listener);
            } else {
                channel.bind("game-status-updated", listener);
                channel.bind("client-joined_party", listener);
            }
        }
    }

    public static void removeOnlineUser(String userId) {
        if (onlineUsers.contains(userId)) {
            onlineUsers.remove(userId);
        }
    }

    public static void addOnlineUser(String userId) {
        if (!onlineUsers.contains(userId)) {
            onlineUsers.add(userId);
        }
    }

    /**
     * onlineUsers is cleared as well, so all tracked presence state resets together.
     */
    public static void unsubscribeAll() {
        for(String id: subscribedPresence) {
            String channelName = "presence-user@" + id;

            ApolloClientProvider.getPusher().unsubscribe(channelName);
        }

        onlineUsers.clear();
        subscribedPresence.clear();
        subscriptions.clear();
    }

    /**
     * trigger is called on the first subscription whose stored id equals userId. If none matches,
     * nothing happens and onFailure is not run. onFailure runs only when an exception is thrown,
     * and may be null.
     */
    public static void sendEvent(String userId, String event, String msg, Runnable onFailure) {
        try {
            for (int i = 0; i < subscriptions.size(); i++) {
                ChannelSubscription sub = subscriptions.get(i);

                if (sub.channelName.equals(userId)) {
                    sub.channel.trigger(event, msg);
                    break;
                }
            }
        } catch (Exception e) {
            Log.d("PUSHER_ERROR", e.toString());
            if (onFailure != null) {
                onFailure.run();
            }
        }
    }

    public static void sendJoinedParty(String userId) {
        sendEvent(userId, "client-joined_party", "{}", null);
    }

    /**
     * For partyId "p1" the body is {"id":"p1"}, sent on the client-start_party event.
     */
    public static void startParty(String userId, String partyId, Runnable onFailure) {
        JsonObject msg = new JsonObject();
        msg.addProperty("id", partyId);
        sendEvent(userId, "client-start_party", msg.toString(), onFailure);
    }
}
