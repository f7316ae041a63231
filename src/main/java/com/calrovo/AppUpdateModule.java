/*
 * Bridges Google Play in-app updates to JavaScript as the native module "AppUpdate". getUpdate
 * queries the update info and compares the update priority against IMMEDIATE_UPDATE_PRIORITY to
 * choose the immediate or the flexible flow. It resolves a small integer code that tells JS what
 * happened. installUpdate finishes a downloaded flexible update. Both methods first leave an
 * active voice channel, detected by a non-null VoiceEngine.channelName, and do their work inside
 * leaveParty's callback. The constructor stores the React context statically, so sendEvent can
 * reach JS from listeners.
 */
package com.calrovo;

import android.app.Activity;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.tasks.Task;
import com.calrovo.voice.VoiceEngine;
import com.calrovo.voice.VoiceInviteManager;

public class AppUpdateModule extends ReactContextBaseJavaModule {
  /**
   * Static so that static sendEvent and the download listener can reach JS; each constructor call
   * overwrites it, and until the first one it is null and events are dropped.
   */
  private static ReactApplicationContext reactContext;
  /**
   * Kept in a static field so the install-state listener is registered at most once per process,
   * however often getUpdate runs.
   */
  private static InstallStateUpdatedListener downloadListener;
  /**
   * Priorities at or above this use the immediate flow and priorities below it use the flexible
   * flow; Play update priorities run 0 to 5, so only priority 5 is immediate.
   */
  public static final int IMMEDIATE_UPDATE_PRIORITY = 5;
  /**
   * Shared with MainActivity.onResume, so a resumed immediate flow reports under the same request
   * code.
   */
  public static final int UPDATE_REQUEST_CODE = 555;

  AppUpdateModule(ReactApplicationContext context) {
    super(context);
    reactContext = context;
  }

  @Override
  public String getName() {
    return "AppUpdate";
  }

  /**
   * Resolves 3 when a lower-priority update is already downloaded, 2 when an immediate flow was
   * started, 1 when a flexible flow was started, and 0 otherwise. It rejects when the info query
   * or a flow start throws. For example, priority 5 with immediate allowed gives 2, and priority 2
   * with flexible allowed gives 1.
   */
  @ReactMethod
  public static void getUpdate(final Promise promise) {
    final AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(MainApplication.getAppContext());
    Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();

    appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {
      // 11 is the library's downloaded install status, so a finished flexible download is reported
      // before availability is checked; JS can then call installUpdate instead of starting another
      // flow.
      if (appUpdateInfo.installStatus() == 11 && appUpdateInfo.updatePriority() < IMMEDIATE_UPDATE_PRIORITY) {
        try {
          promise.resolve(3);
        } catch (Exception e) {
          promise.resolve(0);
        }
      } else if (appUpdateInfo.updateAvailability() == 2) {
        // Request the update.
        try {
          // The immediate path needs both conditions; priority 5 with update type 1 disallowed
          // does not fall back to flexible and ends in the resolve(0) branch.
          if ((appUpdateInfo.updatePriority() >= IMMEDIATE_UPDATE_PRIORITY) &&
              appUpdateInfo.isUpdateTypeAllowed(1)) {
            RallyOverlayModule.stopOverlayLauncherServiceNative();

            // Check if we're in a voice call
            if (VoiceEngine.channelName != null) {
              // leaveParty finishes later, so the flow start and the resolve both happen inside
              // this callback, and its exceptions are caught there rather than by the outer catch.
              VoiceInviteManager.leaveParty(new Runnable() {
                @Override
                public void run() {
                  try {
                    appUpdateManager.startUpdateFlowForResult(
                        appUpdateInfo,
                        1,
                        (Activity) MainActivity.getActivityContext(),
                        UPDATE_REQUEST_CODE
                    );
                    promise.resolve(2);
                  } catch (Exception e) {
                    promise.reject("Failed to start update flow", e);
                  }
                }
              });

              // Important: Return early to avoid the immediate update flow below
              return;
            }

            // If not in call, start the update flow immediately
            appUpdateManager.startUpdateFlowForResult(
                appUpdateInfo,
                1,
                (Activity) MainActivity.getActivityContext(),
                UPDATE_REQUEST_CODE);
            promise.resolve(2);

          } else if (appUpdateInfo.updatePriority() < IMMEDIATE_UPDATE_PRIORITY &&
                     appUpdateInfo.isUpdateTypeAllowed(0)) {

            // Registered once: the manager keeps each listener it is given.
            if (downloadListener == null) {
              // Emits "flexible-update-downloaded" with no payload once the download reaches
              // status 11, which is JS's cue to call installUpdate.
              downloadListener = (InstallState state) -> {
                if (state.installStatus() == 11) {
                  AppUpdateModule.sendEvent("flexible-update-downloaded", null);
                }
              };
              // Registered before the flexible flow starts, so state changes from this download
              // reach the listener.
              appUpdateManager.registerListener(downloadListener);
            }
            appUpdateManager.startUpdateFlowForResult(
                appUpdateInfo,
                0,
                (Activity) MainActivity.getActivityContext(),
                UPDATE_REQUEST_CODE
            );
            promise.resolve(1);
          } else {
            promise.resolve(0);
          }
        } catch (Exception e) {
          // Catches only exceptions thrown synchronously by the branches above, not those raised
          // later in the leaveParty callback.
          promise.reject("Failed to start update flow", e);
        }

      } else {
        promise.resolve(0);
      }
    });

    // When the info query itself fails, the success listener never runs and the promise is
    // rejected here instead.
    appUpdateInfoTask.addOnFailureListener(exception ->
      promise.reject("Failed to get update", exception));
  }


  /**
   * Installs a downloaded flexible update and returns nothing to JS. The overlay service is
   * stopped first, and inside a voice channel completeUpdate waits for the leaveParty callback.
   */
  @ReactMethod
  public static void installUpdate() {
    RallyOverlayModule.stopOverlayLauncherServiceNative();
    final AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(MainApplication.getAppContext());

    // Check if we're in a voice call
    if (VoiceEngine.channelName != null) {
      VoiceInviteManager.leaveParty(new Runnable() {
        @Override
        public void run() {
          appUpdateManager.completeUpdate();
        }
      });

      // Return early to prevent immediate action
      return;
    }

    // Otherwise just install immediately
    appUpdateManager.completeUpdate();
  }

  /**
   * Emits to JS's device event emitter. It drops the event silently when no context has been
   * stored yet or when emitting throws.
   */
  public static void sendEvent(String eventName, WritableMap params) {
    if (reactContext == null) return;
    try {
      reactContext
          .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
          .emit(eventName, params);
    } catch (Exception exception) {
      // nop
    }
  }
}
