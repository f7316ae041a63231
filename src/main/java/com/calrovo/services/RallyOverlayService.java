/*
 * Hosts the overlay windows. onCreate gets the window manager, initializes OverlayController,
 * attaches BubbleOverlay and a NotificationOverlay, and registers a screen-event receiver. It also
 * starts a 500 ms timer whose work runs on the main thread, and subscribes to incoming calls and
 * friend requests. The static methods let other classes drive these overlays through static fields
 * that onCreate sets. setSuspendedForScreen pairs with the receiver: screen-off suspends the
 * overlay, and unlock restores only what was suspended. onDestroy unsubscribes, detaches the
 * windows and stops the timer.
 */
package com.calrovo.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.facebook.react.bridge.UiThreadUtil;
import com.calrovo.BubbleOverlay;
import com.calrovo.CallInviteManager;
import com.calrovo.MainApplication;
import com.calrovo.NotificationOverlay;
import com.calrovo.OverlayController;
import com.calrovo.RallyOverlayModule;
import com.calrovo.VolumePopup;
import com.calrovo.channel.ChannelRegistry;
import com.calrovo.channel.FriendChannelManager;
import com.calrovo.calls.IncomingCallManager;
import com.calrovo.model.PartyInfo;
import com.calrovo.model.PlayerEntry;
import com.calrovo.utils.NotificationHelper;
import com.calrovo.utils.SessionReader;
import com.calrovo.utils.SettingsStore;
import com.calrovo.utils.Toast2;
import com.calrovo.voice.VoiceEngine;

import gg.rallychat.rally.gamer.voice.chat.R;

import io.agora.rtc.models.UserInfo;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class RallyOverlayService extends Service {
  private static WindowManager windowManager;
  private static NotificationOverlay notificationOverlay;
  /**
   * ORed with active calls in updateOverlayVisibility to show the new-message indicator.
   */
  public static boolean userOverride = false;
  private static BroadcastReceiver screenReceiver;
  private static Timer refreshTimer;
  /**
   * Remembers that a suspend happened, so unlock restores state only after one.
   */
  private static boolean suspendedForScreen = false;

  /**
   * Set in onCreate and cleared in onDestroy; setSuspendedForScreen also clears it during a
   * suspend and sets it again on resume.
   */
  public static boolean running = false;

  /**
   * Closes the expanded overlay. With no channel and no game in front, the overlay service stops
   * and presence is cleared; otherwise the overlay collapses to the bubble.
   */
  public static void onHomePressed() {
    OverlayController.stop();
    VolumePopup.dismissInstance();

    if (VoiceEngine.channelName == null && !OverlayLauncherService.isCurrentAppGame()) {
      RallyOverlayModule.stopOverlayServiceNative(MainApplication.getAppContext());
      RallyOverlayModule.setPresence(false, null);
    }
    else {
      BubbleOverlay.show();
    }
  }

  private void registerScreenReceiver() {
    // The receiver is static, so this guard prevents a second registration.
    if (screenReceiver != null) {
      return;
    }

    // register for screen off, unlock and system dialogs. the bubble is hidden when the screen is off
    screenReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Screen-off suspends and user-present (unlock) resumes. Closing system dialogs counts as
        // Home only for the recentapps or homekey reasons, and only while the controller runs.
        switch (action) {
          case Intent.ACTION_SCREEN_OFF:
            RallyOverlayService.setSuspendedForScreen(true);
            break;
          case Intent.ACTION_USER_PRESENT:
            RallyOverlayService.setSuspendedForScreen(false);
            break;
          case Intent.ACTION_CLOSE_SYSTEM_DIALOGS:
            String reason = intent.getStringExtra("reason");

            if (reason != null && OverlayController.running) {
              if (reason.equals("recentapps") || reason.equals("homekey")) {
                onHomePressed();
              }
            }
        }
      }
    };

    // Three separate filters register the one receiver for all three actions.
    IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
    IntentFilter unlockFilter = new IntentFilter(Intent.ACTION_USER_PRESENT);

    registerReceiver(screenReceiver, screenFilter);
    registerReceiver(screenReceiver, unlockFilter);
    registerReceiver(screenReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
  }

  public static void showOverlayContent() {
    OverlayController.setControlsActive(true);
  }

  public static void hideOverlayContent() {
    OverlayController.setControlsActive(false);
  }

  /**
   * Expands the overlay: starts the controller, hides the bubble and clears pending notifications
   * and calls. This needs notificationOverlay, which is created in onCreate.
   */
  public static void refreshOverlays() {
    OverlayController.start();

    BubbleOverlay.hide();

    // this one kills the notification overlay
    notificationOverlay.clearAll();

    IncomingCallManager.clearIncomingCalls();
    NotificationHelper.cancelUserNotifications();

    // mark the expanded overlay tutorial complete while a monitored game is in front
    if (SettingsStore.isTutorialEnabled() && !SettingsStore.isExpandOverlayTutorialComplete() && OverlayLauncherService.isCurrentGameMonitored()) {
      SettingsStore.setExpandOverlayTutorialComplete(true);
    }
  }

  public static WindowManager getWindowManager() {
    return windowManager;
  }

  public static void updateOverlayVisibility() {
    boolean hasActiveCalls = CallInviteManager.hasActiveCall();

    BubbleOverlay.setNewMessageVisible(userOverride || hasActiveCalls);
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    VolumePopup.dismissInstance();

    DisplayMetrics metrics;

    // Landscape sets the bubble orientation and shows the controller, and portrait does the
    // reverse; any other orientation only dismisses the volume popup.
    switch (newConfig.orientation) {
      case Configuration.ORIENTATION_LANDSCAPE:
        metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);

        Point screenSize = getScreenSize(getApplicationContext());
        BubbleOverlay.applyOrientation(true);

        OverlayController.setVisible(true);
        break;
      case Configuration.ORIENTATION_PORTRAIT:
        metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);

        BubbleOverlay.applyOrientation(false);

        OverlayController.setVisible(false);
        break;
    }
  }

  @Override
  public void onCreate() {
    super.onCreate();

    // Set before the windows are created, so other classes see the service as running during
    // setup.
    running = true;

    windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

    DisplayMetrics metrics = new DisplayMetrics();
    windowManager.getDefaultDisplay().getMetrics(metrics);

    OverlayController.initialize(this, windowManager);

    BubbleOverlay.attach(this, windowManager);

    notificationOverlay = new NotificationOverlay(this, windowManager);

    registerScreenReceiver();
    
    // Created in onCreate, so it posts to the main thread; the Timer thread itself never touches
    // views.
    final Handler handler = new Handler();
    refreshTimer = new Timer();

    // Runs every 500 ms, starting at once.
    refreshTimer.scheduleAtFixedRate(new TimerTask() {
      @Override
      public void run() {
       handler.post(new Runnable() {
          @Override
          public void run() {
            int activeUid = VoiceEngine.activeSpeakerUid;

            // -1 means no active speaker. The speaker avatar is updated only when the current channel
            // has a game party. It takes the last member matching the speaker, or null when none
            // matches.
            if (activeUid != -1) {
              UserInfo userInfo = VoiceEngine.getUserInfoByUid(activeUid);
              String speakerAvatar = null;

              PartyInfo userGame = CallInviteManager.findGame(VoiceEngine.channelName);

              if (userGame != null) {
                ArrayList<PlayerEntry> players = userGame.members;

                for (int i = 0; i < players.size(); i++) {
                  PlayerEntry player = players.get(i);

                  // When several members match, the last one's avatar is used; if none match, null
                  // is passed on.
                  if (userInfo != null && player.player.userId.equals(userInfo.userAccount)) {
                    speakerAvatar = player.player.avatarUrl;
                  }
                }

                RallyOverlayService.setSpeakerAvatar(speakerAvatar);
              }
            }

            // joinedCalls is rebuilt on each tick: the local user while speaking, plus the remote
            // speakers copied while holding the speakerAccounts lock.
            CallInviteManager.joinedCalls.clear();

            if (VoiceEngine.localSpeaking) {
              CallInviteManager.joinedCalls.add(RallyOverlayModule.userId);
            }

            synchronized (VoiceEngine.speakerAccounts) {
              CallInviteManager.joinedCalls.addAll(VoiceEngine.speakerAccounts);
            }

            OverlayController.resumeOverlay();
          }
        });

      }
    }, 0, 500);

    IncomingCallManager.subscribeIncomingCalls();
    // onDestroy builds the same channel string to unsubscribe.
    FriendChannelManager.subscribeFriendRequests("private-user@" + RallyOverlayModule.userId);
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    return START_NOT_STICKY;
  }

  @Override
  public void onDestroy() {
    running = false;
    suspendedForScreen = false;

    // Call state is reset only with no channel joined, so an active call outlives the overlay.
    if (VoiceEngine.getChannelName() == null) {
      VoiceEngine.resetCallState();

      CallInviteManager.setCurrentUserId(null);
      CallInviteManager.resetCallState();
    }

    FriendChannelManager.unsubscribeFriendRequests("private-user@" + RallyOverlayModule.userId);

    BubbleOverlay.detach(windowManager);
    OverlayController.release(windowManager);

    notificationOverlay.removeOverlay(windowManager);

    refreshTimer.cancel();

    try {
      // Exceptions from unregistering are ignored.
      unregisterReceiver(screenReceiver);
      screenReceiver = null;
    } catch (Exception ex) {

    }

    ChannelRegistry.clear();
    IncomingCallManager.unsubscribeIncomingCalls();

    super.onDestroy();
  }

  /**
   * Posts to the UI thread and needs notificationOverlay to exist.
   */
  public static void displayMessage(final Toast2 toast) {
    UiThreadUtil.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        notificationOverlay.postNotification(toast);
      }
    });
  }

  public static void removeCallNotification(final String callId) {
    UiThreadUtil.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // Does nothing while no notification overlay has been created.
        if (notificationOverlay != null) {
          notificationOverlay.removeCallById(callId);
        }
      }
    });
  }

  /**
   * Returns the full display size. API 17+ uses getRealSize and API 14–16 calls getRawWidth and
   * getRawHeight by reflection. On older versions or a reflection failure the point stays at 0,0.
   */
  public Point getScreenSize(Context c) {
    Display display = windowManager.getDefaultDisplay();
    Point screenSize = new Point();

    int realWidth;
    int realHeight;

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
      display.getRealSize(screenSize);
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      try {
        realWidth = (Integer)Display.class.getMethod("getRawWidth").invoke(display);
        realHeight = (Integer)Display.class.getMethod("getRawHeight").invoke(display);
        screenSize.x = realWidth;
        screenSize.y = realHeight;
      } catch (IllegalAccessException e) {} catch (InvocationTargetException e) {} catch (NoSuchMethodException e) {}
    }
    return screenSize;
  }

  public static void setSpeakerAvatar(String avatarUrl) {
    BubbleOverlay.loadAvatar(avatarUrl);

    OverlayController.showStatus(avatarUrl);
  }

  /**
   * Sets the override, then updates both the indicator and the controller window.
   */
  public static void setForceVisible(boolean visible) {
    userOverride = visible;

    updateOverlayVisibility();

    OverlayController.setWindowVisibility(visible);
  }

  public static void setLandscape(boolean landscape) {
    BubbleOverlay.setAudioIndicatorVisible(landscape);

    OverlayController.setToolbarVisible(landscape);
  }

  /**
   * Suspends only while the overlay service runs: it marks the service not running, acts as Home
   * and hides the bubble. With no channel it also resets controller services and clears presence,
   * for the game package if one is in front. Resume acts only after a suspend, restoring the
   * controller, the bubble, presence and the running flag.
   */
  public static void setSuspendedForScreen(boolean suspended) {
    if (suspended) {
      if (RallyOverlayModule.serviceIsRunning) {
        RallyOverlayService.running = false;

        RallyOverlayService.onHomePressed();

        BubbleOverlay.hide();

        if (VoiceEngine.channelName == null) {
          OverlayController.initServices();

          if (OverlayLauncherService.isCurrentAppGame()) {
            RallyOverlayModule.setPresence(false, OverlayLauncherService.getCurrentPackage());
          }
          else {
            RallyOverlayModule.setPresence(false, null);
          }
        }

        suspendedForScreen = true;
      }
    }
    else {
      if (suspendedForScreen) {
        OverlayController.activate(true);
        BubbleOverlay.show();

        if (OverlayLauncherService.isCurrentAppGame()) {
          RallyOverlayModule.setPresence(true, OverlayLauncherService.getCurrentPackage());
        }
        else {
          RallyOverlayModule.setPresence(true, null);
        }

        RallyOverlayService.running = true;
        suspendedForScreen = false;
      }
    }
  }

  public static void showGamePartyPrompt(String gameName, int onlineFriends) {
    String userId = CallInviteManager.getCurrentUserId();
    // No prompt is shown while CallInviteManager holds a current user id, nor when there are no
    // friends and no game, nor when no user name is stored.
    if (userId != null) return;

    if (onlineFriends > 0 || gameName != null) {
      String userName = SessionReader.getUserName();

      if (userName == null) {
        return;
      }

      Context applicationContext = MainApplication.getAppContext();
      Resources resources = applicationContext.getResources();

      String title;
      String text;

      // Friends only gives a greeting plus a friend count, and a game only gives a greeting plus a
      // start-party line. Both, for example game X with 3 friends, gives a start-party title for X
      // and a plural text for 3.
      if (onlineFriends > 0 && gameName == null) {
        title = resources.getString(R.string.overlayLaunchTitle, userName);
        text = resources.getQuantityString(R.plurals.onlineFriendCount, onlineFriends, onlineFriends);
      }
      else if (gameName != null && onlineFriends == 0) {
        title = resources.getString(R.string.overlayLaunchTitle, userName);
        text = resources.getString(R.string.startAGameParty, gameName);
      }
      else {
        title = resources.getString(R.string.startAGameParty, gameName);
        text = resources.getQuantityString(R.plurals.onlineFriendCount, onlineFriends, onlineFriends);
      }

      Toast2.ToastBuilder toastBuilder = new Toast2.ToastBuilder();
      toastBuilder.setTitle(title);
      toastBuilder.setMessage(text);
      // Tapping the toast expands the overlay through refreshOverlays.
      toastBuilder.setClickListener(new Toast2.ClickListener() {
        @Override
        public void onClick() {
          refreshOverlays();
        }
      });

      Toast2 toast = toastBuilder.build();

      displayMessage(toast);
    }
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }
}
