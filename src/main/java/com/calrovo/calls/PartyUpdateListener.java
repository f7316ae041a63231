package com.calrovo.calls;

import android.util.Log;

import com.apollographql.apollo.exception.ApolloException;
import com.facebook.react.bridge.UiThreadUtil;
import com.google.gson.Gson;
import com.pusher.client.channel.PrivateChannelEventListener;
import com.pusher.client.channel.PusherEvent;
import com.calrovo.ApolloClientProvider;
import com.calrovo.CallInviteManager;
import com.calrovo.PartyQuery;
import com.calrovo.model.PartyInfo;

import f.c.a.j.p;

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
        ApolloClientProvider.getApolloClient().a(new PartyQuery(payload.partyId)).a(new f.c.a.a.b<PartyQuery.Data>() {
          @Override
          public void a(@NotNull p<PartyQuery.Data> response) {
            final PartyQuery.Data data = response.a();
            // Errors without data, e.g. for a party that is gone, are handled as a failure.
            if (data == null) {
              a(new ApolloException("No party data"));
              return;
            }
            UiThreadUtil.runOnUiThread(new Runnable() {
              @Override
              public void run() {
                CallInviteManager.updateGame(new PartyInfo(data.getParty()));
              }
            });
          }

          @Override
          public void a(@NotNull ApolloException e) {
            Log.e("Apollo", "Error", e);
          }
        });
        break;
    }
  }
}
