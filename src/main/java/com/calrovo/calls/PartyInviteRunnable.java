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
  final UserIdPayload payload;
  final String userId;

  PartyInviteRunnable(PresenceEventListener listener, UserIdPayload id, String user) {
    payload = id;
    userId = user;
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
    for (PlayerEntry story : game.members) {
      if (members.equals("")) {
        members = story.player.userName;
      } else {
        members += ", " + story.player.userName;
      }
      if (story.player.userId.equals(userId)) {
        callerName = story.player.userName;
        avatarUrl = story.player.avatarUrl;
      }
    }
    String presenceId = payload.id + "-" + userId;
    IncomingCallManager.incomingCalls.add(new PartyCallData(presenceId, payload.id, userId, callerName));
    ActionToast.ActionToastBuilder builder = new ActionToast.ActionToastBuilder();
    builder.setPrimaryText(presenceId);
    builder.setSecondaryText(userId);
    builder.setPrimaryCallback(new OnAnswerAction(this, presenceId));
    builder.setSecondaryCallback(new OnDeclineAction(this, presenceId));
    builder.setId(System.currentTimeMillis() + 20000L);
    builder.setTitle(MainApplication.getAppContext().getResources().getString(R.string.incomingPartyInvite));
    builder.setMessage(members);
    builder.setTimeoutMs(20000);
    builder.setStyle(Toast2.ToastStyle.CALL);
    builder.setClickListener(new OnDismissAction(this, presenceId));
    builder.setSubtitle(avatarUrl);
    RallyOverlayService.displayMessage(builder.build());
  }
}
