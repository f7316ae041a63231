/*
 * Subscribes to a friend-request channel and sends its add-friend and accept-friend events to one
 * shared listener, and unsubscribes it by the same id.
 */
package com.calrovo.channel;

import com.calrovo.calls.FriendRequestListener;
import com.calrovo.ApolloClientProvider;

public class FriendChannelManager {

    private static FriendRequestListener listener = new FriendRequestListener();

    public static void subscribeFriendRequests(String id) {
        // The id is used as the channel name as is, with no prefix, so unsubscribeFriendRequests
        // must get the same string.
        com.pusher.client.channel.PrivateChannel channel = ApolloClientProvider.getPusher().subscribePrivate(id, listener);

        channel.bind("add-friend", listener);
        channel.bind("accept-friend", listener);
    }

    public static void unsubscribeFriendRequests(String id) {
        ApolloClientProvider.getPusher().unsubscribe(id);
    }
}
