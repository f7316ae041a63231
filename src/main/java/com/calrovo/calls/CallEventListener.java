/*
 * Clears outgoing calls and their pending invites when call events arrive on a Pusher presence
 * channel. Event data is JSON-decoded with Gson. The call-timeout, client-call_rejected and
 * client-call_answered events each scan OutgoingCallManager.outgoingCalls and remove at most one
 * entry through both OutgoingCallManager and CallInviteManager. Authentication and subscription
 * callbacks only log, and member changes are ignored.
 */
package com.calrovo.calls;

import android.util.Log;

import com.google.gson.Gson;
import com.pusher.client.channel.PresenceChannelEventListener;
import com.pusher.client.channel.PusherEvent;
import com.pusher.client.channel.User;
import com.calrovo.CallInviteManager;
import com.calrovo.RallyOverlayModule;
import com.calrovo.channel.OutgoingCallManager;
import com.calrovo.model.IncomingCall;

import java.util.Set;

public class CallEventListener implements PresenceChannelEventListener {
  @Override
  public void onAuthenticationFailure(String channelName, Exception e) {
    Log.e("Pusher",  String.format("Authentication failure due to [%s], exception was [%s]", channelName, e));
  }

  @Override
  public void onSubscriptionSucceeded(String channelName) {
    Log.d("Pusher",  "Connected to " + channelName);
  }

  @Override
  public void userUnsubscribed(String channelName, User member) {
    // ignore
  }

  @Override
  public void userSubscribed(String channelName, User member) {
    // ignore
  }

  @Override
  public void onEvent(PusherEvent event) {
    Log.d("Pusher", "data: " + event.toString());
    switch (event.getEventName()) {
      case "call-timeout":
        // The payload may name the call as callId or id, and the caller as callerUserId or
        // callerId; fields absent from the JSON stay null.
        IncomingCallPayload timeoutPayload = new Gson().fromJson(event.getData(), IncomingCallPayload.class);
        // Only timeouts of calls placed by the current user are handled
        if ((timeoutPayload.callerUserId == null || !timeoutPayload.callerUserId.equals(RallyOverlayModule.userId))
            && (timeoutPayload.callerId == null || !timeoutPayload.callerId.equals(RallyOverlayModule.userId))) {
          return;
        }
        // The first call whose callId equals either payload field is removed, then the handler
        // returns. For example, {"id":"p1-u2"} matches a call with callId "p1-u2" even though
        // callId is absent from the payload.
        for (int i = 0; i < OutgoingCallManager.outgoingCalls.size(); i++) {
          IncomingCall call = OutgoingCallManager.outgoingCalls.get(i);
          if ((timeoutPayload.callId != null && call.callId.equals(timeoutPayload.callId))
              || (timeoutPayload.id != null && call.callId.equals(timeoutPayload.id))) {
            // Removal is keyed by the call's userId, not its callId, and both managers are updated
            // so the outgoing list and the invite list stay in step.
            OutgoingCallManager.removeOutgoingCall(call.userId);
            CallInviteManager.removePendingInvite(call.userId);
            return;
          }
        }
        break;
      case "client-call_rejected":
        // Rejections skip the caller check used for timeouts. A null payload.callId matches
        // nothing, because equals(null) is false.
        CallIdPayload payload = new Gson().fromJson(event.getData(), CallIdPayload.class);
        for (int i = 0; i < OutgoingCallManager.outgoingCalls.size(); i++) {
          IncomingCall call = OutgoingCallManager.outgoingCalls.get(i);
          if (call.callId.equals(payload.callId)) {
            OutgoingCallManager.removeOutgoingCall(call.userId);
            CallInviteManager.removePendingInvite(call.userId);
            return;
          }
        }
        break;
      case "client-call_answered":
        for (int i = 0; i < OutgoingCallManager.outgoingCalls.size(); i++) {
          IncomingCall call = OutgoingCallManager.outgoingCalls.get(i);
          // The answered event carries no call id, so the call is found by the channel the event
          // arrived on.
          if (call.channelName.equals(event.getChannelName())) {
            OutgoingCallManager.removeOutgoingCall(call.userId);
            CallInviteManager.removePendingInvite(call.userId);
            return;
          }
        }
        break;
    }
  }

  @Override
  public void onUsersInformationReceived(String channelName, Set<User> users) {

  }
}
