/*
 * Native module "Notifications", which lets JS clear notifications and fetch the URL of a
 * notification that opened the app. MainActivity stores the URL through setLaunchNotificationUrl,
 * which also emits "notification-opened". JS reads it once through getLaunchNotificationUrl, which
 * clears it.
 */
package com.calrovo;

import androidx.core.app.NotificationManagerCompat;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.calrovo.utils.NotificationHelper;

public class NotificationsModule extends ReactContextBaseJavaModule {
  private static ReactApplicationContext reactContext;
  public static String launchNotificationUrl;

  NotificationsModule(ReactApplicationContext context) {
    super(context);
    reactContext = context;
  }

  @Override
  public String getName() {
    return "Notifications";
  }

  @ReactMethod
  public static void clearDirectMessageNotifications(String channelName) {
    // Cancels by tag "chat_" plus the channel name and by the id "chat".hashCode(); both must
    // match the values used when the notification was posted.
    NotificationManagerCompat.from(MainApplication.getAppContext()).cancel("chat_" + channelName, "chat".hashCode());
  }

  @ReactMethod
  public static void clearUserStatusNotifications() {
    NotificationHelper.cancelUserNotifications();
  }

  @ReactMethod
  public static void getLaunchNotificationUrl(Promise promise) {
    // Resolving before clearing makes the read one-shot: a second call resolves null until another
    // URL arrives.
    promise.resolve(launchNotificationUrl);
    launchNotificationUrl = null;
  }

  public static void sendEvent(String eventName, WritableMap params) {
    if (reactContext == null) {
      return;
    }

    try {
      reactContext
          .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
          .emit(eventName, params);
    } catch (Exception exception) {
      // ignore emit failures
    }
  }

  public static void setLaunchNotificationUrl(String url) {
    launchNotificationUrl = url;
    // The event carries no payload; if JS is not running yet the event is dropped, but the stored
    // URL can still be pulled later.
    sendEvent("notification-opened", null);
  }
}
