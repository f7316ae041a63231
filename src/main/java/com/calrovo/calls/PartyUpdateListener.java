/*
 * On a party-updated event from a private channel, refetches that party with the Apollo PartyQuery
 * and replaces the cached copy in CallInviteManager. The reply is handled in an Apollo callback,
 * and the cache update is posted to the UI thread. Failures and replies without data are only
 * logged.
 */
package com.calrovo.calls;

import android.util.Log;

import com.apollographql.apollo.ApolloCall;
import com.apollographql.apollo.api.Response;
import com.apollographql.apollo.exception.ApolloException;
import com.facebook.react.bridge.UiThreadUtil;
import com.google.gson.Gson;
import com.pusher.client.channel.PrivateChannelEventListener;
import com.pusher.client.channel.PusherEvent;
import com.calrovo.ApolloClientProvider;
import com.calrovo.CallInviteManager;
import com.calrovo.PartyQuery;
import com.calrovo.model.PartyInfo;

import org.jetbrains.annotations.NotNull;

public class PartyUpdateListener implements PrivateChannelEventListener {
  @Override
  public void onAuthenticationFailure(String channelName, Exception e) {
    Log.e("Pusher", String.format("Authentication failure due to [%s], exception was [%s]", channelName, e));
  }

  @Override
  public void onSubscriptionSucceeded(String channelName) {
    Log.e("Pusher",  "Connected to " + channelName);
  }

  @Override
  public void onEvent(PusherEvent event) {
    Log.e("Pusher", "data: " + event.toString());
    switch (event.getEventName()) {
      case "party-updated":
        PartyPayload payload = new Gson().fromJson(event.getData(), PartyPayload.class);
        // The query runs asynchronously, so onEvent returns at once and the cache changes only
        // later, inside the callback.
        ApolloClientProvider.getApolloClient().query(new PartyQuery(payload.partyId)).enqueue(new ApolloCall.Callback<PartyQuery.Data>() {
          @Override
          public void onResponse(@NotNull Response<PartyQuery.Data> response) {
            final PartyQuery.Data data = response.data();
            // Errors without data, e.g. for a party that is gone, are handled as a failure.
            if (data == null) {
              // Calling onFailure directly routes an empty reply into the same logging path as a
              // network error.
              onFailure(new ApolloException("No party data"));
              return;
            }
            // CallInviteManager is updated only on the UI thread, as fetchUserPresence in
            // PresenceEventListener also does.
            UiThreadUtil.runOnUiThread(new Runnable() {
              @Override
              public void run() {
                CallInviteManager.updateGame(new PartyInfo(data.getParty()));
              }
            });
          }

          @Override
          public void onFailure(@NotNull ApolloException e) {
            Log.e("Apollo", "Error", e);
          }
        });
        break;
    }
  }
}
