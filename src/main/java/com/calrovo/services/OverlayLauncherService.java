/*
 * Keeps a foreground service that checks usage events every two seconds to learn which app is in
 * front. When that app changes, it updates presence, starts or stops the overlay service, and
 * shows or hides the bubble and its tutorial. The last foreground package is kept in static state,
 * which other classes read through isCurrentAppGame, getCurrentPackage and shouldShowOverlay. The
 * service also owns a persistent status notification. Its static helpers change the text, tap
 * target and friend list of that notification, and updateOnlineFriends refreshes the list on the
 * same single-thread scheduler used for polling. Those helpers use the builder and manager set in
 * onCreate and swallow any exception.
 */
package com.calrovo.services;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;

import androidx.core.app.NotificationCompat;

import com.facebook.react.bridge.UiThreadUtil;
import com.google.gson.Gson;
import com.calrovo.BubbleOverlay;
import com.calrovo.MainActivity;
import com.calrovo.MainApplication;
import com.calrovo.RallyOverlayModule;
import com.calrovo.channel.UserPresenceManager;
import com.calrovo.utils.Analytics;
import com.calrovo.utils.SettingsStore;
import com.calrovo.utils.TimeFormatUtils;
import com.calrovo.voice.VoiceEngine;

import gg.rallychat.rally.gamer.voice.chat.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class OverlayLauncherService extends Service {
  /**
   * Last foreground package detected; left unchanged when a poll finds no resume event.
   */
  private static String currentPackage = "";
  private static NotificationCompat.Builder notificationBuilder;
  private static NotificationManager notificationManager;
  private static ScheduledFuture<?> friendsRefreshTask;
  /**
   * A single thread runs both the poll task and the friends refresh, so the two never run at the
   * same time.
   */
  private static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

  /**
   * When true, shouldShowOverlay returns false and no tutorial is shown.
   */
  public static boolean suppressed = false;

  /**
   * Held per instance so startPolling and onDestroy can cancel the running task.
   */
  private ScheduledFuture<?> pollTask;

  private void checkForegroundApp() {
    UsageStatsManager usm = (UsageStatsManager) getApplicationContext().getSystemService(USAGE_STATS_SERVICE);

    long time = System.currentTimeMillis();
    // The 5 s window is wider than the 2 s poll period, so one resume event can be seen twice; the
    // equality check below ignores the repeat.
    UsageEvents usageEvents = usm.queryEvents(time - 5000, time);

    String recentApp = null;

    // The last ACTIVITY_RESUMED event in the window wins: if A then B resumed, recentApp is B.
    while (usageEvents.hasNextEvent()) {
      UsageEvents.Event currentEvent = new UsageEvents.Event();
      usageEvents.getNextEvent(currentEvent);

      if (currentEvent.getEventType() == UsageEvents.Event.ACTIVITY_RESUMED) {
        recentApp = currentEvent.getPackageName();
      }
    }

    if (recentApp == null) {
      return;
    }

    // this sometimes runs when its still the last detected game. do nothing in this case.
    if (currentPackage.equals(recentApp)) {
      return;
    }

    final String foregroundPackage = recentApp;

    // The bubble is a view, so its position is restored on the UI thread.
    if (RallyOverlayModule.packageIsGame(MainApplication.getAppContext(), foregroundPackage)) {
      UiThreadUtil.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          BubbleOverlay.restorePosition(foregroundPackage);
        }
      });
    }

    boolean isNewGameLaunch = false;

    // A newly fronted game is logged and reported as present. Otherwise, if the previous app was a
    // game, the user has just left it.
    if (RallyOverlayModule.packageIsGame(MainApplication.getAppContext(), recentApp)) {
      Analytics.logGameLaunched(recentApp);
      RallyOverlayModule.setPresence(true, recentApp);

      isNewGameLaunch = true;
    }
    else if (RallyOverlayModule.packageIsGame(MainApplication.getAppContext(), currentPackage)) {
      // user just left the game with the HOME button, for example.
      if (VoiceEngine.getChannelName() == null || recentApp.contains("gg.gamerlink.rally") || recentApp.contains("gg.rallychat.rally.gamer.voice.chat")) {
        if (RallyOverlayModule.serviceIsRunning) {
          RallyOverlayModule.setPresence(false, currentPackage);
        }
      }
      else {
        // the user is in a call and left the game: keep the overlay, but update the presence.
        RallyOverlayModule.setPresence(true, null);
      }
    }

    // Updated before the UI-thread runnables below run, so shouldShowOverlay reads the new
    // package.
    currentPackage = recentApp;

    // The overlay is stopped unless a game was just launched or a call is active outside the
    // listed packages. For example, switching from a game to a browser during a call keeps the
    // overlay running.
    if (!isNewGameLaunch && (VoiceEngine.getChannelName() == null || recentApp.contains("gg.gamerlink.rally") || recentApp.contains("gg.rallychat.rally.gamer.voice.chat"))) {
      RallyOverlayModule.stopOverlayServiceNative(this);
    }
    else {
      UserPresenceManager.connected = true;

      RallyOverlayModule.startOverlayServiceNativeWithBundle(this, new Bundle());

      UiThreadUtil.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          // Decided when the runnable runs, from the static state at that moment.
          if (shouldShowOverlay()) {
            BubbleOverlay.show();
          }
          else {
            BubbleOverlay.hide();
          }
        }
      });

      PackageManager packageManager = MainApplication.getAppContext().getPackageManager();
      ApplicationInfo applicationInfo;

      try {
        applicationInfo = packageManager.getApplicationInfo(foregroundPackage, 0);
        packageManager.getApplicationLabel(applicationInfo).toString();
      }
      catch (final Exception e) {
      }
    }

    boolean showTutorial = false;

    // The tutorial is shown only for a new game launch with the overlay enabled both overall and
    // for that game, and not suppressed. Every other change hides it.
    if (SettingsStore.isOverlayEnabled()) {
      if (isNewGameLaunch && SettingsStore.isGameOverlayEnabled(recentApp) && !suppressed) {
        showTutorial = true;
      }
    }

    final boolean tutorialVisible = showTutorial;

    UiThreadUtil.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (tutorialVisible) {
          BubbleOverlay.showTutorial();
        }
        else {
          BubbleOverlay.hideTutorial();
        }
      }
    });
  }

  public static boolean isCurrentAppGame() {
    return RallyOverlayModule.packageIsGame(MainApplication.getAppContext(), currentPackage);
  }

  public static void markPackageSeen(String packageName) {
    lastSeenTimes.put(packageName, System.currentTimeMillis());
  }

  /**
   * A null intent falls back to a tap that opens MainActivity. The notification is reposted either
   * way, and an exception, such as one from a builder onCreate has not made yet, turns the call
   * into a no-op.
   */
  private static void setContentIntent(PendingIntent intent) {
    try {
      if (intent != null) {
        notificationBuilder.setContentIntent(intent);
      }
      else {
        Intent notificationIntent = new Intent(MainApplication.getAppContext(), MainActivity.class);

        PendingIntent pendingIntent = PendingIntent.getActivity(MainApplication.getAppContext(), 0, notificationIntent, 0);
        notificationBuilder.setContentIntent(pendingIntent);
      }

        notificationManager.notify(131313, notificationBuilder.build());
    }
    catch (Exception e) {
    }
  }

  /**
   * Passing null leaves the notification with no content text.
   */
  private static void updateNotificationText(String text) {
    try {
      notificationBuilder.setContentText(text);
      notificationManager.notify(131313, notificationBuilder.build());
    }
    catch (Exception e) { }
  }

  public static String getCurrentPackage() {
    return currentPackage;
  }

  /**
   * Call state is reset only when no channel is joined, so a live call survives.
   */
  private void resetCallStateIfNoCall() {
    if (VoiceEngine.getChannelName() == null) {
      VoiceEngine.resetCallState();
    }
  }

  private void startPolling() {
    // Cancels any earlier task so that repeated onStartCommand calls do not stack pollers.
    if (pollTask != null) {
      pollTask.cancel(true);
    }

    // Errors are caught inside the task because an exception thrown from a scheduleAtFixedRate
    // task stops all later runs.
    pollTask = scheduler.scheduleAtFixedRate(new Runnable() {
      @Override
      public void run() {
        try {
          checkForegroundApp();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }, 0, 2000, TimeUnit.MILLISECONDS);
  }

  @Override
  public void onCreate() {
    // The builder and the channel below must use this same id.
    String channelId = "foreground_services_v2";

    notificationBuilder = new NotificationCompat.Builder(this, channelId);
    notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

    // Notification channels exist only from API 26; this one has low importance and no badge.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      NotificationChannel channel = new NotificationChannel(channelId, "Game Status Monitor", NotificationManager.IMPORTANCE_LOW);
      channel.setShowBadge(false);
      notificationManager.createNotificationChannel(channel);
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    Intent notificationIntent = new Intent(this, MainActivity.class);
    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

    notificationBuilder.setContentTitle(getString(R.string.overlayLauncherTitle));
    notificationBuilder.setSmallIcon(R.drawable.ic_stat_service_notification);
    notificationBuilder.setContentIntent(pendingIntent);
    notificationBuilder.setOngoing(true);
    notificationBuilder.setWhen(0L);
    notificationBuilder.setShowWhen(false);
    // Keeps the notification off a secure lock screen.
    notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_SECRET);

    // Goes foreground before the permission check, so the service is in the foreground whichever
    // branch follows.
    startForeground(131313, notificationBuilder.build());

    // Polling needs usage-access permission. Without it, tapping the notification opens
    // MainActivity with a notificationUrl extra for the usage-access prompt, using request code
    // 102.
    if (RallyOverlayModule.checkUsageAccessPermissionNative(this)) {
      startPolling();

      setContentIntent(null);
      updateNotificationText(null);
    }
    else {
      Intent permissionPromptIntent = new Intent(this, MainActivity.class);
      permissionPromptIntent.putExtra("notificationUrl", "rally://permissionPrompt/usage_access");

      PendingIntent pi = PendingIntent.getActivity(this, 102, permissionPromptIntent, 0);

      setContentIntent(pi);
      updateNotificationText(getString(R.string.tapToShareGamingStatus));
    }

    // START_STICKY asks the system to recreate the service after it is killed.
    return START_STICKY;
  }

  @Override
  public void onDestroy() {
    // The scheduler is static, so polling ends only when the service's own task is cancelled.
    if (pollTask != null) {
      pollTask.cancel(true);
    }

    super.onDestroy();
  }

  @Override
  public void onTaskRemoved(Intent rootIntent) {
    super.onTaskRemoved(rootIntent);

    Intent restartServiceIntent = new Intent(getApplicationContext(), OverlayLauncherService.class);
    // Schedules a one-shot restart of this service through AlarmManager, 1 s after the task is removed.
    PendingIntent restartServicePendingIntent = PendingIntent.getService(getApplicationContext(), 1001, restartServiceIntent, PendingIntent.FLAG_ONE_SHOT);
    AlarmManager alarmService = (AlarmManager) getSystemService(ALARM_SERVICE);
    alarmService.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000, restartServicePendingIntent);

    // Runs after the restart alarm is set, and clears call state only when no channel is joined.
    resetCallStateIfNoCall();
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  /**
   * A package never seen counts as stale; otherwise TimeFormatUtils decides from its last-seen
   * time.
   */
  public static boolean isPackageStale(String packageName) {
    return lastSeenTimes.get(packageName) == null || TimeFormatUtils.isStale(lastSeenTimes.get(packageName));
  }

  /**
   * Null lines clear the inbox style without reposting, so the next notify from another helper
   * shows it plain. Otherwise the lines and optional summary are set and the notification is
   * reposted.
   */
  private static void showFriendList(ArrayList<String> textLines, String groupTitle) {
    try {
      NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
      inboxStyle.setBigContentTitle(MainApplication.getAppContext().getString(R.string.overlayLauncherTitle));

      if (textLines != null) {
        for (String str : textLines) {
          inboxStyle.addLine(str);
        }

        if (groupTitle != null) {
          inboxStyle.setSummaryText(groupTitle);
        }

          notificationBuilder.setStyle(inboxStyle);
        notificationManager.notify(131313, notificationBuilder.build());
      }
      else {
          notificationBuilder.setStyle(null);
      }
    }
    catch (Exception e) {}
  }

  private static final int NUM_FRIENDS_TO_SHOW = 6;

  /**
   * Parses a JSON array of updates. An empty array resets the notification according to usage
   * permission. Otherwise only recently active users count, the first six get a line, and the rest
   * are folded into one "others" line. For example, 9 active users give 6 lines, an "others" line
   * for 3, and a summary of 9. The same JSON is re-run after an hour so entries that have aged out
   * drop off. Any error is swallowed.
   */
  public static void updateOnlineFriends(final String json) {
    Gson gson = new Gson();

    try {
      UserGameUpdate[] userGameUpdates = gson.fromJson(json, UserGameUpdate[].class);

      if (userGameUpdates.length == 0) {
          if (RallyOverlayModule.checkUsageAccessPermissionNative(MainApplication.getAppContext())) {
          setContentIntent(null);

          showFriendList(null, null);
          updateNotificationText(null);
        }
        else {
          Intent permissionPromptIntent = new Intent(MainApplication.getAppContext(), MainActivity.class);
          permissionPromptIntent.putExtra("notificationUrl", "rally://permissionPrompt/usage_access");

          PendingIntent pi = PendingIntent.getActivity(MainApplication.getAppContext(), 102, permissionPromptIntent, 0);
          setContentIntent(pi);

          showFriendList(null, null);
          updateNotificationText(MainApplication.getAppContext().getString(R.string.tapToShareGamingStatus));
        }

        return;
      }

      ArrayList<String> friendStrings = new ArrayList();
      int totalOnlineFriends = 0;

      for (UserGameUpdate gameUpdate : userGameUpdates) {
        // Users outside the recently-active window are neither counted nor listed.
        if (TimeFormatUtils.isRecentlyActiveWithGrace(gameUpdate.updatedAt)) {
          totalOnlineFriends++;

          // Each active user is counted, but lines are built only for the first
          // NUM_FRIENDS_TO_SHOW.
          if (totalOnlineFriends <= NUM_FRIENDS_TO_SHOW) {
            if (gameUpdate.game != null) {
              friendStrings.add(MainApplication.getAppContext().getString(R.string.userIsPlayingGame, gameUpdate.user.name, gameUpdate.game.name));
            }
            else {
              friendStrings.add(MainApplication.getAppContext().getString(R.string.userIsOnline, gameUpdate.user.name));
            }
          }
        }
      }

      if (totalOnlineFriends > NUM_FRIENDS_TO_SHOW) {
        int othersOnline = totalOnlineFriends - NUM_FRIENDS_TO_SHOW;
        Resources resources = MainApplication.getAppContext().getResources();

        // The plural form and the number inserted both come from othersOnline.
        String pluralFriends = resources.getQuantityString(R.plurals.othersOnline, othersOnline, othersOnline);
        friendStrings.add(pluralFriends);
      }

      setContentIntent(null);
      updateNotificationText(null);

      showFriendList(friendStrings, MainApplication.getAppContext().getString(R.string.usersOnline, totalOnlineFriends));

      // Only one refresh is kept pending at a time.
      if (friendsRefreshTask != null) {
        friendsRefreshTask.cancel(true);
      }

      // Reuses the same JSON, so the re-run measures each updatedAt against the current time.
      friendsRefreshTask = scheduler.schedule(new Runnable() {
        @Override
        public void run() {
          try {
            updateOnlineFriends(json);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }, TimeFormatUtils.HOUR_MILLIS, TimeUnit.MILLISECONDS);
    }
    catch (Exception e) {
    }
  }

  /**
   * Maps a package to the epoch-millisecond time it was last marked seen, written by
   * markPackageSeen and read by isPackageStale.
   */
  public static Map<String, Long> lastSeenTimes = new HashMap<>();

  /**
   * Monitored means a game whose per-game overlay setting is enabled.
   */
  public static boolean isCurrentGameMonitored() {
    return RallyOverlayModule.packageIsGame(MainApplication.getAppContext(), currentPackage) && SettingsStore.isGameOverlayEnabled(currentPackage);
  }

  /**
   * The checks run in order: suppression, the global setting, then the per-game setting. A
   * disabled per-game setting hides the overlay only when no call is active or a listed package is
   * in front, so a call inside a game with its overlay turned off still shows it.
   */
  public static boolean shouldShowOverlay() {
    if (suppressed) {
      return false;
    }

    if (!SettingsStore.isOverlayEnabled()) {
      return false;
    }

    if (!SettingsStore.isGameOverlayEnabled(currentPackage)) {
      if (VoiceEngine.getChannelName() == null || currentPackage.contains("gg.gamerlink.rally") || currentPackage.contains("gg.rallychat.rally.gamer.voice.chat")) {
        return false;
      }
    }

    return true;
  }
}
