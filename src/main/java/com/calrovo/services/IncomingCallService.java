/*
 * Rings for an incoming party call as a foreground service. Each start records the call in
 * IncomingCallManager and posts a high-priority full-screen notification whose Join and Dismiss
 * actions broadcast to IncomingCallActionReceiver. It also arms a 30-second timer whose task sends
 * CANCEL and posts a missed-call notification. The caller's avatar loads afterwards and reposts
 * the same notification with a large icon. pendingExtras is shared with the static
 * cancelIncomingCall, so an outside cancel can turn the ringing call into a missed call; onDestroy
 * clears it together with the notification and the timer. Missed-call notifications are tagged by
 * userId, so each caller keeps one entry.
 */
package com.calrovo.services;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.telecom.DisconnectCause;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.facebook.react.bridge.UiThreadUtil;
import com.calrovo.MainActivity;
import com.calrovo.MainApplication;
import com.calrovo.calls.IncomingCallManager;
import com.calrovo.model.PartyCallData;
import com.calrovo.receivers.IncomingCallActionReceiver;
import com.calrovo.utils.ActionToast;
import com.calrovo.voice.VoiceActivity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import gg.rallychat.rally.gamer.voice.chat.R;

import java.util.HashSet;
import java.util.Set;
import java.util.Timer;

public class IncomingCallService extends Service {
    /**
     * The startForeground call, the avatar repost and both cancels all use this id, so they all
     * act on one notification.
     */
    private static final int INCOMING_CALL_NOTIFICATION_ID = 120;
    /**
     * Combined with the caller's userId as tag, so callers don't overwrite each other's missed
     * call.
     */
    private static final int MISSED_CALL_NOTIFICATION_ID = 1202;

    /**
     * False until the first onStartCommand of this instance; before O, later starts count as
     * second calls.
     */
    private boolean started = false;
    /**
     * Package-visible because IncomingCallTimeoutTask reads it in its constructor; it is replaced
     * on each ringing start.
     */
    Timer timeoutTimer;
    /** Held here because the image loader keeps targets only weakly; cancelled in onDestroy. */
    private Target avatarTarget;
    /** The missed-call avatar targets still loading, held for the same reason. */
    private static final Set<Target> missedCallTargets = new HashSet<>();

    /**
     * Static so cancelIncomingCall can reach it without the instance; it is null when nothing is
     * ringing.
     */
    private static Bundle pendingExtras;

    /**
     * The whole sequence runs on the UI thread. The missed call is posted before pendingExtras is
     * cleared, so it uses the extras of the call that was ringing. The telecom connection is then
     * ended with a LOCAL cause.
     */
    public static void cancelIncomingCall(){
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NotificationManager nm = (NotificationManager) MainApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
                nm.cancel(INCOMING_CALL_NOTIFICATION_ID);

                if (pendingExtras != null) {
                    IncomingCallService.postMissedCallNotification(MainApplication.getAppContext(), pendingExtras);
                }

                MainApplication.getAppContext().stopService(new Intent(MainApplication.getAppContext(), IncomingCallService.class));
                Activity instance = VoiceActivity.instance;
                if (instance != null) {
                    instance.finish();
                }
                pendingExtras = null;

                VoiceConnectionService.disconnectWithCause(DisconnectCause.LOCAL);
            }
        });
    }

    @Override
    public void onDestroy() {
        // Passing true removes the foreground notification; it is also cancelled by id below.
        stopForeground(true);
        // Stops a pending timeout, so no CANCEL or missed call follows once the service is gone.
        timeoutTimer.cancel();
        // An avatar that loads after the call ended must not post the ringing notification again.
        if (avatarTarget != null) {
            Picasso.get().cancelRequest(avatarTarget);
        }

        NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(INCOMING_CALL_NOTIFICATION_ID);

        pendingExtras = null;

        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This subscription happens on every start.
        IncomingCallManager.subscribeIncomingCalls();

        Bundle bundle = null;

        // An intent without extras adds no call and leaves bundle null.
        if (intent != null && intent.getExtras() != null){
            bundle = intent.getExtras();
            // Before O a second call does not ring, so the ringing call's extras stay.
            if (!this.started || Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                pendingExtras = bundle;
            }
            // Every start that has extras is recorded here, including a second call before O that
            // only gets a missed-call notification below.
            IncomingCallManager.incomingCalls.add(new PartyCallData(bundle.getString("callId"),
                    bundle.getString("partyId"),
                    bundle.getString("userId"),
                    bundle.getString("partyMembersNames")));
        }

        // Before Android O a repeated start only posts a missed call notification
        if (!this.started) {
            this.started = true;
        }else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
            // The first call keeps ringing and keeps its timer; the new call shows as missed at
            // once.
            IncomingCallService.postMissedCallNotification(this, intent.getExtras());
            return START_NOT_STICKY;
        }

        // On O and later a new call replaces the previous call's timeout, so only the newest call
        // times out, 30000 ms after its own start.
        if (this.timeoutTimer != null) {
            this.timeoutTimer.cancel();
            this.timeoutTimer = null;
        }
        this.timeoutTimer = new Timer();
        // The task reads timeoutTimer in its constructor, so the new timer has to be assigned
        // before the task is created.
        this.timeoutTimer.schedule(new IncomingCallTimeoutTask(this, intent), 30 * 1000);

        // Any exception while building or posting the notification is printed, and the timer armed
        // above still runs.
        try {
            Intent activityIntent = new Intent(this, VoiceActivity.class);
            activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            activityIntent.setAction("com.calrovo.incoming_call.START_ACTIVITY");
            activityIntent.putExtras(bundle);
            // Because the request code is fixed and FLAG_UPDATE_CURRENT is set, a new call
            // replaces the extras of this PendingIntent. The same holds for 1200 and 1201 below,
            // so Join and Dismiss always act on the newest call.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            Intent answerIntent = new Intent(MainApplication.getAppContext(), IncomingCallActionReceiver.class);
            answerIntent.putExtras(bundle);
            answerIntent.setAction("com.calrovo.incoming_call.ANSWER");
            Intent cancelIntent = new Intent(MainApplication.getAppContext(), IncomingCallActionReceiver.class);
            cancelIntent.putExtras(bundle);
            cancelIntent.setAction("com.calrovo.incoming_call.CANCEL");

            PendingIntent answerPendingIntent = PendingIntent.getBroadcast(this, 1200, answerIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            PendingIntent cancelPendingIntent = PendingIntent.getBroadcast(this, 1201, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // On O and later the channel's own settings decide sound and importance. The priority,
            // sound and vibration set on the builder apply before O.
            final NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "incoming_calls_1");
            builder.setContentText(bundle.getString("partyMembersNames"));
            builder.setContentTitle(getResources().getString(R.string.incomingPartyInvite));
            builder.setSmallIcon(R.drawable.icon_call);
            builder.setPriority(NotificationCompat.PRIORITY_HIGH);
            builder.setCategory("call");
            builder.addAction(R.drawable.icon_close, getResources().getString(R.string.dismiss), cancelPendingIntent);
            builder.addAction(R.drawable.icon_call, getResources().getString(R.string.join), answerPendingIntent);
            builder.setAutoCancel(true);
            builder.setContentIntent(pendingIntent);
            // Passing true marks the full-screen intent as high priority, so VoiceActivity can
            // open in place of a plain notification.
            builder.setFullScreenIntent(pendingIntent, true);

            Uri ringtoneUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.incoming_call);
            // Waits 0 ms, vibrates 250 ms, pauses 500 ms, vibrates 250 ms, then pauses 500 ms.
            builder.setVibrate(new long[]{0, 250, 500, 250, 500});
            builder.setSound(ringtoneUri, AudioManager.STREAM_RING);

            Notification notification = builder.build();
            notification.audioStreamType = AudioManager.STREAM_RING;
            notification.sound = ringtoneUri;
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                // FLAG_INSISTENT repeats the sound until the notification is cancelled. It is set
                // only before O, where channels don't govern sound.
                notification.flags |= Notification.FLAG_INSISTENT;
            }

            startForeground(INCOMING_CALL_NOTIFICATION_ID, notification);

            final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            final RequestCreator requestCreator = Picasso.get().load(bundle.getString("avatar"));
            requestCreator.resize(250, 250);
            avatarTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    builder.setLargeIcon(bitmap);
                    Notification notification = builder.build();
                    if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        notification.flags |= Notification.FLAG_INSISTENT;
                    }
                    notification.audioStreamType = AudioManager.STREAM_RING;
                    notification.sound = ringtoneUri;
                    notificationManager.notify(INCOMING_CALL_NOTIFICATION_ID, notification);
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            };
            requestCreator.into(avatarTarget);
        }catch (Exception e){
            e.printStackTrace();
        }

        // Not restarted by the system: a restart would carry no call to ring.
        return START_NOT_STICKY;
    }

    /**
     * The bundle has no callId, and the toast's secondary text serves as the userId tag.
     */
    public static void showMissedCall(Context context, ActionToast actionToast){
        Bundle bundle = new Bundle();
        bundle.putString("avatar", actionToast.getAvatar());
        bundle.putString("partyMembersNames", actionToast.getPartyMembersNames());
        bundle.putString("userId", actionToast.getSecondaryText());

        IncomingCallService.postMissedCallNotification(context, bundle);
    }

    /**
     * The notification is posted at once without an avatar and posted again with the avatar under
     * the same tag and id. A null userId posts it untagged, so all such missed calls share one
     * slot.
     */
    public static void postMissedCallNotification(final Context context, Bundle extras){
        Intent mainIntent = new Intent(context, MainActivity.class);
        // Request code 0 with no extras: a tap just opens MainActivity.
        PendingIntent mainPendingIntent = PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "missed_calls_1");
        builder.setSmallIcon(R.drawable.icon_hangup);
        builder.setContentIntent(mainPendingIntent);
        builder.setAutoCancel(true);
        builder.setContentTitle(context.getResources().getString(R.string.missedCallFromUser, extras.getString("partyMembersNames")));

        final String userId = extras.getString("userId");
        final NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.notify(userId, MISSED_CALL_NOTIFICATION_ID, builder.build());

        final RequestCreator requestCreator = Picasso.get().load(extras.getString("avatar"));
        requestCreator.resize(250, 250);
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // Once finished, the target removes itself so the set no longer keeps it alive.
                missedCallTargets.remove(this);
                builder.setLargeIcon(bitmap);
                notificationManager.notify(userId, MISSED_CALL_NOTIFICATION_ID, builder.build());
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                missedCallTargets.remove(this);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        // Added before into(), because an image already in memory can call onBitmapLoaded during
        // into(), and its remove must find the entry.
        missedCallTargets.add(target);
        requestCreator.into(target);
    }
}
