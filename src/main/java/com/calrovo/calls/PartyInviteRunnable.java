/*
 * Builds and shows the incoming party-invite toast for one inviting user. The party must already
 * be loaded in CallInviteManager; if it is not, nothing happens. The runnable records a
 * PartyCallData in IncomingCallManager.incomingCalls and wires the answer, decline and dismiss
 * actions to the same callId.
 */
package com.calrovo.calls;

import com.calrovo.CallInviteManager;
import com.calrovo.MainApplication;
import com.calrovo.model.PartyCallData;
import com.calrovo.model.PartyInfo;
import com.calrovo.model.PlayerEntry;
import com.calrovo.services.RallyOverlayService;
import com.calrovo.utils.ActionToast;
import com.calrovo.utils.Toast2;

import gg.rallychat.rally.gamer.voice.chat.R;

class PartyInviteRunnable implements Runnable {
  final PartyIdPayload payload;
  final String userId;

  PartyInviteRunnable(PresenceEventListener listener, PartyIdPayload payload, String userId) {
    this.payload = payload;
    this.userId = userId;
  }

  @Override
  public void run() {
    PartyInfo game = CallInviteManager.findGame(payload.id);
    if (game == null) {
      return;
    }
    String callerName = "";
    String members = "";
    String avatarUrl = "";
    // The loop joins every member's name, so members Ann and Bo give "Ann, Bo". The inviter's name
    // and avatar come from the member whose userId matches.
    for (PlayerEntry member : game.members) {
      if (members.equals("")) {
        members = member.player.userName;
      } else {
        members += ", " + member.player.userName;
      }
      if (member.player.userId.equals(userId)) {
        callerName = member.player.userName;
        avatarUrl = member.player.avatarUrl;
      }
    }
    // The callId is the party id and the inviter id joined by a dash, so party "p1" and user "u2"
    // give "p1-u2".
    String callId = payload.id + "-" + userId;
    IncomingCallManager.incomingCalls.add(new PartyCallData(callId, payload.id, userId, callerName));
    ActionToast.ActionToastBuilder builder = new ActionToast.ActionToastBuilder();
    builder.setPrimaryText(callId);
    builder.setSecondaryText(userId);
    builder.setPrimaryCallback(new OnAnswerAction(this, callId));
    builder.setSecondaryCallback(new OnDeclineAction(this, callId));
    // The id is the current time plus the same 20 seconds used as the timeout below.
    builder.setId(System.currentTimeMillis() + 20000L);
    builder.setTitle(MainApplication.getAppContext().getResources().getString(R.string.incomingPartyInvite));
    builder.setMessage(members);
    builder.setTimeoutMs(20000);
    builder.setStyle(Toast2.ToastStyle.CALL);
    builder.setClickListener(new OnDismissAction(this, callId));
    builder.setSubtitle(avatarUrl);
    RallyOverlayService.displayMessage(builder.build());
  }
}
