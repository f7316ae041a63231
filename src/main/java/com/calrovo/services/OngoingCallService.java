/*
 * Runs the foreground notification for an ongoing call and handles the commands sent to it as
 * intent actions. The start action builds a shared static builder, adds a mute button and a
 * leave-party button, and promotes the service to the foreground. Those buttons are PendingIntents
 * that send new actions back into this same service. The update_mute and update_unmute actions
 * rebuild the buttons on that stored builder and repost it under the same id, so the start action
 * must have run first. The end-call action logs the call length and leaves the party, then tears
 * down overlay and presence state in a callback.
 */
package com.calrovo.services;

import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.calrovo.MainActivity;
import com.calrovo.MainApplication;
import com.calrovo.OverlayController;
import com.calrovo.RallyOverlayModule;
import com.calrovo.channel.UserPresenceManager;
import com.calrovo.utils.Analytics;
import com.calrovo.voice.VoiceEngine;
import com.calrovo.voice.VoiceInviteManager;

import gg.rallychat.rally.gamer.voice.chat.R;

public class OngoingCallService extends Service {
  /**
   * Shared between the start action and later updateNotification calls; it stays null until the
   * start action has run.
   */
  private static NotificationCompat.Builder ongoingNotification = null;

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    String action = intent.getAction();

    // Intents without an action are ignored, and START_NOT_STICKY means the system does not
    // recreate the service after killing it.
    if (action == null) {
      return START_NOT_STICKY;
    }

    if (action.equals("com.calrovo.foreground_service_start")) {
      Context appContext = MainApplication.getAppContext();

      // ongoing call notification with mute and leave party actions.
      ongoingNotification = new NotificationCompat.Builder(this, "ongoing_calls_v2");

      Intent notificationIntent = new Intent(this, MainActivity.class);
      PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

        ongoingNotification.setContentTitle(getString(R.string.ongoingCallTitle));
        ongoingNotification.setContentText(getString(R.string.ongoingCallSubtitle));
        ongoingNotification.setSmallIcon(R.mipmap.ic_stat_notification);
        ongoingNotification.setContentIntent(pendingIntent);
        ongoingNotification.setOngoing(true);

          ongoingNotification.setPriority(NotificationCompat.PRIORITY_LOW);

          // The call starts unmuted, so the first button is mute; updateNotification later swaps
          // it for unmute.
          ongoingNotification.addAction(0, getString(R.string.mute), createMuteIntent());
          ongoingNotification.addAction(0, getString(R.string.leaveParty), createEndCallIntent());

        ongoingNotification.setColor(appContext.getResources().getColor(R.color.pinch_primary));

        ongoingNotification.setOnlyAlertOnce(true);

        // updateNotification reposts under this same id, so it replaces this foreground
        // notification instead of adding a second one.
        startForeground(141414, ongoingNotification.build());
    }
    else if (action.equals("com.calrovo.foreground_service_stop")) {
      stopSelf();
    }
    else if (action.equals("com.calrovo.foreground_service_end_call")) {
      // Integer division truncates: 125000 ms elapsed gives 125 s, then 2 minutes.
      long callLengthSeconds = (System.currentTimeMillis() - VoiceEngine.callStartTime) / 1000;
      long callLengthMinutes = callLengthSeconds / 60;

      Analytics.logCallLeft(VoiceEngine.getChannelName(), callLengthMinutes, "notification");

      // Three cases run once the party is left. An overlay service over a game on a locked screen
      // is suspended. With no game in front and no controller running, presence is cleared and
      // either the overlay service is stopped or all presence subscriptions are dropped. A game in
      // front with no overlay service and an inactive MainActivity drops subscriptions and reports
      // presence for that game. Any other case does nothing.
      VoiceInviteManager.leaveParty(new Runnable(){
        @Override
        public void run() {
          KeyguardManager keyguardManager = (KeyguardManager) MainApplication.getAppContext().getSystemService(Context.KEYGUARD_SERVICE);

          if (RallyOverlayModule.serviceIsRunning && OverlayLauncherService.isCurrentAppGame() && keyguardManager.isKeyguardLocked()) {
            RallyOverlayService.setSuspendedForScreen(true);
          }
          else if (!OverlayLauncherService.isCurrentAppGame() && !OverlayController.running) {
            RallyOverlayModule.setPresence(false, null);

            if (RallyOverlayModule.serviceIsRunning) {
              RallyOverlayModule.stopOverlayServiceNative(MainApplication.getAppContext());
            }
            else {
              UserPresenceManager.unsubscribeAll();
            }
          }
          else if (!RallyOverlayModule.serviceIsRunning && OverlayLauncherService.isCurrentAppGame() && !MainActivity.isActive) {
            UserPresenceManager.unsubscribeAll();
            RallyOverlayModule.setPresence(false, OverlayLauncherService.getCurrentPackage());
          }
        }
      });

      // Runs right after leaveParty is requested, without waiting for its callback.
      stopSelf();
    }
    else if (action.equals("com.calrovo.foreground_service_mute")) {
      // The notification is left alone here; its buttons change only on the update_mute and
      // update_unmute actions.
      VoiceEngine.setMuted(true);
    }
    else if (action.equals("com.calrovo.foreground_service_unmute")) {
      VoiceEngine.setMuted(false);
    }
    else if (action.equals("com.calrovo.foreground_service_update_mute")) {
      updateNotification(true);
    }
    else if (action.equals("com.calrovo.foreground_service_update_unmute")) {
      updateNotification(false);
    }

    return START_NOT_STICKY;
  }

  private PendingIntent createActionIntent(String actionName) {
    Intent intent = new Intent(this, OngoingCallService.class);
    intent.setAction(actionName);
    // Every action uses request code 0, but the action string is part of the PendingIntent's
    // identity, so each action gets its own PendingIntent.
    return PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
  }

  private PendingIntent createEndCallIntent() {
    return createActionIntent("com.calrovo.foreground_service_end_call");
  }

  private PendingIntent createMuteIntent() {
    return createActionIntent("com.calrovo.foreground_service_mute");
  }

  private PendingIntent createUnmuteIntent() {
    return createActionIntent("com.calrovo.foreground_service_unmute");
  }

  public void updateNotification(boolean muted) {
    // Drops the current buttons so they don't pile up on each update.
    ongoingNotification.mActions.clear();

    if (muted) {
      ongoingNotification.addAction(0, getString(R.string.unmute), createUnmuteIntent());
    }
    else {
      ongoingNotification.addAction(0, getString(R.string.mute), createMuteIntent());
    }

    // Leave is added last, so the order stays mute or unmute, then leave.
    ongoingNotification.addAction(0, getString(R.string.leaveParty), createEndCallIntent());

    NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
    notificationManager.notify(141414, ongoingNotification.build());
  }

  @Override
  public IBinder onBind(Intent intent) {
    // Not bindable; the service is driven only through started intents.
    return null;
  }
}
