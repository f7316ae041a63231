/*
 * Receives Firebase data messages and routes them by their "type" field. Every message with data
 * first starts OverlayLauncherService, at most once per staleness window. Presence data goes to
 * OverlayLauncherService, and incoming calls ring through the telecom framework or
 * IncomingCallService. Push messages become system notifications unless the main activity is
 * active or the overlay already covers them. Messages with no data are ignored.
 * showPushNotification downloads the image on the calling thread, then posts under the message's
 * tag and channel.
 */
package com.calrovo.services;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.calrovo.BubbleOverlay;
import com.calrovo.CallInviteManager;
import com.calrovo.MainActivity;
import com.calrovo.OverlayController;
import com.calrovo.model.PartyInfo;
import com.calrovo.utils.NotificationHelper;
import com.calrovo.utils.TimeFormatUtils;

import gg.rallychat.rally.gamer.voice.chat.R;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;

public class NotificationService extends FirebaseMessagingService {
    /**
     * Set when the class loads rather than to zero, so whether the first message starts the
     * launcher depends on how isStale judges that load time.
     */
    private static Long lastStartTime = System.currentTimeMillis();

    private void startOverlayLauncherThrottled() {
        if (TimeFormatUtils.isStale(lastStartTime)) {
            lastStartTime = System.currentTimeMillis();

            Intent startIntent = new Intent(this, OverlayLauncherService.class);
            // A service started with startForegroundService must call startForeground shortly
            // after it starts.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(startIntent);
            }else{
                startService(startIntent);
            }
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (remoteMessage.getData().size() > 0) {
            Map<String, String> data = remoteMessage.getData();
            String notificationType = data.get("type");

            // Runs before the switch, so a message of any type, even an unknown one, can start the
            // launcher.
            this.startOverlayLauncherThrottled();

            // A message without a type matches no case and is dropped.
            switch (String.valueOf(notificationType)) {
                case "presence_data":
                    OverlayLauncherService.updateOnlineFriends(data.get("friendPresenceData"));
                    break;
                case "incoming_call":
                    // Rings only when the main activity is inactive and the overlay is not running
                    // over a game; otherwise the message is dropped here.
                    if (!MainActivity.isActive && !(RallyOverlayService.running && OverlayLauncherService.isCurrentAppGame())) {
                        Bundle bundle = new Bundle();
                        // Copies every data entry under its own key, so the ringing side reads
                        // callId, partyId, userId, avatar and names from the bundle.
                        for (Map.Entry<String, String> entry : data.entrySet()) {
                            bundle.putString(entry.getKey(), entry.getValue());
                        }

                        // Before O there is no self-managed phone account, so the
                        // notification-based ringing is used.
                        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
                            this.startIncomingCallService(bundle);
                        }else {
                            try {
                                TelecomManager telecomManager = (TelecomManager) getSystemService(TELECOM_SERVICE);
                                PhoneAccountHandle connectionServiceComponent =
                                        new PhoneAccountHandle(new ComponentName(this.getApplicationContext(), VoiceConnectionService.class), "Pinch");
                                PhoneAccount phoneAccount = PhoneAccount.builder(connectionServiceComponent, "Pinch")
                                        .setCapabilities(PhoneAccount.CAPABILITY_SELF_MANAGED).build();
                                // Registered on each call; registering the same handle again
                                // replaces the earlier account.
                                telecomManager.registerPhoneAccount(phoneAccount);
                                telecomManager.addNewIncomingCall(connectionServiceComponent, bundle);
                            }catch (Exception e){
                                this.startIncomingCallService(bundle);
                            }
                        }
                    }

                    break;
                case "push_notification":
                    // A foreground app gets no system notification for push messages.
                    if (MainActivity.isActive) {
                        return;
                    }

                    // A message without a channelId takes the default case.
                    switch (String.valueOf(data.get("channelId"))) {
                        case "user_online_status":
                            // Status updates of the current party's members are not shown
                            try {
                                if (CallInviteManager.getCurrentUserId() != null) {
                                    PartyInfo party = CallInviteManager.findGame(CallInviteManager.getCurrentUserId());
                                    // The user id is the tag without its prefix, so
                                    // "user_status_42" gives "42". Any exception in this check,
                                    // such as a missing tag, is swallowed and the notification is
                                    // still shown.
                                    String userId = data.get("tag").replace("user_status_", "");
                                    if (party != null && party.hasMember(userId)) {
                                        return;
                                    }
                                }
                            } catch (Exception e) {
                            }

                            // Shown unless the overlay runs over a game. Any older notification
                            // with the same tag is cleared first.
                            if (!RallyOverlayService.running || !OverlayLauncherService.isCurrentAppGame()) {
                                NotificationHelper.clearNotification(data.get("tag"));
                                showPushNotification(data);
                            }
                            break;
                        case "user_game_status":
                            if (!RallyOverlayService.running || !OverlayLauncherService.isCurrentAppGame()) {
                                NotificationHelper.clearNotification(data.get("tag"));
                                showPushNotification(data);
                            }
                            break;
                        case "chat":
                            // Runs before the visibility check, so the deep link's channelId is
                            // passed on even when no notification is shown.
                            CallInviteManager.setCallMuted(Uri.parse(data.get("deepLink")).getQueryParameter("channelId"),true);
                            // While the bubble or overlay is showing, no chat notification is
                            // posted.
                            if (BubbleOverlay.visible || OverlayController.running){
                                return;
                            }

                            showPushNotification(data);
                            break;
                        default:
                            showPushNotification(data);
                    }

                    break;
            }
        }
    }

    private void startIncomingCallService(Bundle bundle){
        Context context = getApplicationContext();
        Intent serviceIntent = new Intent(context, IncomingCallService.class);
        serviceIntent.putExtras(bundle);
        context.startService(serviceIntent);
    }

    private void showPushNotification(Map<String, String> data){
        Intent mainIntent = new Intent(this, MainActivity.class);
        Bundle notificationBundle = new Bundle();
        notificationBundle.putString("notificationUrl", data.get("deepLink"));
        mainIntent.putExtras(notificationBundle);

        // Extras don't tell PendingIntents apart, so each deep link takes its own request code and a
        // tap opens its own notification's link.
        PendingIntent mainPendingIntent = PendingIntent.getActivity(this, String.valueOf(data.get("deepLink")).hashCode(), mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Stays null when imageUrl is missing or the download fails, and the notification is then
        // posted without a large icon. The download blocks this method until it finishes.
        Bitmap avatar = null;
        try {
            String url = data.get("imageUrl");
            try (InputStream in = new URL(url).openConnection().getInputStream()) {
                avatar = BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            System.out.println(e);
        }

        // On O and later the notification appears only if a channel with this id exists.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, data.get("channelId"));
        builder.setSmallIcon(R.mipmap.ic_stat_notification);
        builder.setLargeIcon(avatar);
        builder.setContentTitle(data.get("title"));
        builder.setContentText(data.get("body"));
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        builder.setContentIntent(mainPendingIntent);
        builder.setAutoCancel(true);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        if (data.get("tag") != null){
            String channelId = data.get("channelId");
            // This fallback only feeds the id hash below; the builder keeps the message's own
            // channelId.
            if (channelId == null) channelId = "Miscellaneous";

            // Tag plus channel hash identify the notification, so a later message with the same
            // tag and channel replaces it.
            notificationManager.notify(data.get("tag"), channelId.hashCode(), builder.build());
        }else {
            // The current time cast to int gives each untagged message its own slot.
            notificationManager.notify((int)System.currentTimeMillis(), builder.build());
        }
    }
}
