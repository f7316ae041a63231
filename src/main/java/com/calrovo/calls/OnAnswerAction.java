/*
 * Answer button of an incoming party-invite toast. It starts a voice call for the party id, and
 * once the call is joined, OnVoiceJoinedCallback clears the notification and reports the answer.
 */
package com.calrovo.calls;

import android.util.Log;

import com.calrovo.utils.Toast2;
import com.calrovo.voice.VoiceInviteManager;

class OnAnswerAction implements Toast2.ClickListener {
  final PartyInviteRunnable runnable;
  final String callId;

  OnAnswerAction(PartyInviteRunnable runnable, String callId) {
    this.runnable = runnable;
    this.callId = callId;
  }

  @Override
  public void onClick() {
    Log.d("CALL_NOTIFICATION", "Answered");
    VoiceInviteManager.startCallWithCallback(runnable.payload.id, "Rallied", new OnVoiceJoinedCallback(this));
  }
}
