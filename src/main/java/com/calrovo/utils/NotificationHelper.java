package com.calrovo.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.service.notification.StatusBarNotification;

import com.calrovo.MainApplication;

import gg.rallychat.rally.gamer.voice.chat.R;

/**
 * Notification channels of the app, and clean-up of the push notifications it shows.
 */
public class NotificationHelper {
    /**
     * Pushes about other users are posted with the hash of their channel id as the ID.
     */
    private static final String[] USER_STATUS_CHANNELS = {"user_online_status", "user_game_status"};

    public static void createNotificationChannels(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Rings with the app's own tone and vibrates, like the incoming call notification itself.
        NotificationChannel incomingCalls = new NotificationChannel("incoming_calls_1", "Incoming Calls", NotificationManager.IMPORTANCE_HIGH);
        Uri ringtoneUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.incoming_call);
        incomingCalls.setSound(ringtoneUri, new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build());
        incomingCalls.enableVibration(true);
        incomingCalls.setVibrationPattern(new long[]{0, 250, 500, 250, 500});
        notificationManager.createNotificationChannel(incomingCalls);

        // Silent: the ongoing call notification is re-posted on every mute change.
        notificationManager.createNotificationChannel(new NotificationChannel("ongoing_calls_v2", "Ongoing Calls", NotificationManager.IMPORTANCE_LOW));

        String[][] channels = {
                {"missed_calls_1", "Missed Calls"},
                {"overlay", "Overlay"},
                {"fcm_fallback_notification_channel", "Miscellaneous"},
                {"user_online_status", "Friends Online"},
                {"user_game_status", "Friends Playing"},
                {"chat", "Messages"},
        };
        for (String[] channel : channels) {
            notificationManager.createNotificationChannel(new NotificationChannel(channel[0], channel[1], NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    /**
     * Cancels the shown pushes about other users' online and game status, whatever their tags.
     */
    public static void cancelUserNotifications() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        NotificationManager notificationManager = (NotificationManager) MainApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification shown : notificationManager.getActiveNotifications()) {
            for (String channelId : USER_STATUS_CHANNELS) {
                if (shown.getId() == channelId.hashCode()) {
                    notificationManager.cancel(shown.getTag(), shown.getId());
                }
            }
        }
    }

    /**
     * Cancels the shown notification with this tag, whatever its ID.
     */
    public static void clearNotification(String tag) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        NotificationManager notificationManager = (NotificationManager) MainApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification shown : notificationManager.getActiveNotifications()) {
            if (shown.getTag() != null && shown.getTag().equals(tag)) {
                notificationManager.cancel(shown.getTag(), shown.getId());
            }
        }
    }
}
