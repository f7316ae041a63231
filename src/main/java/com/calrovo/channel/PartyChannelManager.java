/*
 * Keeps one private party channel per party id, named "private-party@" + id, with a shared
 * listener bound to party-updated events. subscribedParties is the list that the guard and
 * unsubscribeAll read, so subscriptions should change only through these methods to keep it
 * matching the client.
 */
package com.calrovo.channel;

import com.calrovo.calls.PartyUpdateListener;
import com.calrovo.ApolloClientProvider;

import java.util.ArrayList;

public class PartyChannelManager {

    private static ArrayList<String> subscribedParties = new ArrayList<>();

    private static PartyUpdateListener listener = new PartyUpdateListener();

    public static void subscribeParty(String id) {
        // Repeat calls for an id already in the list do nothing, so each party is subscribed and
        // bound once.
        if (!subscribedParties.contains(id)) {
            String channelName = "private-party@" + id;
            subscribedParties.add(id);

            ApolloClientProvider.getPusher().subscribePrivate(channelName, listener)
                .bind("party-updated", listener);
        }
    }

    public static void unsubscribeParty(String partyId) {
        String channelName = "private-party@" + partyId;

        ApolloClientProvider.getPusher().unsubscribe(channelName);

        subscribedParties.remove(partyId);
    }

    public static void unsubscribeAll() {
        for(String id: subscribedParties) {
            String channelName = "private-party@" + id;

            ApolloClientProvider.getPusher().unsubscribe(channelName);
        }

        subscribedParties.clear();
    }

}
