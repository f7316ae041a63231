/*
 * Runs once the voice call started by OnAnswerAction has been joined. It removes the notification,
 * sends client-call_answered with the call id, and then ends the caller's incoming call.
 */
package com.calrovo.calls;

import com.calrovo.services.RallyOverlayService;
import com.calrovo.voice.VoiceInviteManager;

class OnVoiceJoinedCallback implements VoiceInviteManager.DoneCallback {
  final OnAnswerAction answerAction;

  OnVoiceJoinedCallback(OnAnswerAction action) {
    answerAction = action;
  }

  @Override
  public void onDone() {
    RallyOverlayService.removeCallNotification(answerAction.callId);
    IncomingCallManager.sendCallAnswered(answerAction.callId);
    IncomingCallManager.endIncomingCall(answerAction.runnable.userId);
  }
}
