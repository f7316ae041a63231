/*
 * Listens on the user's incoming-call presence channel, which
 * IncomingCallManager.subscribeIncomingCalls registers. Its one action is on a member leaving: the
 * leaver's id is treated as a caller, and that caller's incoming call is ended. Events are only
 * logged.
 */
package com.calrovo.calls;

import android.util.Log;

import com.pusher.client.channel.PresenceChannelEventListener;
import com.pusher.client.channel.PusherEvent;
import com.pusher.client.channel.User;

import java.util.Set;

public class CallTimeoutListener implements PresenceChannelEventListener {
  @Override
  public void onAuthenticationFailure(String channelName, Exception e) {
    // Null arguments are logged as "n/a" rather than "null".
    Log.e("Pusher",  String.format("Authentication failure due to [%s], exception was [%s]",
        channelName != null ? channelName : "n/a",
        e != null ? e : "n/a"));
  }

  @Override
  public void onSubscriptionSucceeded(String channelName) {
    Log.d("Pusher",  "Connected to " + channelName);
  }

  @Override
  public void userUnsubscribed(String channelName, User member) {
    // A caller leaving the channel ends their ringing call, if one is listed.
    IncomingCallManager.endIncomingCall(member.getId());
  }

  @Override
  public void userSubscribed(String channelName, User member) {
    // ignore
  }

  @Override
  public void onEvent(PusherEvent event) {
    Log.d("Pusher", "data: " + event.toString());
    switch (event.getEventName()) {
      case "call-timeout": break;
    }
  }

  @Override
  public void onUsersInformationReceived(String channelName, Set<User> users) {

  }
}
