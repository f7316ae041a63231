/*
 * The React Native host activity, which loads the JS component "main" inside a gesture-handler
 * root view. It publishes its instance through the static activityContext for native modules that
 * need an Activity. It tracks foreground state in isActive: true after onCreate and onResume,
 * false after onPause and onDestroy. Notification URLs from the launch intent and from new intents
 * are passed to NotificationsModule, and volume key presses are reported to JS. onResume also
 * reopens an immediate update left in progress.
 */
package com.calrovo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.calrovo.services.OverlayLauncherService;
import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.ReactRootView;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.swmansion.gesturehandler.react.RNGestureHandlerEnabledRootView;

import expo.modules.splashscreen.SplashScreenImageResizeMode;
import expo.modules.splashscreen.singletons.SplashScreen;

import io.branch.rnbranch.RNBranchModule;
import io.wazo.callkeep.RNCallKeepModule;

public class MainActivity extends ReactActivity {
  /**
   * Set in onCreate and cleared in onDestroy, so getActivityContext returns null before the first
   * create and after destroy.
   */
  private static Context activityContext;
  public static boolean isActive = false;

  /**
   * Returns the "notificationUrl" extra, or null when the intent has no extras or lacks that key.
   */
  private String getNotificationUrl(Intent intent) {
    String url = null;
    Bundle params = intent.getExtras();

    if (params != null) {
      url = params.getString("notificationUrl", null);
    }

    return url;
  }

  public static Context getActivityContext() {
      return activityContext;
  }

  /**
   * Reports "volume-changed" only on key-down, so one press and release sends one event, while a
   * held key's repeated down events each send one. The event is always passed on to super, so the
   * system volume still changes.
   */
  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    int eventAction = event.getAction();
    int keyCode = event.getKeyCode();

    switch (keyCode) {
      case KeyEvent.KEYCODE_VOLUME_DOWN:
        if (eventAction == KeyEvent.ACTION_DOWN) {
          RallyVoiceModule.sendEvent("volume-changed", null);
        }
        break;
      case KeyEvent.KEYCODE_VOLUME_UP:
        if (eventAction == KeyEvent.ACTION_DOWN) {
          RallyVoiceModule.sendEvent("volume-changed", null);
        }
        break;
    }

    return super.dispatchKeyEvent(event);
  }



  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Passing null instead of savedInstanceState means a recreated activity starts without
    // restoring its saved state.
    super.onCreate(null);
    activityContext = this;
    String notificationUrl = getNotificationUrl(getIntent());

    if (notificationUrl != null) {
      NotificationsModule.setLaunchNotificationUrl(notificationUrl);
    }
    MainActivity.isActive = true;
    // Any launch of the main UI clears the overlay launcher service's suppression flag, and
    // onResume does the same.
    OverlayLauncherService.suppressed = false;
    SplashScreen.show(this, SplashScreenImageResizeMode.NATIVE, ReactRootView.class, false);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    isActive = false;
    activityContext = null;
  }

  @Override
  protected String getMainComponentName() {
    return "main";
  }

  @Override
  public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    String notificationUrl = getNotificationUrl(intent);

    if (notificationUrl != null) {
      NotificationsModule.setLaunchNotificationUrl(notificationUrl);
    }


    // Replacing the stored intent makes later getIntent calls, such as Branch's initSession in
    // onStart, see this newer intent.
    setIntent(intent);
    RNBranchModule.onNewIntent(intent);
  }

  @Override
  protected ReactActivityDelegate createReactActivityDelegate() {
    return new ReactActivityDelegate(this, getMainComponentName()) {
      @Override
      protected ReactRootView createRootView() {
        return new RNGestureHandlerEnabledRootView(MainActivity.this);
      }
    };
  }

  @Override
  public void onPause() {
    super.onPause();
    isActive = false;
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    // Only request code 1337 is forwarded to CallKeep; every other result goes to super alone.
    if (requestCode == 1337) {
      RNCallKeepModule.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    isActive = true;
    OverlayLauncherService.suppressed = false;

    // The user has come back to the app, so the pending overlay, usage and battery-optimization
    // permission timers are cancelled.
    RallyOverlayModule.cancelOverlayPermissionTimer();
    RallyOverlayModule.cancelUsagePermissionTimer();
    RallyOverlayModule.cancelBatteryOptimizationPermissionTimer();

    final AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(MainApplication.getAppContext());
    Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();

    appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {
      // 3 is the library's developer-triggered-update-in-progress state. Only priorities at or
      // above the immediate threshold are resumed, so an interrupted immediate update reappears,
      // while flexible ones are left alone.
      if (appUpdateInfo.updateAvailability() == 3) {
        if (appUpdateInfo.updatePriority() >= AppUpdateModule.IMMEDIATE_UPDATE_PRIORITY) {
          // If an in-app update is already running, resume the update.
          try {
            appUpdateManager.startUpdateFlowForResult(appUpdateInfo, 1, this, AppUpdateModule.UPDATE_REQUEST_CODE);
          } catch (Exception e) {
            // noop
          }
        }
      }
    });
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Branch gets a session on every start, using the data URI of the current intent.
    RNBranchModule.initSession(getIntent().getData(), this);
  }
}
