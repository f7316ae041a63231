/*
 * Exposes overlay, permission, presence, analytics and game-list functions to React Native JS, and
 * also offers static helpers for native callers. State is shared through static fields: the
 * constructor stores reactContext, which the no-argument checks, sendEvent and the service methods
 * rely on. Each permission flow has the same shape. It opens a settings screen with an instruction
 * activity on top, then starts a one-second Timer poll. The poll posts checks to a Handler, and on
 * grant it cancels the timer and moves on: overlay leads to usage access or MainActivity, and
 * usage access leads to MainActivity plus the launcher service.
 */
package com.calrovo;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.PendingIntent;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.apollographql.apollo.ApolloCall;
import com.apollographql.apollo.api.Input;
import com.apollographql.apollo.api.Response;
import com.apollographql.apollo.exception.ApolloException;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.calrovo.ApolloClientProvider;
import com.calrovo.channel.PrivateChannelManager;
import com.calrovo.model.input.IdNameInput;
import com.calrovo.receivers.OverlayPermissionNotificationActionReceiver;
import com.calrovo.services.OverlayLauncherService;
import com.calrovo.services.RallyOverlayService;
import com.calrovo.utils.Analytics;
import com.calrovo.utils.GameCatalog;
import com.calrovo.utils.SettingsStore;
import com.calrovo.utils.TimeFormatUtils;
import com.calrovo.voice.VoiceEngine;

import gg.rallychat.rally.gamer.voice.chat.R;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class RallyOverlayModule extends ReactContextBaseJavaModule {
  /**
   * Runs only the hourly presence refresh. One thread means refresh runs never overlap each other.
   */
  private static final ScheduledExecutorService mExecutorService = Executors.newSingleThreadScheduledExecutor();
  /**
   * Null until a module instance is constructed. While it is null, sendEvent drops events and the
   * no-argument permission checks return false on API 23 and above.
   */
  private static ReactApplicationContext reactContext;
  /**
   * One-shot value handed to JS by getLaunchAction, which clears it. A second setLaunchAction
   * before that read overwrites the first.
   */
  private static WritableMap launchAction;
  private static Timer usageAccessPermissionTimer;
  /**
   * Non-null means an overlay poll is active, and waitForOverlayPermission then starts no second
   * one. It is package-private so OverlayPermissionCheckTask can cancel it and set it to null on
   * grant.
   */
  static Timer overlayPermissionTimer;
  private static Timer batteryOptimizationPermissionTimer;
  /**
   * Records only what this module requested: it is set before startService and cleared after
   * stopService. It is the sole guard against a double start, and it is not checked against the
   * service's real state.
   */
  public static boolean serviceIsRunning = false;
  private static boolean launcherServiceIsRunning = false;
  /**
   * Non-null while the hourly refresh is scheduled. It is read and written only under the
   * RallyOverlayModule.class monitor, both in synchronized setPresence and in the refresh
   * runnable.
   */
  private static ScheduledFuture<?> scheduledOnlinePresenceTask = null;
  public static String userId;
  /**
   * The same id is used to post and to cancel, so cancelOverlayPermissionNotification removes the
   * posted notification and a repeated show replaces it instead of stacking.
   */
  public static final int OVERLAY_PERMISSION_NOTIFICATION_ID = 1203;

  RallyOverlayModule(ReactApplicationContext context) {
    super(context);
    reactContext = context;
  }

  /**
   * Does nothing when no poll is active. Setting the field to null lets
   * waitForBatteryOptimizationPermission create a fresh timer on its next call; the two cancel
   * methods below follow the same rule.
   */
  public static void cancelBatteryOptimizationPermissionTimer() {
    if (batteryOptimizationPermissionTimer != null) {
      batteryOptimizationPermissionTimer.cancel();
      batteryOptimizationPermissionTimer = null;
    }
  }

  public static void cancelOverlayPermissionNotification() {
    NotificationManagerCompat.from(MainApplication.getAppContext()).cancel(OVERLAY_PERMISSION_NOTIFICATION_ID);
  }

  public static void cancelOverlayPermissionTimer() {
    if (overlayPermissionTimer != null) {
      overlayPermissionTimer.cancel();
      overlayPermissionTimer = null;
    }
  }

  public static void cancelUsagePermissionTimer() {
    if (usageAccessPermissionTimer != null) {
      usageAccessPermissionTimer.cancel();
      usageAccessPermissionTimer = null;
    }
  }

  /**
   * Delegates with reactContext, so before the module exists this returns false on API 23 and
   * above, and true below 23.
   */
  public static boolean checkOverlayPermissionNative() {
    return checkOverlayPermissionNative(reactContext);
  }

  /**
   * Below API 23 the overlay permission is granted at install, so the result is true. From 23 on,
   * AppOps is asked for this uid and package, and a null context yields false. For example,
   * MODE_ALLOWED gives true, MODE_IGNORED or MODE_ERRORED give false, and MODE_DEFAULT falls
   * through to the manifest permission check.
   */
  public static boolean checkOverlayPermissionNative(Context overlayContext) {
    boolean checkSuccess;

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      checkSuccess = false;
      if (overlayContext != null) {
        AppOpsManager appOpsManager = (AppOpsManager) overlayContext.getSystemService(Context.APP_OPS_SERVICE);
        // checkOpNoThrow returns a mode instead of throwing a SecurityException for a mismatched
        // uid and package.
        int overlayPermissionCheck = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, android.os.Process.myUid(), overlayContext.getPackageName());

        // MODE_DEFAULT means AppOps holds no explicit decision, so the runtime permission grant
        // decides instead.
        if (overlayPermissionCheck == AppOpsManager.MODE_DEFAULT) {
          checkSuccess = overlayContext.checkCallingOrSelfPermission(Manifest.permission.SYSTEM_ALERT_WINDOW) == PackageManager.PERMISSION_GRANTED;
        } else {
          checkSuccess = overlayPermissionCheck == AppOpsManager.MODE_ALLOWED;
        }
      }
    } else {
      checkSuccess = true;
    }

    return checkSuccess;
  }

  public static boolean checkUsageAccessPermissionNative() {
    return checkUsageAccessPermissionNative(reactContext);
  }

  /**
   * Uses the same AppOps-then-permission rule as the overlay check, but with no API-level branch.
   * A null context returns false.
   */
  public static boolean checkUsageAccessPermissionNative(Context usageContext) {
    boolean checkSuccess = false;

    if (usageContext != null) {
      AppOpsManager appOps = (AppOpsManager) usageContext.getSystemService(Context.APP_OPS_SERVICE);
      int usageStatsPermissionCheck = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), usageContext.getPackageName());

      if (usageStatsPermissionCheck == AppOpsManager.MODE_DEFAULT) {
        checkSuccess = usageContext.checkCallingOrSelfPermission(Manifest.permission.PACKAGE_USAGE_STATS) == PackageManager.PERMISSION_GRANTED;
      } else {
        checkSuccess = usageStatsPermissionCheck == AppOpsManager.MODE_ALLOWED;
      }
    }

    return checkSuccess;
  }

  /**
   * Builds a package-to-UsageStats map used by getGameData to read each game's last-used time.
   * When the query returns an empty list the map is empty, and every game's lastUsedTime stays
   * null.
   */
  public static HashMap<String, UsageStats> getUsageStats() {
    UsageStatsManager usageStatsManager = (UsageStatsManager) MainApplication.getAppContext().getSystemService(Context.USAGE_STATS_SERVICE);
    long endTime = System.currentTimeMillis();
    // Looks back roughly twelve days
    long startTime = endTime - 1039228928L;
    int interval = UsageStatsManager.INTERVAL_YEARLY;
    List<UsageStats> stats = usageStatsManager.queryUsageStats(interval, startTime, endTime);
    HashMap<String, UsageStats> statsMap = new HashMap<>();

    for (UsageStats appUsage : stats) {
      // When several buckets share a package, the one later in list order overwrites the earlier
      // entry.
      statsMap.put(appUsage.getPackageName(), appUsage);
    }

    return statsMap;
  }

  /**
   * Below API 23 there is no per-app exemption to check, so the result is true. From 23 on,
   * PowerManager decides for this package, and the lookup goes through reactContext, which must
   * already be set.
   */
  public static boolean isIgnoringBatteryOptimizationsNative() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      PowerManager powerManager = (PowerManager) reactContext.getSystemService(Context.POWER_SERVICE);
      boolean isIgnoringBatteryOptimizations = powerManager.isIgnoringBatteryOptimizations(MainApplication.getAppContext().getPackageName());

      if (!isIgnoringBatteryOptimizations) {
        return false;
      }
    }

    return true;
  }

  /**
   * The settings screen is started first and the instruction activity second, so the instructions
   * sit above it. The poll then begins and keeps activityContext and doNotAskAgain for the next
   * step once the grant arrives.
   */
  public static void openOverlaySettingsNative(Context activityContext, boolean doNotAskAgain) {
    Intent overlaySettingsIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
    // NO_HISTORY drops the settings screen from the back stack once the user leaves it, and
    // SINGLE_TOP avoids stacking a second copy if it is already on top.
    overlaySettingsIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    // The package: URI makes the settings screen show this app's own entry instead of the full
    // list.
    overlaySettingsIntent.setData(Uri.fromParts("package", MainApplication.getAppContext().getPackageName(), null));

    Intent overlayPermissionInstructionIntent = new Intent(MainApplication.getAppContext(), UsageAccessInstructionActivity.class);
    overlayPermissionInstructionIntent.setAction("com.calrovo.permission.OVERLAY_INSTRUCTION");

    Bundle bundle = new Bundle();
    bundle.putBoolean("showDoNotAskAgain", doNotAskAgain);
    overlayPermissionInstructionIntent.putExtras(bundle);

    // An Activity context starts these screens in its own task. The application context has no
    // task, so the else branch adds NEW_TASK, which startActivity requires from a non-activity
    // context.
    if (activityContext != null) {
      activityContext.startActivity(overlaySettingsIntent);
      activityContext.startActivity(overlayPermissionInstructionIntent);
    } else {
      overlaySettingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      overlayPermissionInstructionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      MainApplication.getAppContext().startActivity(overlaySettingsIntent);
      MainApplication.getAppContext().startActivity(overlayPermissionInstructionIntent);
    }

    // A null activityContext is also kept by the poll and later passed on to
    // openUsageAccessSettingsNative, which then takes the NEW_TASK path as well.
    waitForOverlayPermission(activityContext, doNotAskAgain);
  }

  /**
   * Follows the same two-screen pattern as openOverlaySettingsNative, without a package URI. Its
   * poll takes no context because, on grant, it only reopens MainActivity and the launcher
   * service.
   */
  public static void openUsageAccessSettingsNative(Context activityContext, boolean doNotAskAgain) {
    Intent usageAccessIntent = new Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS);
    usageAccessIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    Intent usagePermissionInstructionIntent = new Intent(MainApplication.getAppContext(), UsageAccessInstructionActivity.class);
    usagePermissionInstructionIntent.setAction("com.calrovo.permission.USAGE_ACCESS_INSTRUCTION");

    Bundle bundle = new Bundle();
    bundle.putBoolean("showDoNotAskAgain", doNotAskAgain);
    usagePermissionInstructionIntent.putExtras(bundle);

    if (activityContext != null) {
      activityContext.startActivity(usageAccessIntent);
      activityContext.startActivity(usagePermissionInstructionIntent);
    } else {
      usageAccessIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      usagePermissionInstructionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      MainApplication.getAppContext().startActivity(usageAccessIntent);
      MainApplication.getAppContext().startActivity(usagePermissionInstructionIntent);
    }

    waitForUsageAccessPermission();
  }

  /**
   * A package counts as a game if the system marks it as one or it appears in
   * GameCatalog.packageNames. For an uninstalled package the lookup throws, so only the catalog
   * decides: a catalog entry gives true and any other name gives false.
   */
  public static boolean packageIsGame(Context context, String packageName) {
    boolean isGame = false;
    List<String> packageList = Arrays.asList(GameCatalog.packageNames);

    try {
      PackageManager packageManager = context.getPackageManager();
      ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);

      // API 26 and later report the game type through ApplicationInfo.category, while older
      // releases use the FLAG_IS_GAME bit in flags.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        isGame = applicationInfo.category == ApplicationInfo.CATEGORY_GAME || packageList.contains(packageName);
      } else {
        isGame = (applicationInfo.flags & ApplicationInfo.FLAG_IS_GAME) == ApplicationInfo.FLAG_IS_GAME || packageList.contains(packageName);
      }
    } catch (PackageManager.NameNotFoundException e) {
      String TAG = "Util";
      Log.e(TAG, "Package info not found for name: " + packageName, e);
      isGame = packageList.contains(packageName);
    }

    return isGame;
  }

  /**
   * One receiver is registered for both add and remove broadcasts, but only ACTION_PACKAGE_ADDED
   * acts: it emits "app-installed" to JS and resumes the overlay, while removals fall through the
   * switch. Each call registers another receiver, so two calls would emit the event twice per
   * install.
   */
  public static void registerGameInstallReceiver() {
    BroadcastReceiver gameInstallReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        switch (action) {
          case Intent.ACTION_PACKAGE_ADDED: {
            RallyOverlayModule.sendEvent("app-installed", null);
            OverlayController.resumeOverlay();
            break;
          }
        }
      }
    };

    IntentFilter installIntent = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
    IntentFilter removeIntent = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
    IntentFilter screenOff = new IntentFilter(Intent.ACTION_SCREEN_OFF);
    // Package broadcasts carry a package: data URI, and a filter without that scheme would not
    // match them.
    installIntent.addDataScheme("package");
    removeIntent.addDataScheme("package");
    MainApplication.getAppContext().registerReceiver(gameInstallReceiver, installIntent);
    MainApplication.getAppContext().registerReceiver(gameInstallReceiver, removeIntent);
  }

  /**
   * Emits through the JS device event emitter. Events sent before reactContext is set are dropped
   * and not queued.
   */
  public static void sendEvent(String eventName, WritableMap params) {
    if (reactContext != null) {
      reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
    }
  }

  /**
   * The params argument may be null, and it is stored under "params" as given.
   */
  public static void setLaunchAction(String action, WritableMap params) {
    launchAction = Arguments.createMap();
    launchAction.putString("action", action);
    launchAction.putMap("params", params);
  }

  /**
   * Going online schedules the hourly refresh only if none exists, and going offline cancels it.
   * Each call then sends the mutation with the current state. For example, two setPresence(true,
   * "pkg") calls schedule once but send twice, and each later hourly refresh sends true with no
   * game.
   */
  public static synchronized void setPresence(Boolean newOnlineState, String packageName) {
    if (!newOnlineState && scheduledOnlinePresenceTask != null) {
      // A refresh that is running holds this lock, so it ends before the task is cancelled.
      scheduledOnlinePresenceTask.cancel(true);
      scheduledOnlinePresenceTask = null;
    } else if (newOnlineState && scheduledOnlinePresenceTask == null) {
      // The first refresh runs one HOUR_MILLIS after scheduling, then once every HOUR_MILLIS.
      scheduledOnlinePresenceTask = mExecutorService.scheduleAtFixedRate(new Runnable() {
        @Override
        public void run() {
          // Under setPresence's lock, a refresh after going offline finds no task and stops.
          synchronized (RallyOverlayModule.class) {
            if (scheduledOnlinePresenceTask != null) {
              // Java monitors are reentrant, so calling synchronized setPresence while already
              // holding the class monitor does not block.
              setPresence(true, null);
            }
          }
        }
      }, TimeFormatUtils.HOUR_MILLIS, TimeFormatUtils.HOUR_MILLIS, TimeUnit.MILLISECONDS);
    }

    // The game stays null when no package is given, the package is not a game, or the label lookup
    // throws. Input.fromNullable then sends the field as null.
    IdNameInput game = null;
    if (packageName != null && packageIsGame(MainApplication.getAppContext(), packageName)) {
      try {
        final PackageManager pm = MainApplication.getAppContext().getPackageManager();
        ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName, 0);
        String gameName = pm.getApplicationLabel(applicationInfo).toString();

      IdNameInput.Builder gameBuilder = IdNameInput.builder();
      // The package name goes into the builder's userId field and the app label into displayName.
      gameBuilder.setUserId(packageName);
      gameBuilder.setDisplayName(gameName);
      game = gameBuilder.build();
      } catch (Exception ignored) {}
    }

    // The call is enqueued asynchronously, and the caller gets no result back. A success response
    // is ignored and a failure is only logged.
    ApolloClientProvider.getClient()
      .mutate(new SetPresenceMutation(newOnlineState, Input.fromNullable(game)))
      .enqueue(new ApolloCall.Callback<SetPresenceMutation.Data>() {
        @Override
        public void onResponse(@NotNull Response<SetPresenceMutation.Data> response) {

        }

        @Override
        public void onFailure(@NotNull ApolloException e) {
          Log.e("Apollo", "Error", e);
        }

      });
  }

  /**
   * Builds the overlay permission prompt. The channel depends on whether MainActivity is active.
   * Tapping the body or Enable sends the OPEN broadcast, and Dismiss sends the DISMISS broadcast,
   * both to OverlayPermissionNotificationActionReceiver.
   */
  public static void showOverlayPermissionNotification() {
    Context context = MainApplication.getAppContext();

    String channel = null;
    if (MainActivity.isActive) {
      channel = "fcm_fallback_notification_channel";
    } else {
      channel = "overlay";
    }
    NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channel);

    Intent overlaySettingsIntent = new Intent(context, OverlayPermissionNotificationActionReceiver.class);
    overlaySettingsIntent.setAction("com.calrovo.ongoing_call.OPEN_OVERLAY_PERMISSION");
    // Both PendingIntents use request code 0, but their actions differ, so they are distinct
    // PendingIntents and one does not replace the other.
    PendingIntent openOverlaySettingsIntent = PendingIntent.getBroadcast(context, 0, overlaySettingsIntent, PendingIntent.FLAG_UPDATE_CURRENT);

    Intent dismissIntent = new Intent(context, OverlayPermissionNotificationActionReceiver.class);
    dismissIntent.setAction("com.calrovo.ongoing_call.DISMISS_OVERLAY_PERMISSION_NOTIFICATION");
    PendingIntent dismissOverlaySettingsIntent = PendingIntent.getBroadcast(context, 0, dismissIntent, PendingIntent.FLAG_UPDATE_CURRENT);

    builder.setContentTitle(context.getResources().getString(R.string.enablePinchOverlayTitle));
    builder.setContentText(context.getResources().getString(R.string.enablePinchOverlayMessage));
    NotificationCompat.BigTextStyle notificationStyle = new NotificationCompat.BigTextStyle();
    notificationStyle.bigText(context.getResources().getString(R.string.enablePinchOverlayMessage));
    builder.setStyle(notificationStyle);
    builder.setSmallIcon(R.mipmap.ic_stat_notification);
    builder.setContentIntent(openOverlaySettingsIntent);
    builder.addAction(0, context.getResources().getString(R.string.dismiss), dismissOverlaySettingsIntent);
    builder.addAction(0, context.getResources().getString(R.string.enable), openOverlaySettingsIntent);
    NotificationManagerCompat.from(context).notify(OVERLAY_PERMISSION_NOTIFICATION_ID, builder.build());
  }

  /**
   * Does nothing, and emits no event, if the service is already flagged running or the overlay
   * permission is missing. It starts the service through reactContext, so the module must already
   * exist.
   */
  public static void startOverlayServiceNative() {
    if (!serviceIsRunning && checkOverlayPermissionNative()) {
      serviceIsRunning = true;
      reactContext.startService(new Intent(reactContext, RallyOverlayService.class));
      sendEvent("overlay-started", null);
    }
  }

  /**
   * Lets native callers without the module start the overlay using their own context. Any bundle
   * is forwarded as extras, and "overlay-started" is emitted only when the JS bridge exists.
   */
  public static void startOverlayServiceNativeWithBundle(Context context, Bundle bundle) {
    if (!serviceIsRunning && checkOverlayPermissionNative(context)) {
      serviceIsRunning = true;
      Intent intent = new Intent(context, RallyOverlayService.class);

      if (bundle != null) {
        intent.putExtras(bundle);
      }

      context.startService(intent);

      if (reactContext != null) {
        sendEvent("overlay-started", null);
      }
    }
  }

  public static void startOverlayServiceNative(Context context) {
    if (!serviceIsRunning && checkOverlayPermissionNative(context)) {
      serviceIsRunning = true;
      context.startService(new Intent(context, RallyOverlayService.class));

      if (reactContext != null) {
        sendEvent("overlay-started", null);
      }
    }
  }

  /**
   * Works through the application context, so it runs without the module. Only the
   * launcherServiceIsRunning flag guards it.
   */
  public static void stopOverlayLauncherServiceNative() {
    if (launcherServiceIsRunning) {
      launcherServiceIsRunning = false;
      MainApplication.getAppContext().stopService(new Intent(MainApplication.getAppContext(), OverlayLauncherService.class));
    }
  }

  /**
   * Clears the flag only when it was set, so repeated calls emit "overlay-stopped" once. This
   * method needs reactContext, while the overload below takes the caller's context.
   */
  public static void stopOverlayServiceNative() {
    if (serviceIsRunning) {
      reactContext.stopService(new Intent(reactContext, RallyOverlayService.class));
      serviceIsRunning = false;
      sendEvent("overlay-stopped", null);
    }
  }

  public static void stopOverlayServiceNative(Context context) {
    if (serviceIsRunning) {
      context.stopService(new Intent(context, RallyOverlayService.class));
      serviceIsRunning = false;

      if (reactContext != null) {
        sendEvent("overlay-stopped", null);
      }
    }
  }

  /**
   * Polls once per second, starting immediately. new Handler() binds to the calling thread's
   * Looper, so that thread must have one, and the checks run on it rather than on the Timer
   * thread. On exemption the timer is cancelled and MainActivity is brought forward.
   */
  private static void waitForBatteryOptimizationPermission() {
    final Handler handler = new Handler();

    if (batteryOptimizationPermissionTimer == null) {
      batteryOptimizationPermissionTimer = new Timer();

      batteryOptimizationPermissionTimer.scheduleAtFixedRate(new TimerTask() {
        @Override
        public void run() {
          handler.post(new Runnable() {
            @Override
            public void run() {
              if (isIgnoringBatteryOptimizationsNative()) {
                // Checks posted before the cancel still run, so the null check lets only one of
                // them cancel and clear the timer.
                if (batteryOptimizationPermissionTimer != null) {
                  batteryOptimizationPermissionTimer.cancel();
                  batteryOptimizationPermissionTimer = null;
                }

                Context context = MainApplication.getAppContext();
                Intent openIntent = new Intent(context, MainActivity.class);
                openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(openIntent);
              }
            }
          });
        }
      }, 0, 1000);
    }
  }

  /**
   * If a poll is already running, this call's context and doNotAskAgain are discarded and the
   * first poll's values stay in use until the grant.
   */
  private static void waitForOverlayPermission(Context activityContext, boolean doNotAskAgain) {
    final Handler handler = new Handler();

    if (overlayPermissionTimer == null) {
      overlayPermissionTimer = new Timer();
      overlayPermissionTimer.scheduleAtFixedRate(new OverlayPermissionPollTask(handler, activityContext, doNotAskAgain), 0, 1000);
    }
  }

  /**
   * On grant it cancels the timer, brings MainActivity forward, marks the launcher running and
   * starts OverlayLauncherService. From API 26 that start goes through startForegroundService,
   * which is required to start a service from the background.
   */
  private static void waitForUsageAccessPermission() {
    final Handler handler = new Handler();

    if (usageAccessPermissionTimer == null) {
      usageAccessPermissionTimer = new Timer();

      usageAccessPermissionTimer.scheduleAtFixedRate(new TimerTask() {
        @Override
        public void run() {
          handler.post(new Runnable() {
            @Override
            public void run() {
              if (checkUsageAccessPermissionNative()) {
                if (usageAccessPermissionTimer != null) {
                  usageAccessPermissionTimer.cancel();
                  usageAccessPermissionTimer = null;
                }

                Context context = MainApplication.getAppContext();
                Intent openIntent = new Intent(context, MainActivity.class);
                openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(openIntent);
                // The flag is set before the start call, matching startOverlayLauncherService, so
                // a later stopOverlayLauncherService will stop this instance.
                launcherServiceIsRunning = true;
                Intent overlayIntent = new Intent(context, OverlayLauncherService.class);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                  context.startForegroundService(overlayIntent);
                } else {
                  context.startService(overlayIntent);
                }
              }
            }
          });
        }
      }, 0, 1000);
    }
  }

  @ReactMethod
  public void checkOverlayPermission(Promise promise) {
    promise.resolve(checkOverlayPermissionNative());
  }

  @ReactMethod
  public void checkUsageAccessPermission(Promise promise) {
    promise.resolve(checkUsageAccessPermissionNative());
  }

  @ReactMethod
  public void enableTutorial() {
    SettingsStore.setTutorialEnabled(true);
  }

  /**
   * Lists catalog games whether or not they are installed. Entries missing a name or icon URL are
   * skipped, lastUsedTime is always null, and isSupported is always true.
   */
  @ReactMethod
  public void getDefaultSupportedGames(Promise promise) {
    WritableArray installedSupportedPackages = Arguments.createArray();
    List<String> supportedPackagesList = Arrays.asList(GameCatalog.packageNames);

    for (String packageName : supportedPackagesList) {
      String name = GameCatalog.gameNames.get(packageName);
      String icon = GameCatalog.iconUrls.get(packageName);

      if (name == null || icon == null) {
        continue;
      }

      WritableMap game = Arguments.createMap();
      game.putString("packageName", packageName);
      game.putString("name", name);
      game.putString("icon", icon);
      game.putBoolean("enabled", SettingsStore.isGameOverlayEnabled(packageName));
      game.putString("lastUsedTime", null);
      game.putBoolean("isSupported", true);
      installedSupportedPackages.pushMap(game);
    }

    promise.resolve(installedSupportedPackages);
  }

  @ReactMethod
  public void getDoNotAskForOverlayPermission(Promise promise) {
    promise.resolve(SettingsStore.isOverlayPermissionDoNotAskAgain());
  }

  /**
   * Returns null for non-games and for games lacking a name or icon. The icon comes from the
   * installed app, rendered to a bitmap, PNG-encoded and Base64-encoded. If that lookup throws,
   * the catalog name and icon URL are used instead, so "icon" holds either a Base64 PNG or a URL.
   */
  public WritableMap getGameData(String packageName, PackageManager pm, HashMap<String, UsageStats> gameUsageStats, List<String> supportedPackagesList) {
    WritableMap game = null;
    String name = null;
    String encodedIcon = null;

    try {
      if (packageIsGame(MainApplication.getAppContext(), packageName)) {
        try {
          ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName, 0);
          name = pm.getApplicationLabel(applicationInfo).toString();

          // A zero icon resource leaves encodedIcon null, so the game is omitted even though its
          // name was found.
          if (applicationInfo.icon != 0) {
            Drawable icon = pm.getApplicationIcon(applicationInfo);
            // A drawable with no intrinsic size reports -1, so createBitmap throws and the catch
            // falls back to the catalog values.
            Bitmap bitmap = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            icon.draw(canvas);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            encodedIcon = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
          }
        } catch (Exception e) {
          name = GameCatalog.gameNames.get(packageName);
          encodedIcon = GameCatalog.iconUrls.get(packageName);
        }

        String lastUsedTime = null;

        try {
          UsageStats appUsage = gameUsageStats.get(packageName);
          // The result is milliseconds since the epoch as a string. When a package has no stats
          // the lookup yields null, the dereference throws, and lastUsedTime stays null.
          lastUsedTime = Long.toString(appUsage.getLastTimeUsed());
        } catch (Exception ignored) {}

        if (name != null && encodedIcon != null) {
          game = Arguments.createMap();
          game.putString("packageName", packageName);
          game.putString("name", name);
          game.putString("icon", encodedIcon);
          game.putBoolean("enabled", SettingsStore.isGameOverlayEnabled(packageName));
          game.putString("lastUsedTime", lastUsedTime);
          game.putBoolean("isSupported", supportedPackagesList.contains(packageName));
        }
      }
    } catch (Exception ignored) {}

    return game;
  }

  /**
   * Resolves with package-name strings only. Apps with no launcher entry are skipped, and of the
   * rest only those whose installer package matches the one named in the check are kept.
   */
  @ReactMethod
  public void getInstalledApps(Promise promise) {
    String storePackageName;
    PackageManager packageManager = getReactApplicationContext().getPackageManager();
    List<ApplicationInfo> packages = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
    WritableArray installedApps = Arguments.createArray();

    for (ApplicationInfo packageInfo : packages) {
      String packageName = packageInfo.packageName;

      if (packageManager.getLaunchIntentForPackage(packageName) != null) {
        try {
          // A package with no installer is skipped, unless it is the one named below.
          storePackageName = packageManager.getInstallerPackageName(packageName);

          if ("com.android.vending".equals(storePackageName) || packageName.equals("com.epicgames.fortnite")) {
            installedApps.pushString(packageName);
          }
        } catch (Exception ignored) {}
      }
    }

    promise.resolve(installedApps);
  }

  @ReactMethod
  public void getLaunchAction(Promise promise) {
    // The action is handed over once: it is cleared right after resolving, so a second call
    // resolves null.
    promise.resolve(launchAction);
    launchAction = null;
  }

  @Override
  public String getName() {
    return "RallyOverlay";
  }

  @ReactMethod
  public void getOverlayEnabled(Promise promise) {
    promise.resolve(SettingsStore.isOverlayEnabled());
  }

  /**
   * Runs on a new thread because scanning every installed package and encoding icons is slow. The
   * promise is resolved from that thread once the whole list is built.
   */
  @ReactMethod
  public void getOverlayGameSettings(Promise promise) {
    new Thread(new Runnable() {
      @Override
      public void run() {
        PackageManager packageManager = getReactApplicationContext().getPackageManager();
        List<ApplicationInfo> packages = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
        HashMap<String, UsageStats> gameUsageStats = getUsageStats();
        WritableMap game;
        List<String> supportedPackagesList = Arrays.asList(GameCatalog.packageNames);
        WritableArray installedSupportedPackages = Arguments.createArray();

        for (ApplicationInfo packageInfo : packages) {
          String packageName = packageInfo.packageName;
          game = getGameData(packageName, packageManager, gameUsageStats, supportedPackagesList);

          if (game != null) {
            installedSupportedPackages.pushMap(game);
          }
        }

        promise.resolve(installedSupportedPackages);
      }
    }).start();
  }

  @ReactMethod
  public void isIgnoringBatteryOptimizations(Promise promise) {
    promise.resolve(isIgnoringBatteryOptimizationsNative());
  }

  @ReactMethod
  public void launchApp(String packageName) {
    try {
      // A package with no launch intent yields null, so addFlags throws and the call quietly does
      // nothing.
      Intent launchIntent = MainApplication.getAppContext().getPackageManager().getLaunchIntentForPackage(packageName);
      launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      MainApplication.getAppContext().startActivity(launchIntent);
    } catch (Exception ignored) {}
  }

  /**
   * Copies each entry through JSONObject.wrap, and entries that JSONObject rejects are dropped.
   * setAmplitudeUser and setAmplitudeUserProperties below convert their maps the same way.
   */
  @ReactMethod
  public void logAmplitudeEvent(String eventName, ReadableMap map) {
    JSONObject jsonObject = new JSONObject();
    Iterator<Map.Entry<String, Object>> iterator = map.getEntryIterator();

    while (iterator.hasNext()) {
      Map.Entry<String, Object> pair = iterator.next();
      try {
        jsonObject.put(pair.getKey(), JSONObject.wrap(pair.getValue()));
      } catch (JSONException ignored) {}
    }

    Analytics.logAmplitudeEvent(eventName, jsonObject);
  }

  @ReactMethod
  public void minimizeApp() {
    try {
      // With no current activity the dereference throws and the call is ignored.
      reactContext.getCurrentActivity().moveTaskToBack(true);
    } catch (Exception ignored) {}
  }

  /**
   * Uses the same two-screen and poll pattern as overlay settings, but without a doNotAskAgain
   * flag. Any exception, including from starting the screens, is swallowed before the poll starts.
   */
  @ReactMethod
  public void openBatteryOptimizationSettings() {
    try {
      Context context = getReactApplicationContext().getCurrentActivity();
      Intent batteryOptimizationSettingsIntent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);

      batteryOptimizationSettingsIntent.addFlags(
        Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP);

      Intent permissionInstructionIntent = new Intent(MainApplication.getAppContext(), BatteryOptimizationInstructionActivity.class);

      if (context != null) {
        context.startActivity(batteryOptimizationSettingsIntent);
        context.startActivity(permissionInstructionIntent);
      } else {
        batteryOptimizationSettingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        permissionInstructionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MainApplication.getAppContext().startActivity(batteryOptimizationSettingsIntent);
        MainApplication.getAppContext().startActivity(permissionInstructionIntent);
      }

      waitForBatteryOptimizationPermission();
    } catch (Exception ignored) {}
  }

  @ReactMethod
  public void openOverlaySettings(boolean showDoNotAskAgain) {
    // getCurrentActivity may be null, in which case openOverlaySettingsNative launches from the
    // application context with NEW_TASK.
    openOverlaySettingsNative(getReactApplicationContext().getCurrentActivity(), showDoNotAskAgain);
  }

  @ReactMethod
  public void openSystemSettings() {
    Intent settingsIntent = new Intent(Settings.ACTION_SETTINGS);
    settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    MainApplication.getAppContext().startActivity(settingsIntent);
  }

  @ReactMethod
  public void openUsageAccessSettings(boolean showDoNotAskAgain) {
    openUsageAccessSettingsNative(getReactApplicationContext().getCurrentActivity(), showDoNotAskAgain);
  }

  @ReactMethod
  public void resetTutorial() {
    SettingsStore.setTutorialEnabled(false);
    SettingsStore.setExpandOverlayTutorialComplete(false);
  }

  @ReactMethod
  public void restartApp() {
    Context context = MainApplication.getAppContext();
    Intent openIntent = new Intent(context, MainActivity.class);
    // CLEAR_TASK together with NEW_TASK removes the app's existing task before starting a fresh
    // MainActivity.
    openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    context.startActivity(openIntent);
  }

  @ReactMethod
  public void setAmplitudeUser(String userId, ReadableMap map) {
    JSONObject jsonObject = new JSONObject();
    Iterator<Map.Entry<String, Object>> iterator = map.getEntryIterator();

    while (iterator.hasNext()) {
      Map.Entry<String, Object> pair = iterator.next();
      try {
        jsonObject.put(pair.getKey(), JSONObject.wrap(pair.getValue()));
      } catch (JSONException ignored) {}
    }

    Analytics.setUserId(userId);
    Analytics.setUserProperties(jsonObject);
  }

  @ReactMethod
  public void setAmplitudeUserProperties(ReadableMap map) {
    JSONObject jsonObject = new JSONObject();
    Iterator<Map.Entry<String, Object>> iterator = map.getEntryIterator();

    while (iterator.hasNext()) {
      Map.Entry<String, Object> pair = iterator.next();
      try {
        jsonObject.put(pair.getKey(), JSONObject.wrap(pair.getValue()));
      } catch (JSONException ignored) {}
    }

    Analytics.setUserProperties(jsonObject);
  }

  @ReactMethod
  public void setBubbleNewMessageIndicator(boolean showNewMessageIndicator) {
    RallyOverlayService.setForceVisible(showNewMessageIndicator);
  }

  @ReactMethod
  public void setDoNotAskForOverlayPermission(boolean doNotAskAgain) {
    SettingsStore.setOverlayPermissionDoNotAskAgain(doNotAskAgain);
  }

  @ReactMethod
  public void setOverlayEnabled(Boolean overlayEnabled) {
    SettingsStore.setOverlayEnabled(overlayEnabled);
  }

  @ReactMethod
  public void setUserId(String userId) {
    Analytics.setUserId(userId);
    // Writes the static userId field, so the value is shared with every other reader of
    // RallyOverlayModule.userId.
    this.userId = userId;
  }

  @ReactMethod
  public void startOverlayLauncherService() {
    // The flag check keeps repeated JS calls from starting the service again;
    // stopOverlayLauncherService clears the flag.
    if (!launcherServiceIsRunning) {
      launcherServiceIsRunning = true;
      Intent overlayIntent = new Intent(getReactApplicationContext(), OverlayLauncherService.class);

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        MainApplication.getAppContext().startForegroundService(overlayIntent);
      } else {
        MainApplication.getAppContext().startService(overlayIntent);
      }
    }
  }

  @ReactMethod
  public void startOverlayService() {
    // Acts only when VoiceEngine reports a channel. Presence is set online even if the overlay
    // service did not start for lack of permission.
    if ((VoiceEngine.getChannelName() != null)) {
      startOverlayServiceNative();
      setPresence(true, null);
    }
  }

  @ReactMethod
  public void stopOverlayLauncherService() {
    if (launcherServiceIsRunning) {
      launcherServiceIsRunning = false;
      Intent overlayIntent = new Intent(getReactApplicationContext(), OverlayLauncherService.class);
      getReactApplicationContext().stopService(overlayIntent);
    }
  }

  @ReactMethod
  public void stopOverlayService() {
    stopOverlayServiceNative();
  }

  @ReactMethod
  public void subscribeToChatChannel(String channelName, boolean subscribe) {
    PrivateChannelManager.subscribe(channelName, subscribe);
  }

  @ReactMethod
  public void updateFriendPresence(String presence) {
    OverlayLauncherService.updateOnlineFriends(presence);
  }

  @ReactMethod
  public void updateOverlayGameSetting(String packageName, Boolean enabled) {
    // Stores the per-package toggle, which getGameData and getDefaultSupportedGames read back as
    // "enabled", and logs the change with source "settings".
    SettingsStore.setGameOverlayEnabled(packageName, enabled);
    Analytics.logGameStatusUpdated(packageName, "settings");
  }

  @ReactMethod
  public void updateRallyClients() {
    ApolloClientProvider.updateClients();
  }
}
