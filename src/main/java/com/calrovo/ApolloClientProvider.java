package com.calrovo;

import android.content.res.Resources;

import com.apollographql.apollo.ApolloClient;
import com.pusher.client.Pusher;
import com.pusher.client.PusherOptions;
import com.pusher.client.util.HttpAuthorizer;

import gg.rallychat.rally.gamer.voice.chat.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the GraphQL client and the realtime (Pusher) client. Both are built from the settings in
 * res/values/settings.xml and send the session's user id, RallyOverlayModule.userId, as read when
 * they are built.
 */
public class ApolloClientProvider {

    private static ApolloClientProvider instance = null;

    private ApolloClient apolloClient;
    private Pusher pusher;

    private ApolloClientProvider() {
        Resources res = MainApplication.getAppContext().getResources();
        String backendUrl = res.getString(R.string.backend_url);

        apolloClient = ApolloClient.builder()
            .serverUrl(backendUrl + "/graphql")
            .addHeader("X-User-Id", RallyOverlayModule.userId)
            .build();

        Map<String, String> headers = new HashMap<>();
        headers.put("X-User-Id", RallyOverlayModule.userId);
        HttpAuthorizer authorizer = new HttpAuthorizer(backendUrl + "/pusher/auth");
        authorizer.setHeaders(headers);

        PusherOptions options = new PusherOptions()
            .setHost(res.getString(R.string.pusher_host))
            .setWsPort(res.getInteger(R.integer.pusher_port))
            .setUseTLS(false)
            .setAuthorizer(authorizer);
        pusher = new Pusher(res.getString(R.string.pusher_key), options);
        pusher.connect();
    }

    public static synchronized ApolloClientProvider getInstance() {
        if (instance == null) {
            instance = new ApolloClientProvider();
        }
        return instance;
    }

    public static ApolloClient getApolloClient() {
        return getInstance().apolloClient;
    }

    public static ApolloClient getClient() {
        return getApolloClient();
    }

    public static Pusher getPusher() {
        return getInstance().pusher;
    }

    /**
     * Connects the realtime client again if it gave up while the network was gone; its channels
     * are subscribed again once it is connected.
     */
    public void reconnect() {
        pusher.connect();
    }

    /**
     * Rebuilds both clients, e.g. after the session's user id changed.
     */
    public static synchronized void updateClients() {
        if (instance != null) {
            instance.pusher.disconnect();
        }
        instance = new ApolloClientProvider();
    }
}
