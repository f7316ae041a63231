/*
 * Tracks calls placed to other users and listens on each callee's presence channel for answered,
 * rejected and timeout events, all sent to one shared CallEventListener. addOutgoingCall records
 * the callee in three parallel static lists: subscribedChannels, outgoingCalls and subscriptions.
 * removeOutgoingCall or clearOutgoingCalls unwinds all three along with the client subscription,
 * so every change should go through these methods to keep the lists in step.
 */
package com.calrovo.channel;

import com.calrovo.calls.CallEventListener;
import com.calrovo.model.ChannelSubscription;
import com.calrovo.model.IncomingCall;
import com.calrovo.ApolloClientProvider;

import java.util.ArrayList;

/**
 * Callees are tracked by bare id, and the client gets "presence-user_incoming_call@" + id.
 * subscribedChannels and subscriptions hold one entry per user.
 */
public class OutgoingCallManager {

    public static ArrayList<IncomingCall> outgoingCalls = new ArrayList<>();
    private static ArrayList<ChannelSubscription> subscriptions = new ArrayList<>();

    private static CallEventListener listener = new CallEventListener();

    private static ArrayList<String> subscribedChannels = new ArrayList<>();

    public static void addOutgoingCall(String userId, String callId) {
        // A second call for a user already tracked is ignored entirely, so its callId is not
        // recorded: adding (u1, c1) and then (u1, c2) keeps only c1.
        if (!subscribedChannels.contains(userId)) {
            String channelName = "presence-user_incoming_call@" + userId;
            subscribedChannels.add(userId);

            outgoingCalls.add(new IncomingCall(callId, userId));

            // The empty array means no events are bound at subscribe time. The three events are
            // bound one by one below instead.
            com.pusher.client.channel.PresenceChannel channel = ApolloClientProvider.getPusher().subscribePresence(channelName, listener, new String[0]);
            subscriptions.add(new ChannelSubscription(userId, channel));

            channel.bind("client-call_answered", listener);
            channel.bind("client-call_rejected", listener);
            channel.bind("call-timeout", listener);
        }
    }


    /**
     * The user's call records are dropped. Only the first subscription with this userId is
     * removed. The break is enough because addOutgoingCall never adds the same userId twice.
     */
    public static void removeOutgoingCall(String userId) {
        String channelName = "presence-user_incoming_call@" + userId;

        ApolloClientProvider.getPusher().unsubscribe(channelName);

        subscribedChannels.remove(userId);

        // Walks backwards so that removing index i does not shift the entries still to be checked.
        for (int i = outgoingCalls.size() - 1; i >= 0; i--) {
            if (outgoingCalls.get(i).userId.equals(userId)) {
                outgoingCalls.remove(i);
            }
        }

        for (int i = 0; i < subscriptions.size(); i++) {
            if (subscriptions.get(i).channelName.equals(userId)) {
                subscriptions.remove(i);
                break;
            }
        }
    }

    public static void clearOutgoingCalls() {
        // Channel names are rebuilt from the ids in subscribedChannels, so the unsubscribes must
        // run before that list is cleared.
        for(String userId: subscribedChannels) {
            String channelName = "presence-user_incoming_call@" + userId;

            ApolloClientProvider.getPusher().unsubscribe(channelName);
        }

        outgoingCalls.clear();
        subscribedChannels.clear();
        subscriptions.clear();
    }
}
