/*
 * Tracks who is online on the current user's presence channel and turns channel events into
 * overlay toasts, voice calls and party invites. Member joins and leaves update
 * UserPresenceManager, refresh every overlay and refetch that user through Apollo;
 * fetchUserPresence hands the result to CallInviteManager on the UI thread. game-status-updated
 * shows a toast for a known contact. client-start_party either joins the call at once or builds a
 * PartyInviteRunnable. The initial member list rebuilds the online set and may prompt a game
 * party.
 */
package com.calrovo.calls;

import android.util.Log;

import com.apollographql.apollo.ApolloCall;
import com.apollographql.apollo.api.Input;
import com.apollographql.apollo.api.Response;
import com.apollographql.apollo.exception.ApolloException;
import com.facebook.react.bridge.UiThreadUtil;
import com.google.gson.Gson;
import com.pusher.client.channel.PresenceChannelEventListener;
import com.pusher.client.channel.PusherEvent;
import com.pusher.client.channel.User;
import com.calrovo.ApolloClientProvider;
import com.calrovo.CallInviteManager;
import com.calrovo.DashboardUserQuery;
import com.calrovo.MainApplication;
import com.calrovo.OverlayController;
import com.calrovo.RallyOverlayModule;
import com.calrovo.channel.UserPresenceManager;
import com.calrovo.model.PartyInfo;
import com.calrovo.model.SortableEntry;
import com.calrovo.model.UserInfo2;
import com.calrovo.services.OverlayLauncherService;
import com.calrovo.services.RallyOverlayService;
import com.calrovo.utils.GameCatalog;
import com.calrovo.utils.Toast2;
import com.calrovo.voice.VoiceEngine;
import com.calrovo.voice.VoiceInviteManager;

import gg.rallychat.rally.gamer.voice.chat.R;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class PresenceEventListener implements PresenceChannelEventListener {
  @Override
  public void onAuthenticationFailure(String channelName, Exception e) {
    Log.e("Pusher",  String.format("Authentication failure due to [%s], exception was [%s]", channelName, e));
  }

  @Override
  public void onSubscriptionSucceeded(String channelName) {
    Log.d("Pusher",  "Connected to " + channelName);
  }

  @Override
  public void userUnsubscribed(String channelName, User channelUser) {
    // Only the channel named after the current user counts; membership changes on any other
    // presence channel are ignored.
    if (channelUser == null || !channelName.equals("presence-user@" + RallyOverlayModule.userId)) {
      return;
    }
    UserPresenceManager.removeOnlineUser(channelUser.getId());
    OverlayController.refreshAll();
    // The leaving user is refetched so that their CallInviteManager entry reflects the new state.
    fetchUserPresence(channelUser.getId());
  }

  @Override
  public void userSubscribed(String channelName, User channelUser) {
    if (!channelName.equals("presence-user@" + RallyOverlayModule.userId)) {
      return;
    }

    UserPresenceManager.addOnlineUser(channelUser.getId());
    OverlayController.refreshAll();
    fetchUserPresence(channelUser.getId());
    // No toast is shown for someone already in the party found for the current user id. Any
    // exception during that lookup is swallowed, and the toast path continues.
    try {
      if (CallInviteManager.getCurrentUserId() != null) {
        PartyInfo game = CallInviteManager.findGame(CallInviteManager.getCurrentUserId());
        if (game != null && game.hasMember(channelUser.getId())) {
          return;
        }
      }
    } catch (Exception ignored) {}

    // Only the first invite entry for this user is checked, and the online toast appears only when
    // that user has no active call.
    for (SortableEntry entry : CallInviteManager.callInvites) {
      if (entry.user.userId.equals(channelUser.getId())) {
        if (entry.user.callResult.call == null) {
          Toast2.ToastBuilder builder = new Toast2.ToastBuilder();
          // The toast is a 3-second mini toast, and tapping it just refreshes the overlays.
          builder.setTitle(MainApplication.getAppContext().getResources().getString(R.string.userIsOnlineExclaim, entry.user.userName));
          builder.setStyle(Toast2.ToastStyle.MINI);
          builder.setSubtitle(entry.user.avatarUrl);
          builder.setTimeoutMs(3000);
          builder.setClickListener(new Toast2.ClickListener() {
            @Override
            public void onClick() {
              RallyOverlayService.refreshOverlays();
            }
          });
          RallyOverlayService.displayMessage(builder.build());
        }
        break;
      }
    }
  }

  @Override
  public void onEvent(PusherEvent event) {
    Log.d("Pusher", "data: " + event.toString());
    switch (event.getEventName()) {
      case "game-status-updated":
        Log.v("Pusher", event.getData().toString());
        GameStatusPayload payload = new Gson().fromJson(event.getData(), GameStatusPayload.class);
        // The user is refetched on every status change. A toast appears only for a user in
        // callInvites with a non-null gameStatus, and at most once per event.
        fetchUserPresence(payload.userId);
        for (SortableEntry entry : CallInviteManager.callInvites) {
          if (entry.user.userId.equals(payload.userId) && payload.gameStatus != null) {
            Toast2.ToastBuilder builder = new Toast2.ToastBuilder();
            builder.setTitle(MainApplication.getAppContext().getResources().getString(R.string.userStartedPlayingGame, entry.user.userName, payload.gameStatus));
            builder.setStyle(Toast2.ToastStyle.MINI);
            builder.setSubtitle(entry.user.avatarUrl);
            builder.setTimeoutMs(3000);
            builder.setClickListener(new Toast2.ClickListener() {
              @Override
              public void onClick() {
                RallyOverlayService.refreshOverlays();
              }
            });
            RallyOverlayService.displayMessage(builder.build());
            break;
          }
        }
        break;
      case "client-start_party":
        // While a voice channel is active the event is dropped, so a party start never replaces an
        // ongoing call.
        if (VoiceEngine.getChannelName() != null) {
          return;
        }
        PartyIdPayload startPayload = new Gson().fromJson(event.getData(), PartyIdPayload.class);
        // While the overlay is running, the invite is accepted at once and no toast is shown.
        if (OverlayController.running) {
          VoiceInviteManager.startCall(startPayload.id, "Rallied");
          break;
        }
        // The event's user id becomes the inviter, both in the toast and in the callId.
        String userId = event.getUserId();
        PartyInviteRunnable runnable = new PartyInviteRunnable(this, startPayload, userId);
        PartyInfo partyInfo = CallInviteManager.findGame(startPayload.id);
        // The party has to be loaded before the invite can be shown
        if (partyInfo == null) {
          CallInviteManager.fetchCallState(runnable, false);
        } else {
          // When the party is already known, the invite toast is built and shown on the UI thread.
          UiThreadUtil.runOnUiThread(runnable);
        }
        break;
      case "client-joined_party":
        OverlayController.activate(false);
        break;
    }
  }

  @Override
  public void onUsersInformationReceived(String channelName, Set<User> users) {
    if (!channelName.equals("presence-user@" + RallyOverlayModule.userId)) {
      return;
    }
    // The online set is rebuilt from scratch, leaving out null entries, null ids and the current
    // user.
    UserPresenceManager.onlineUsers.clear();
    for (User user : users) {
      if (user == null || user.getId() == null || user.getId().equals(RallyOverlayModule.userId)) {
        continue;
      }
      UserPresenceManager.addOnlineUser(user.getId());
    }
    OverlayController.refreshAll();
    // connected works as a one-shot flag: the party prompt is considered only for the first member
    // list after the flag is set, and the flag is then cleared.
    if (UserPresenceManager.connected) {
      String packageName = OverlayLauncherService.getCurrentPackage();
      String gameName = GameCatalog.gameNames.get(packageName);
      // users.size() - 1 counts the other members when the current user is in the set, so 3
      // members give 2. The prompt shows when someone else is online or the foreground package is
      // a listed game. It also requires the package to be stale, and markPackageSeen then records
      // the package as seen.
      if (users.size() - 1 > 0 || gameName != null) {
        if (OverlayLauncherService.isPackageStale(packageName)) {
          RallyOverlayService.showGamePartyPrompt(gameName, users.size() - 1);
          OverlayLauncherService.markPackageSeen(packageName);
        }
      }
      UserPresenceManager.connected = false;
    }
  }

  /**
   * Fetches one user's dashboard data asynchronously and applies it to CallInviteManager on the UI
   * thread. A reply without data is passed to onFailure and only logged.
   */
  private void fetchUserPresence(String userId) {
    ApolloClientProvider.getApolloClient().query(new DashboardUserQuery(new Input<>(userId, true))).enqueue(new ApolloCall.Callback<DashboardUserQuery.Data>() {
      @Override
      public void onResponse(@NotNull Response<DashboardUserQuery.Data> response) {
        final DashboardUserQuery.Data data = response.data();
        if (data == null) {
          onFailure(new ApolloException("No user data"));
          return;
        }
        UiThreadUtil.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            CallInviteManager.updateCall(new UserInfo2(data.getUser()));
          }
        });
      }

      @Override
      public void onFailure(@NotNull ApolloException e) {
        Log.e("Apollo", "Error", e);
      }
    });
  }
}
