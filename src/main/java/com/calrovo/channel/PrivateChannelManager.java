/*
 * Subscribes to private message channels named "private-channel@" + id, all feeding one listener
 * for sent-message events. At most one subscribed channel is marked active: the latest one that
 * asked for notifications.
 */
package com.calrovo.channel;

import com.calrovo.calls.MessageSentListener;
import com.calrovo.ApolloClientProvider;

import java.util.ArrayList;

public class PrivateChannelManager {

    private static ArrayList<String> subscribedChannels = new ArrayList<>();
    private static String activeChannel = null;

    private static MessageSentListener listener = new MessageSentListener();

    public static void subscribe(String channel, boolean requestNotifications) {
        if (!subscribedChannels.contains(channel)) {
            String channelName = "private-channel@" + channel;
            subscribedChannels.add(channel);

            // Marking a new active channel unsubscribes the previous one. For example,
            // subscribe("a", true) then subscribe("b", true) leaves only b subscribed and active.
            // A channel added with false never replaces the active one.
            if (requestNotifications) {
                if (activeChannel != null) {
                    unsubscribeActive();
                }

                activeChannel = channel;
            }

            ApolloClientProvider.getPusher().subscribePrivate(channelName, listener).
                bind("sent-message", listener);
        }
    }

    public static void unsubscribe(String channel) {
        String channelName = "private-channel@" + channel;

        ApolloClientProvider.getPusher().unsubscribe(channelName);

        subscribedChannels.remove(channel);

        // Clearing the mark here keeps activeChannel naming either a channel still in the list or
        // nothing.
        if (activeChannel != null && activeChannel.equals(channel)) {
            activeChannel = null;
        }
    }

    public static void unsubscribeActive() {
        unsubscribe(activeChannel);
    }
}
