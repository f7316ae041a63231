/*
 * Coordinates starting, joining and leaving a voice party and inviting users into it, keeping all
 * of its state in static fields. Each invite first checks leaving and busy. While a create or join
 * request is in flight, users are queued and marked as ignored invites, then replayed by
 * flushPending once the request's UI-thread handler clears busy. When
 * CallInviteManager.getCurrentUserId() returns null, an invite sends a create-party mutation, sets
 * up and joins the voice engine channel on the UI thread, subscribes to the party's private
 * channel, and then sends the invite. Otherwise the invite goes out straight away.
 */
package com.calrovo.voice;

import android.util.Log;

import com.apollographql.apollo.ApolloCall;
import com.apollographql.apollo.api.Input;
import com.apollographql.apollo.api.Response;
import com.apollographql.apollo.exception.ApolloException;
import com.facebook.react.bridge.UiThreadUtil;
import com.calrovo.BubbleOverlay;
import com.calrovo.CallInviteManager;
import com.calrovo.CreatePartyMutation;
import com.calrovo.JoinPartyMutation;
import com.calrovo.LeavePartyMutation;
import com.calrovo.OverlayController;
import com.calrovo.RallyOverlayModule;
import com.calrovo.RallyUserMutation;
import com.calrovo.ApolloClientProvider;
import com.calrovo.channel.OutgoingCallManager;
import com.calrovo.channel.PrivateChannelManager;
import com.calrovo.channel.UserPresenceManager;
import com.calrovo.model.PartyInfo;
import com.calrovo.services.OverlayLauncherService;
import com.calrovo.services.RallyOverlayService;
import com.calrovo.utils.Analytics;
import com.calrovo.utils.SettingsStore;

import io.agora.rtc.models.UserInfo;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

/**
 * Holds the invite and call state; every field is static and shared by all callers. busy is set
 * while a party create or join request is in flight, and leaving is set while the current
 * channel is being left.
 */
public class VoiceInviteManager {
  /**
   * trackParticipant adds at most one entry per key, and clearParticipants empties the list.
   */
  public static ArrayList<Participant> participants = new ArrayList<Participant>();
  /**
   * User ids held while busy is set, each stored once. flushQueuedUsers replays them in insertion
   * order, online ones before offline ones.
   */
  public static ArrayList<String> queuedOnlineUsers = new ArrayList<String>();
  public static ArrayList<String> queuedOfflineUsers = new ArrayList<String>();
  private static boolean busy = false;
  private static boolean leaving = false;

  /**
   * The same key is passed to both initEngine and registerAccount on each of the three join paths.
   */
  static String getApiKey() {
    return getDefaultApiKey();
  }

  public static class Participant {
    public String key;
    /**
     * Not set by the constructor, so it starts at 0.
     */
    public int quality;
    public int uid;
    public QualityListener listener;

    public Participant(String key, int uid, QualityListener listener) {
      this.key = key;
      this.uid = uid;
      this.listener = listener;
    }
  }

  /**
   * Replays each queued invite through the normal invite methods, so their leaving and busy checks
   * apply again. Both queues are then emptied.
   */
  private static void flushQueuedUsers() {
    for (String userId : queuedOnlineUsers) {
      inviteOnlineUser(userId);
    }
    for (String userId : queuedOfflineUsers) {
      inviteOfflineUser(userId);
    }
    queuedOnlineUsers.clear();
    queuedOfflineUsers.clear();
  }

  /**
   * Called at the end of each successful create or join handler, after busy has been cleared
   * there.
   */
  static void flushPending() {
    flushQueuedUsers();
  }

  public interface QualityListener {
    void onQualityChanged(int quality);
  }

  public interface DoneCallback {
    void onDone();
  }

  public static void clearParticipants() {
    participants.clear();
  }

  // Replaces the listener of an already tracked participant, otherwise tracks a new one.
  public static void trackParticipant(String key, int uid, QualityListener listener) {
    // Only the listener changes on a match; the original uid is kept and no duplicate entry is
    // added.
    for (int i = 0; i < participants.size(); i++) {
      Participant participant = participants.get(i);
      if (participant.key.equals(key)) {
        participant.listener = listener;
        return;
      }
    }
    participants.add(new Participant(key, uid, listener));
  }

  // Whether the user with this uid was muted by this user before, so the mute is kept when they
  // rejoin.
  public static boolean isMutedUser(String uid) {
    // uid must parse as a decimal int, or NumberFormatException is thrown. A uid the engine has no
    // user info for counts as not muted.
    UserInfo userInfo = VoiceEngine.getUserInfoByUid(Integer.parseInt(uid));
    return userInfo != null && VoiceEngine.mutedAccounts.contains(userInfo.userAccount);
  }

  /**
   * Nothing happens while leaving is set. removeRunnable is passed to
   * UserPresenceManager.startParty and, when run, removes this user's ignored-invite mark.
   */
  public static void inviteOnlineUser(String userId) {
    if (leaving)
      return;
    final Runnable removeRunnable = new Runnable() {
      @Override
      public void run() {
        CallInviteManager.removeIgnoredInvite(userId);
      }
    };

    // While a request is in flight the user is queued once and marked ignored, and flushPending
    // replays the invite later.
    if (busy) {
      Log.d("RALLYUSER", "Queueing online user");
      if (!queuedOnlineUsers.contains(userId))
        queuedOnlineUsers.add(userId);
      CallInviteManager.addIgnoredInvite(userId);
      return;
    }

    // A party is created with this user as its target. busy is set before the request is sent, so
    // any invite made before the response arrives is queued behind it.
    if (CallInviteManager.getCurrentUserId() == null) {
      busy = true;
      CallInviteManager.addIgnoredInvite(userId);
      ApolloClientProvider.getClient().mutate(new CreatePartyMutation(new Input<String>(userId, true))).enqueue(new ApolloCall.Callback<CreatePartyMutation.Data>() {
        public void onResponse(@NotNull Response<CreatePartyMutation.Data> response) {
          // Errors without data get the failure's rollback.
          if (response.data() == null) {
            onFailure(new ApolloException("No party created"));
            return;
          }
          final CreatePartyMutation.CreateParty auth = response.data().createParty();

          // Engine setup and state updates run on the UI thread. busy is cleared only here, after
          // updateGame has been called with the new party, so queued invites are replayed after
          // that call.
          UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              UserPresenceManager.sendJoinedParty(RallyOverlayModule.userId);

              String apiKey = getApiKey();
              VoiceEngine.initEngine(apiKey);
              VoiceEngine.enableEngineAudio();
              VoiceEngine.setPlaybackVolume(200);
              VoiceEngine.setSpeakerphoneEnabled(SettingsStore.isSpeakerEnabled());
              VoiceEngine.enableVolumeIndication(500, 3, true);
              VoiceEngine.registerAccount(apiKey, RallyOverlayModule.userId);
              VoiceEngine.joinChannelWithAccount(auth.token(), auth.party().partyId(), RallyOverlayModule.userId, new Runnable() {
                @Override
                public void run() {
                  Analytics.logCallEntered(auth.party().partyId(), "Invite");
                  CallInviteManager.removeIgnoredInvite(userId);
                  RallyOverlayService.showOverlayContent();
                }
              });
              CallInviteManager.updateGame(new PartyInfo(auth.party()));
              busy = false;
              PrivateChannelManager.subscribe(auth.party().channelId(), true);
              UserPresenceManager.startParty(userId, auth.party().partyId(), removeRunnable);
              connectCall(auth.party().partyId(), userId);
              flushPending();
            }
          });
        }

        // The rollback clears busy and every ignored invite, not only this user's, and then
        // refreshes call state. Queued users are not removed from the queues and wait for a later
        // flush.
        public void onFailure(@NotNull ApolloException e) {
          Log.e("Apollo", "Error", e);
          busy = false;
          CallInviteManager.ignoredInvites.clear();
          CallInviteManager.refreshCallState();
        }
      });
    } else {
      // When a party already exists, the user is marked ignored, presence is told about the
      // invite, and prepareCall registers the outgoing call under the value returned by
      // getCurrentUserId().
      CallInviteManager.addIgnoredInvite(userId);
      UserPresenceManager.startParty(userId, CallInviteManager.getCurrentUserId(), removeRunnable);
      prepareCall(CallInviteManager.getCurrentUserId(), userId);
    }
  }

  /**
   * Follows the same leaving, busy and queueing rules as inviteOnlineUser, but the invite is sent
   * through rallyUser instead of presence and prepareCall.
   */
  public static void inviteOfflineUser(final String userId) {
    if (leaving)
      return;
    if (busy) {
      Log.d("RALLYUSER", "Queueing offline user");
      if (!queuedOfflineUsers.contains(userId))
        queuedOfflineUsers.add(userId);
      CallInviteManager.addIgnoredInvite(userId);
      return;
    }

    if (CallInviteManager.getCurrentUserId() == null) {
      busy = true;
      CallInviteManager.addIgnoredInvite(userId);
      // The offline path creates the party without a target user, then invites through
      // rallyUser.
      ApolloClientProvider.getClient().mutate(new CreatePartyMutation(new Input<String>(null, false))).enqueue(new ApolloCall.Callback<CreatePartyMutation.Data>() {
        public void onResponse(@NotNull Response<CreatePartyMutation.Data> response) {
          // Errors without data get the failure's rollback.
          if (response.data() == null) {
            onFailure(new ApolloException("No party created"));
            return;
          }
          final CreatePartyMutation.CreateParty auth = response.data().createParty();

          UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              UserPresenceManager.sendJoinedParty(RallyOverlayModule.userId);

              String apiKey = getApiKey();
              VoiceEngine.initEngine(apiKey);
              VoiceEngine.enableEngineAudio();
              VoiceEngine.setPlaybackVolume(200);
              VoiceEngine.setSpeakerphoneEnabled(SettingsStore.isSpeakerEnabled());
              VoiceEngine.enableVolumeIndication(500, 3, true);
              VoiceEngine.registerAccount(apiKey, RallyOverlayModule.userId);
              VoiceEngine.joinChannelWithAccount(auth.token(), auth.party().partyId(), RallyOverlayModule.userId, new Runnable() {
                @Override
                public void run() {
                  Analytics.logCallEntered(auth.party().partyId(), "Rally");
                  CallInviteManager.removeIgnoredInvite(userId);
                  RallyOverlayService.showOverlayContent();
                }
              });
              CallInviteManager.updateGame(new PartyInfo(auth.party()));
              busy = false;
              PrivateChannelManager.subscribe(auth.party().channelId(), true);
              // The rally is sent only after busy is cleared and the private channel is
              // subscribed.
              rallyUser(auth.party().partyId(), userId);
              flushPending();
            }
          });
        }

        public void onFailure(@NotNull ApolloException e) {
          Log.e("Apollo", "Error", e);
          busy = false;
          CallInviteManager.ignoredInvites.clear();
          CallInviteManager.refreshCallState();
        }
      });
    } else {
      // With an existing party, the rally goes out at once using the value from
      // getCurrentUserId().
      CallInviteManager.addIgnoredInvite(userId);
      rallyUser(CallInviteManager.getCurrentUserId(), userId);
    }
  }

  /**
   * When data comes back, a non-null returned id registers an outgoing call for userId, the user
   * becomes a pending invite, and the ignored mark is dropped. On failure or empty data, only the
   * ignored mark is dropped and no pending invite is added.
   */
  private static void rallyUser(String previousUserId, final String userId) {
    ApolloClientProvider.getClient().mutate(new RallyUserMutation(previousUserId, userId)).enqueue(new ApolloCall.Callback<RallyUserMutation.Data>() {
      public void onResponse(@NotNull final Response<RallyUserMutation.Data> response) {
        if (response.data() == null) {
          onFailure(new ApolloException("No rally sent"));
          return;
        }
        String incomingUserId = response.data().getRallyUser();
        if (incomingUserId != null) {
          OutgoingCallManager.addOutgoingCall(userId, incomingUserId);
        }
        CallInviteManager.addPendingInvite(userId);
        CallInviteManager.removeIgnoredInvite(userId);
      }

      @Override
      public void onFailure(@NotNull ApolloException e) {
        Log.e("Apollo", "Error", e);
        CallInviteManager.removeIgnoredInvite(userId);
      }
    });
  }

  static void connectCall(final String partyId, String userId) {
    prepareCall(partyId, userId);
  }

  public static void startCall(String channel, String source) {
    startCallWithCallback(channel, source, null);
  }

  /**
   * The channel name serves both as the party id to join and as the user id whose invite is marked
   * ignored.
   */
  public static void startCallWithCallback(final String channelName, final String source, final DoneCallback done) {
    startCallInternal(channelName, source, done, channelName);
  }

  public static void startCallInternal(final String partyId, final String source, final DoneCallback done, final String userId) {
    // Returns without calling done when a party already exists or another request or leave is
    // running.
    if (CallInviteManager.getCurrentUserId() != null || leaving || busy)
      return;

    CallInviteManager.addIgnoredInvite(userId);
    busy = true;
    ApolloClientProvider.getClient().mutate(new JoinPartyMutation(partyId)).enqueue(new ApolloCall.Callback<JoinPartyMutation.Data>() {
      public void onResponse(@NotNull Response<JoinPartyMutation.Data> response) {
        // Here a missing response is rolled back directly instead of through onFailure. The
        // rollback steps are the same.
        if (response == null || response.data() == null) {
          busy = false;
          CallInviteManager.ignoredInvites.clear();
          CallInviteManager.refreshCallState();
          return;
        }
        final JoinPartyMutation.JoinParty auth = response.data().joinParty();

        UiThreadUtil.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            String apiKey = getApiKey();
            VoiceEngine.initEngine(apiKey);
            VoiceEngine.enableEngineAudio();
            VoiceEngine.setPlaybackVolume(200);
            VoiceEngine.setSpeakerphoneEnabled(SettingsStore.isSpeakerEnabled());
            VoiceEngine.enableVolumeIndication(500, 3, true);
            VoiceEngine.registerAccount(apiKey, RallyOverlayModule.userId);
            // done runs only inside this join callback, so it is never called when the request
            // fails or is rolled back.
            VoiceEngine.joinChannelWithAccount(auth.token(), auth.party().id(), RallyOverlayModule.userId, new Runnable() {
              @Override
              public void run() {
                Analytics.logCallEntered(auth.party().id(), source);
                CallInviteManager.removeIgnoredInvite(userId);
                RallyOverlayService.showOverlayContent();
                if (done != null) {
                  done.onDone();
                }
                // Clears the launcher's suppressed flag. If the foreground app is a game and
                // overlays are enabled, the game overlay is re-enabled for that package, the reset
                // is logged, and the bubble is shown unless the overlay controller is already
                // running.
                OverlayLauncherService.suppressed = false;
                if (OverlayLauncherService.isCurrentAppGame() && SettingsStore.isOverlayEnabled()) {
                  SettingsStore.setGameOverlayEnabled(OverlayLauncherService.getCurrentPackage(), true);
                  Analytics.logGameStatusUpdated(OverlayLauncherService.getCurrentPackage(), "reset");
                  if (!OverlayController.running) {
                    BubbleOverlay.show();
                  }
                }
              }
            });
            CallInviteManager.updateGame(new PartyInfo(auth.party()));
            busy = false;
            PrivateChannelManager.subscribe(auth.party().channelId(), true);
            flushPending();
          }
        });
      }

      public void onFailure(@NotNull ApolloException e) {
        Log.e("Apollo", "Error", e);
        busy = false;
        CallInviteManager.ignoredInvites.clear();
        CallInviteManager.refreshCallState();
      }
    });
  }

  /**
   * Returns without running callback when a leave is already under way or the engine reports no
   * channel name.
   */
  public static void leaveParty(final Runnable callback) {
    final String channelName = VoiceEngine.getChannelName();
    if (leaving || channelName == null)
      return;
    // leaving stays set until the engine callback, so invites and joins are blocked until the
    // channel is actually left.
    leaving = true;
    VoiceEngine.leaveChannel(new Runnable() {
      @Override
      public void run() {
        // The overlay is reset first, and callback is posted to the UI thread. It may therefore
        // run after leaving has already been cleared.
        RallyOverlayService.hideOverlayContent();
        RallyOverlayService.setSpeakerAvatar(null);
        RallyOverlayService.setLandscape(false);
        if (callback != null) {
          UiThreadUtil.runOnUiThread(callback);
        }
        leaving = false;
      }
    });
    // The leave request is sent without waiting for the engine to leave. On failure, or an answer
    // without data, it is only logged, and pending invites and game state are left unchanged.
    ApolloClientProvider.getClient().mutate(new LeavePartyMutation(channelName)).enqueue(new ApolloCall.Callback<LeavePartyMutation.Data>() {
      public void onResponse(@NotNull final Response<LeavePartyMutation.Data> response) {
        if (response.data() == null) {
          onFailure(new ApolloException("No party left"));
          return;
        }
        final LeavePartyMutation.LeaveParty auth = response.data().leaveParty();

        UiThreadUtil.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            // Only on success, and on the UI thread, are pending invites cleared and the game
            // state updated from the leave result.
            CallInviteManager.clearPendingInvites();
            CallInviteManager.updateGame(new PartyInfo(auth));
          }
        });
      }

      public void onFailure(@NotNull ApolloException e) {
        Log.e("Apollo", "Error", e);
      }
    });
  }

  /**
   * Registers the outgoing call under "<partyId>-<own user id>". For example, party "p1" and own
   * id "u9" give "p1-u9". It then starts a 20000 ms (20 second) invite timer for the user and
   * drops their ignored mark.
   */
  private static void prepareCall(String partyId, String userId) {
    OutgoingCallManager.addOutgoingCall(userId, partyId + "-" + RallyOverlayModule.userId);
    CallInviteManager.startInviteTimer(userId, 20000L);
    CallInviteManager.removeIgnoredInvite(userId);
  }

  public static int getUserVolume(String uid) {
    return SettingsStore.getUserVolume(uid);
  }

  public static void setUserVolume(String uid, int volume) {
    // uid must be a decimal number; anything else throws NumberFormatException. The volume is
    // stored even when no user info is found.
    UserInfo userInfo = VoiceEngine.getUserInfoByUid(Integer.parseInt(uid));
    // The account-to-uid mapping is saved only when the engine has user info for this uid.
    if (userInfo != null) {
      SettingsStore.setUid(userInfo.userAccount, Integer.parseInt(uid));
    }
    SettingsStore.setUserVolume(uid, volume);
  }

  private static String getDefaultApiKey() {
    return "YOUR_AGORA_APP_ID";
  }
}
