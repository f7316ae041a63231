package com.calrovo.channel;

import com.calrovo.calls.FriendRequestListener;
import com.calrovo.network.ApolloClientProvider;

public class FriendChannelManager {

    private static FriendRequestListener listener = new FriendRequestListener();

    /**
     * Unlike the other managers, id is passed to the client unchanged, with no prefix and no
     * duplicate check.
     */
    public static void subscribeFriendRequests(String id) {
        com.pusher.client.channel.a channel = ApolloClientProvider.getClient().a(id, listener);

        channel.a("add-friend", listener);
        channel.a("accept-friend", listener);
    }

    public static void unsubscribeFriendRequests(String id) {
        ApolloClientProvider.getClient().a(id);
    }
}
