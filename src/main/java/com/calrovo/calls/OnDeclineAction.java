/*
 * Decline button of an incoming party-invite toast. It removes the notification and ends the
 * caller's incoming call locally; no client-call_rejected event is triggered here.
 */
package com.calrovo.calls;

import android.util.Log;

import com.calrovo.services.RallyOverlayService;
import com.calrovo.utils.Toast2;

class OnDeclineAction implements Toast2.ClickListener {
  final PartyInviteRunnable runnable;
  final String callId;

  OnDeclineAction(PartyInviteRunnable runnable, String callId) {
    this.runnable = runnable;
    this.callId = callId;
  }

  @Override
  public void onClick() {
    Log.d("CALL_NOTIFICATION", "Rejected");
    RallyOverlayService.removeCallNotification(callId);
    IncomingCallManager.endIncomingCall(runnable.userId);
  }
}
