package com.calrovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.telecom.TelecomManager;
import android.view.View;

import backend.BackendServer;

import com.calrovo.calls.IncomingCallManager;
import com.calrovo.services.IncomingCallService;
import com.calrovo.services.NotificationService;
import com.calrovo.voice.RallyConnection;
import com.calrovo.voice.VoiceActivity;
import com.calrovo.voice.VoiceEngine;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.pusher.client.Pusher;
import com.pusher.client.channel.PresenceChannelEventListener;
import com.pusher.client.channel.PusherEvent;
import com.pusher.client.channel.User;
import com.sun.net.httpserver.HttpServer;

import gg.rallychat.rally.gamer.voice.chat.R;

import io.agora.rtc.RtcEngine;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelecomManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = SignedInApplication.class)
public class IncomingCallJobTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer backend;
    private Pusher caller;
    /**
     * Written on the caller's client thread as events arrive and read by waitFor on the test
     * thread, hence a copy-on-write list.
     */
    private final List<String> callerHeard = new CopyOnWriteArrayList<>();
    private ServiceController<IncomingCallService> ringing;
    private String partyId;
    /**
     * Carried in the push as the caller's avatar; the late-avatar test swaps in its own image
     * server before ringing.
     */
    private String avatar = "http://localhost:1/b.png";

    @Before
    public void setUp() {
        backend = AppRun.startBackend();
        // The flag is cleared so the push is handled as when MainActivity is not marked active,
        // and the screen is locked.
        MainActivity.isActive = false;
        shadowOf(app.getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
        // The party is created as u2 so the push can name a real party, which the answer later
        // joins.
        partyId = backend.graphql("u2", "CreatePartyMutation", new JsonObject()).getAsJsonObject("data")
                .getAsJsonObject("createParty").getAsJsonObject("party").get("id").getAsString();
        caller = AppRun.friendClient("u2");
    }

    @After
    public void tearDown() {
        // Stopping the backend first waits for the app's realtime client to leave it; the voice
        // channel is left only if one was joined.
        AppRun.stopBackend(backend);
        caller.disconnect();
        if (VoiceEngine.channelName != null) {
            VoiceEngine.leaveChannel(null);
        }
        VoiceEngine.resetCallState();
        IncomingCallManager.clearIncomingCalls();
        IncomingCallManager.unsubscribeIncomingCalls();
    }

    /** A push rings through Telecom: the connection shows its UI, which starts the ringing service. */
    private ShadowTelecomManager push(ShadowTelecomManager.CallRequestMode telecomMode) {
        ShadowTelecomManager telecom = shadowOf(app.getSystemService(TelecomManager.class));
        // MANUAL holds the call until the test allows it; DENY_ALL makes Telecom refuse it at
        // once.
        telecom.setCallRequestMode(telecomMode);
        Map<String, String> data = new HashMap<>();
        data.put("type", "incoming_call");
        data.put("callId", "call-1");
        data.put("partyId", partyId);
        data.put("userId", "u2");
        data.put("partyMembersNames", "Bob");
        data.put("avatar", avatar);
        Robolectric.buildService(NotificationService.class).create().get().onMessageReceived(new RemoteMessage(data));
        return telecom;
    }

    private Notification ring() throws Exception {
        ShadowTelecomManager telecom = push(ShadowTelecomManager.CallRequestMode.MANUAL);
        // Allowing the call returns the connection the app created for it, whose caller display
        // name must be the pushed partyMembersNames.
        RallyConnection connection = (RallyConnection) telecom.allowIncomingCall(telecom.getLastIncomingCall());
        assertEquals("Bob", connection.getCallerDisplayName());
        // Called directly, as Telecom would, to start IncomingCallService; the service is then
        // built from that same started intent.
        connection.onShowIncomingCallUi();
        ringing = Robolectric.buildService(IncomingCallService.class, nextStarted(IncomingCallService.class)).create().startCommand(0, 1);
        // The caller listens for the answer and reject events that the app sends on the callee's
        // presence channel.
        caller.subscribePresence("presence-user_incoming_call@u1", new PresenceChannelEventListener() {
            public void onUsersInformationReceived(String channel, Set<User> users) { }
            public void userSubscribed(String channel, User user) { }
            public void userUnsubscribed(String channel, User user) { }
            public void onAuthenticationFailure(String message, Exception e) { }
            public void onSubscriptionSucceeded(String channel) { }
            public void onEvent(PusherEvent event) {
                callerHeard.add(event.getEventName());
            }
        }, "client-call_answered", "client-call_rejected");
        // Waiting for both subscriptions as well as the tracked call lets the caller hear a later
        // answer or reject.
        AppRun.waitFor(() -> IncomingCallManager.incomingCalls.size() == 1 && caller.getPresenceChannel("presence-user_incoming_call@u1").isSubscribed()
                && ApolloClientProvider.getPusher().getPresenceChannel("presence-user_incoming_call@u1").isSubscribed());
        Thread.sleep(300);
        return shadowOf(ringing.get()).getLastForegroundNotification();
    }

    /**
     * Drains the queue of started services, dropping any of other classes, and fails if none of
     * the wanted class is left.
     */
    private Intent nextStarted(Class<?> service) {
        Intent intent;
        do {
            intent = shadowOf(app).getNextStartedService();
        } while (intent != null && !intent.getComponent().getClassName().equals(service.getName()));
        assertNotNull(intent);
        return intent;
    }

    private void tap(Notification.Action action) {
        // Sends the action's saved broadcast as a tap would, runs the receiver on the main looper,
        // then destroys the ringing service.
        app.sendBroadcast(shadowOf(action.actionIntent).getSavedIntent());
        AppRun.idle();
        ringing.destroy();
    }

    @Test
    public void ringsThenTheScreenAnswersThroughThePermissionFlowAndJoinsTheParty() throws Exception {
        Notification notification = ring();
        assertEquals("Bob", notification.extras.getString(Notification.EXTRA_TEXT));
        // Actions are ordered Dismiss then Join, which the tests rely on through these indexes.
        assertEquals(app.getString(R.string.dismiss), notification.actions[0].title);
        assertEquals(app.getString(R.string.join), notification.actions[1].title);

        ActivityController<VoiceActivity> screen = Robolectric.buildActivity(VoiceActivity.class,
                shadowOf(notification.fullScreenIntent).getSavedIntent()).setup();
        VoiceActivity activity = screen.get();
        assertEquals("Bob", ((android.widget.TextView) activity.findViewById(R.id.member_text)).getText().toString());
        View answer = activity.findViewById(R.id.call_action_fab);
        assertEquals(View.VISIBLE, answer.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.reject_action_fab).getVisibility());

        answer.performClick();
        // button1 is the dialog's positive button; confirming leads to the microphone permission
        // request.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        AppRun.idle();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Robolectric does not deliver permission results by itself, so the grant is passed back
        // by hand with the request code the activity used.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[] {Manifest.permission.RECORD_AUDIO}, new int[] {PackageManager.PERMISSION_GRANTED});
        AppRun.idle();
        ringing.destroy();

        assertTrue(activity.isFinishing());
        AppRun.waitFor(() -> callerHeard.contains("client-call_answered"));
        assertTrue(IncomingCallManager.incomingCalls.isEmpty());
        // The voice engine must join the channel named by the party id, and the party must then
        // list u1 among its members.
        AppRun.waitFor(() -> partyId.equals(VoiceEngine.channelName));
        assertEquals(partyId, RtcEngine.current().channel);
        assertTrue(backend.graphql("u2", "PartyQuery", idOf(partyId)).toString().contains("\"u1\""));
    }

    @Test
    public void joinFromTheNotificationWithoutTheMicReopensTheScreenAskingForIt() throws Exception {
        // No microphone permission is granted here, so Join from the notification reopens the
        // screen asking for the mic, with the callId kept.
        Notification notification = ring();
        Robolectric.buildActivity(VoiceActivity.class, shadowOf(notification.fullScreenIntent).getSavedIntent()).setup();

        tap(notification.actions[1]);

        Intent reopened = shadowOf(app).getNextStartedActivity();
        assertEquals("com.calrovo.incoming_call.SHOW_MIC_DENIED", reopened.getAction());
        assertEquals("call-1", reopened.getStringExtra("callId"));
    }

    @Test
    public void dismissTellsTheCaller() throws Exception {
        tap(ring().actions[0]);

        AppRun.waitFor(() -> callerHeard.contains("client-call_rejected"));
        assertTrue(IncomingCallManager.incomingCalls.isEmpty());
        // Nothing stays posted under notification id 120 after the dismissal.
        assertEquals(null, shadowOf(app.getSystemService(NotificationManager.class)).getNotification(120));
    }

    @Test
    public void anAvatarLoadedAfterTheDismissalRingsNoMore() throws Exception {
        // The image server holds its answer until the latch is released after the dismissal, so
        // the avatar always arrives once the call is gone.
        CountDownLatch dismissed = new CountDownLatch(1);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        HttpServer images = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        images.createContext("/", exchange -> {
            try {
                dismissed.await();
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the server thread can still see it.
                Thread.currentThread().interrupt();
            }
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        images.start();
        try {
            avatar = "http://localhost:" + images.getAddress().getPort() + "/b.png";
            tap(ring().actions[0]);
            dismissed.countDown();
            // The image loader's delayed delivery waits for the main looper's clock.
            for (int i = 0; i < 5; i++) {
                // Real sleeps let the network thread deliver, and each idleFor moves the main
                // looper's clock on by 300 ms, five rounds in all.
                Thread.sleep(200);
                shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
            }
            assertEquals(null, shadowOf(app.getSystemService(NotificationManager.class)).getNotification(120));
        } finally {
            images.stop(0);
        }
    }

    @Test
    public void callerLeavingOrTelecomRefusingGivesAMissedCall() throws Exception {
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // With Telecom refusing, the app posts the missed-call notification at once under tag u2
        // and id 1202; cancelAll clears it for the second case.
        push(ShadowTelecomManager.CallRequestMode.DENY_ALL);
        assertNotNull(shadowOf(notifications).getNotification("u2", 1202));
        notifications.cancelAll();

        ring();
        // The caller leaving the presence channel while the call rings brings the same
        // notification back, titled with Bob's name.
        caller.unsubscribe("presence-user_incoming_call@u1");
        AppRun.waitFor(() -> shadowOf(notifications).getNotification("u2", 1202) != null);
        assertEquals(app.getString(R.string.missedCallFromUser, "Bob"),
                shadowOf(notifications).getNotification("u2", 1202).extras.getString(Notification.EXTRA_TITLE));
    }

    /**
     * Builds the {"id": id} variables for PartyQuery.
     */
    private static JsonObject idOf(String id) {
        JsonObject variables = new JsonObject();
        variables.addProperty("id", id);
        return variables;
    }
}
