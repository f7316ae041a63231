/*
 * Private-channel listener for friend events. It logs authentication failures, subscriptions and
 * every event at error level, and the add-friend and accept-friend cases take no further action.
 */
package com.calrovo.calls;

import android.util.Log;

import com.pusher.client.channel.PrivateChannelEventListener;
import com.pusher.client.channel.PusherEvent;

public class FriendRequestListener implements PrivateChannelEventListener {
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
      case "add-friend":
        break;
      case "accept-friend":
        break;
    }
  }
}
