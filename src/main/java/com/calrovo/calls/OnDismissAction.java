/*
 * Listener for tapping the toast body. It removes the call notification, refreshes the overlays
 * and ends the caller's incoming call without answering it.
 */
package com.calrovo.calls;

import com.calrovo.services.RallyOverlayService;
import com.calrovo.utils.Toast2;

class OnDismissAction implements Toast2.ClickListener {
  final PartyInviteRunnable runnable;
  final String callId;

  OnDismissAction(PartyInviteRunnable runnable, String callId) {
    this.runnable = runnable;
    this.callId = callId;
  }

  @Override
  public void onClick() {
    RallyOverlayService.removeCallNotification(callId);
    RallyOverlayService.refreshOverlays();
    IncomingCallManager.endIncomingCall(runnable.userId);
  }
}
