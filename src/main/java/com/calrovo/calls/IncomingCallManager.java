/*
 * Holds the process-wide list of ringing incoming calls and the single presence channel those
 * calls arrive on. subscribeIncomingCalls must run before triggerEvent can send anything. Answers
 * and rejections go back on that channel as client events, using the same event names that
 * CallEventListener handles.
 */
package com.calrovo.calls;

import android.util.Log;

import com.pusher.client.channel.PresenceChannel;
import com.calrovo.ApolloClientProvider;
import com.calrovo.RallyOverlayModule;
import com.calrovo.model.PartyCallData;
import com.calrovo.services.IncomingCallService;
import com.calrovo.services.RallyOverlayService;

import java.util.ArrayList;

public class IncomingCallManager {

  /**
   * PartyInviteRunnable adds entries. They are removed by caller userId in endIncomingCall or by
   * callId in removeIncomingCall.
   */
  public static ArrayList<PartyCallData> incomingCalls = new ArrayList<>();
  private static CallTimeoutListener callListener = new CallTimeoutListener();
  private static PresenceChannel presenceChannel = null;

  public static void triggerEvent(String event, String data) {
    // If the channel is still null, the resulting exception is caught and logged like any other
    // send failure.
    try {
      presenceChannel.trigger(event, data);
    } catch (Exception e) {
      Log.e("Pusher", "Could not send " + event, e);
    }
  }

  public static void subscribeIncomingCalls() {
    // Repeated calls reuse the first subscription; unsubscribeIncomingCalls clears the field so
    // the next call subscribes again.
    if (presenceChannel == null) {
      String presenceChannelName = "presence-user_incoming_call@" + RallyOverlayModule.userId;
      presenceChannel = ApolloClientProvider.getPusher().subscribePresence(presenceChannelName, callListener, new String[0]);
    }
  }

  public static void sendCallAnswered(String callId) {
    triggerEvent("client-call_answered", "{\"callId\":\"" + callId + "\"}");
  }

  public static void sendCallRejected(String callId) {
    triggerEvent("client-call_rejected", "{\"callId\":\"" + callId + "\"}");
  }

  public static void endIncomingCall(String callerId) {
    for (int i = 0; i < incomingCalls.size(); i++) {
      PartyCallData call = incomingCalls.get(i);
      // Only the first call from this caller is ended. The service and notification are cleared
      // before the entry leaves the list.
      if (call.userId.equals(callerId)) {
        IncomingCallService.cancelIncomingCall();
        RallyOverlayService.removeCallNotification(call.callId);
        incomingCalls.remove(i);
        break;
      }
    }
  }

  public static void unsubscribeIncomingCalls() {
    String presenceChannelName = "presence-user_incoming_call@" + RallyOverlayModule.userId;
    ApolloClientProvider.getPusher().unsubscribe(presenceChannelName);
    presenceChannel = null;
  }

  public static void removeIncomingCall(String callId) {
    for (int i = 0; i < incomingCalls.size(); i++) {
      // Only the first entry with this callId is removed, and no notification or service is
      // touched.
      if (incomingCalls.get(i).callId.equals(callId)) {
        incomingCalls.remove(i);
        break;
      }
    }
  }

  public static void clearIncomingCalls() {
    incomingCalls.clear();
  }

}
