/*
 * Exercises RallyVoiceModule under Robolectric for an app started as SignedInApplication: joining
 * a voice channel, remote users' events and mutes, volumes and effects, the ongoing-call
 * notification's buttons, and leaving or timing out. setUp starts MainActivity and creates the
 * engine. join then registers account u1, joins a channel, waits for engine callbacks and
 * main-looper work, and starts OngoingCallService with the first start request queued for it.
 * runOngoing sends later notification actions to that same service instance, so join must come
 * first. tearDown leaves any channel still set and clears VoiceEngine's static call state and
 * muted accounts, which JUnit does not reset between tests.
 */
package com.calrovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import backend.BackendServer;

import com.calrovo.services.IncomingCallService;
import com.calrovo.services.OngoingCallService;
import com.calrovo.voice.VoiceEngine;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.PromiseImpl;
import com.google.gson.JsonObject;

import gg.rallychat.rally.gamer.voice.chat.R;

import io.agora.rtc.RtcEngine;

import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = SignedInApplication.class)
public class VoiceJobTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;
    private RallyVoiceModule voice;
    /**
     * Set only by join and null before it, so runOngoing works only after join has run in the same
     * test.
     */
    private ServiceController<OngoingCallService> ongoing;
    /**
     * Started only by the timeout test; tearDown stops it only when it is set.
     */
    private BackendServer backend;

    @Before
    public void setUp() {
        activity = AppRun.startMainActivity(new Intent());
        voice = AppRun.module(RallyVoiceModule.class);
        // Creates the engine with app id "key" before each test. The static RallyVoiceModule calls
        // below act on it, and the first test destroys it at its end.
        RallyVoiceModule.create("key", new PromiseImpl());
    }

    @After
    public void tearDown() throws Exception {
        if (backend != null) {
            AppRun.stopBackend(backend);
        }
        // A channel is still set when a test did not leave, for example after a failed assertion.
        // It is left the way the tests leave, with three seconds of main-looper time before the
        // engine callbacks are awaited.
        if (VoiceEngine.channelName != null) {
            VoiceEngine.leaveChannel(null);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            RtcEngine.awaitCallbacks();
        }
        VoiceEngine.resetCallState();
        VoiceEngine.mutedAccounts.clear();
    }

    private void join(String channel) throws Exception {
        // The account registered here is u1, the same user the signed-in session holds and the
        // join below uses.
        RallyVoiceModule.registerLocalUserAccount("key", "u1", new PromiseImpl());
        PromiseImpl joined = new PromiseImpl();
        RallyVoiceModule.joinChannelWithUserAccount("token", channel, "u1", joined);
        RtcEngine.awaitCallbacks();
        AppRun.idle();
        // The promise is read only after the engine callbacks and the main looper have run.
        // Anything but true fails here, before any service is built.
        assertEquals(true, joined.getValue());
        // If no start request for OngoingCallService was queued, nextOngoing gives null and the
        // service is built with a null intent. This command uses startId 1, and runOngoing sends
        // every later command with startId 2.
        ongoing = Robolectric.buildService(OngoingCallService.class, nextOngoing()).create().startCommand(0, 1);
    }

    /** Runs the ongoing-call service's next request, as Android would. */
    private Intent nextOngoing() {
        Intent intent;
        // Takes entries off Robolectric's record of started services one at a time, dropping those
        // for other services. It stops at one for OngoingCallService or gives null once the record
        // is empty. Dropped requests are gone for later calls: with IncomingCallService then
        // OngoingCallService queued, the first is discarded and the second returned.
        do {
            intent = shadowOf(app).getNextStartedService();
        } while (intent != null && !intent.getComponent().getClassName().equals(OngoingCallService.class.getName()));
        return intent;
    }

    private void runOngoing(Intent intent) {
        // Sends the intent straight to the service instance that join built, not through a
        // PendingIntent, so onStartCommand runs at once on this thread.
        ongoing.withIntent(intent).startCommand(0, 2);
    }

    private Notification ongoingNotification() {
        // Reads the untagged notification posted under id 141414 from the NotificationManager
        // shadow; gives null if none is posted there.
        return shadowOf(app.getSystemService(android.app.NotificationManager.class)).getNotification(141414);
    }

    @Test
    public void joinMuteVolumesAndEventsReachJs() throws Exception {
        join("p1");
        assertEquals(1, AppRun.events("JoinChannelSuccess").size());
        assertEquals("p1", RtcEngine.current().channel);
        // Right after a join, the engine has played sound effect id 1.
        assertTrue(RtcEngine.current().playedEffects.contains(1));

        // bob is the uid the engine gives account u2. The mute, volume and network-quality calls
        // below take this uid, while getUserVolume and getCurrentCall take the account name.
        int bob = RtcEngine.simulateUserJoined("p1", "u2");
        RtcEngine.awaitCallbacks();
        AppRun.idle();
        assertEquals(bob, ((JavaOnlyMap) AppRun.events("UserJoined").get(0)).getInt("uid"));
        assertFalse(RtcEngine.current().mutedRemoteUids.contains(bob));
        RallyVoiceModule.muteRemoteAudioStream(bob, true, new PromiseImpl());
        // u2 leaves and rejoins after being muted. Exactly one UserOffline event is expected, and
        // the mute must still hold. The check uses the first uid, so it relies on u2 getting the
        // same uid back.
        RtcEngine.simulateUserOffline("p1", "u2", 0);
        RtcEngine.simulateUserJoined("p1", "u2");
        RtcEngine.awaitCallbacks();
        AppRun.idle();
        assertEquals(1, AppRun.events("UserOffline").size());
        assertTrue("a user I muted stays muted on rejoining", RtcEngine.current().mutedRemoteUids.contains(bob));
        PromiseImpl call = new PromiseImpl();
        voice.getCurrentCall(call);
        // mutedUsers lists account names, so the muted uid is reported as "u2".
        assertEquals(Arrays.asList("u2"), ((com.facebook.react.bridge.JavaOnlyArray) ((JavaOnlyMap) call.getValue()).getArray("mutedUsers")).toArrayList());

        // The volume is set by uid, passed as a string, and read back by account name. Setting 40
        // must give back 40.
        voice.setUserVolume(Integer.toString(bob), 40);
        PromiseImpl volume = new PromiseImpl();
        voice.getUserVolume("u2", volume);
        assertEquals(40, volume.getValue());
        RallyVoiceModule.setEnableSpeakerphone(true, new PromiseImpl());
        assertTrue(RtcEngine.current().speakerphone);
        voice.setCallVolume(3);
        PromiseImpl callVolume = new PromiseImpl();
        voice.getCallVolume(callVolume);
        assertEquals(3, callVolume.getValue());
        PromiseImpl played = new PromiseImpl();
        // Only the promise is checked: playEffect must resolve for this asset path.
        voice.playEffect(5, "/assets/x.mp3", 0, 1, 0, 100, false, played);
        assertTrue(played.isResolved());

        // The third argument arrives as rxQuality: (bob, 2, 4) gives rxQuality 4 in the first
        // NetworkQuality event.
        RtcEngine.simulateNetworkQuality(bob, 2, 4);
        RtcEngine.awaitCallbacks();
        AppRun.idle();
        assertEquals(4, ((JavaOnlyMap) AppRun.events("NetworkQuality").get(0)).getInt("rxQuality"));

        // Speech at volume 80 on uid 0 is set before volume indications are turned on. The 200 ms
        // sleep gives them time to fire before callbacks are awaited. VoiceEngine.localSpeaking
        // then shows that uid 0 was taken as the local user.
        RtcEngine.simulateSpeaking(0, 80);
        RallyVoiceModule.enableAudioVolumeIndication(50, 3, true, new PromiseImpl());
        Thread.sleep(200);
        RtcEngine.awaitCallbacks();
        AppRun.idle();
        assertFalse(AppRun.events("AudioVolumeIndication").isEmpty());
        assertTrue(VoiceEngine.localSpeaking);
        // Sets the simulated speech back to 0 so it does not carry into the rest of the test.
        RtcEngine.simulateSpeaking(0, 0);

        voice.openAppSettings();
        // openAppSettings starts the app-details settings screen, and the test finds it in the
        // activity's record of started activities.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        voice.setHasEnteredCall();
        PromiseImpl entered = new PromiseImpl();
        voice.getHasEnteredCall(entered);
        assertEquals(true, entered.getValue());

        RallyVoiceModule.leaveChannel(new PromiseImpl());
        // Leaving gets three seconds of main-looper time before callbacks are awaited. Only after
        // that is exactly one LeaveChannel event expected.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        RtcEngine.awaitCallbacks();
        AppRun.idle();
        assertEquals(1, AppRun.events("LeaveChannel").size());
        // The engine is kept before destroy so the test can check afterwards that it got no more
        // calls: speakerphone stays true from the earlier call even after
        // setEnableSpeakerphone(false).
        RtcEngine engine = RtcEngine.current();
        RallyVoiceModule.destroy();
        assertNull(RtcEngine.current());
        RallyVoiceModule.setEnableSpeakerphone(false, new PromiseImpl());
        assertTrue("a destroyed engine gets no calls", engine.speakerphone);
    }

    @Test
    public void theNotificationMutesUnmutesAndLeaves() throws Exception {
        join("p1");
        // The ongoing notification that join caused. Action 0 toggles the mute, action 1 leaves
        // the call, and the content intent opens MainActivity.
        Notification notification = ongoingNotification();
        assertEquals(app.getString(R.string.mute), notification.actions[0].title.toString());

        // Pressing Mute is simulated by sending the action's saved intent to the service. The
        // engine's recording volume drops to 0, and JS gets UpdateMuteStatus with muted true.
        runOngoing(shadowOf(notification.actions[0].actionIntent).getSavedIntent());
        assertEquals(0, RtcEngine.current().recordingVolume);
        assertTrue(((JavaOnlyMap) AppRun.events("UpdateMuteStatus").get(0)).getBoolean("muted"));
        // The notification is read again after the next request queued for the service has run,
        // and by then its first action reads Unmute.
        runOngoing(nextOngoing());
        notification = ongoingNotification();
        assertEquals(app.getString(R.string.unmute), notification.actions[0].title.toString());

        runOngoing(shadowOf(notification.actions[0].actionIntent).getSavedIntent());
        // Unmute brings the recording volume back to 100.
        assertEquals(100, RtcEngine.current().recordingVolume);

        Bundle missed = new Bundle();
        missed.putString("userId", "u2");
        // A missed-call notification for u2 is posted first; the ongoing notification's content
        // intent must still open MainActivity.
        IncomingCallService.postMissedCallNotification(app, missed);
        notification.contentIntent.send();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The call is muted through the module before Leave (action 1) is pressed. After leaving,
        // the engine is still there with no channel and is back at recording volume 100, so
        // leaving clears the mute.
        RallyVoiceModule.muteLocalAudioStream(true, new PromiseImpl());
        runOngoing(shadowOf(notification.actions[1].actionIntent).getSavedIntent());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        RtcEngine.awaitCallbacks();
        AppRun.idle();
        assertNull(RtcEngine.current().channel);
        assertEquals(1, AppRun.events("LeaveChannel").size());
        assertEquals("a new call starts unmuted", 100, RtcEngine.current().recordingVolume);
    }

    @Test
    public void aLoneCallEndsAfterItsTimeoutAndMutingOutOfACallIsHarmless() throws Exception {
        // Muting outside a call queues no request for OngoingCallService. The mute is undone
        // before joining so it does not carry into the call.
        RallyVoiceModule.muteLocalAudioStream(true, new PromiseImpl());
        assertNull(nextOngoing());
        RallyVoiceModule.muteLocalAudioStream(false, new PromiseImpl());

        backend = AppRun.startBackend();
        // The party is created on the backend as u1 directly, and its id becomes the voice channel
        // name.
        String party = backend.graphql("u1", "CreatePartyMutation", new JsonObject()).getAsJsonObject("data")
                .getAsJsonObject("createParty").getAsJsonObject("party").get("id").getAsString();
        join(party);
        // With a member count of 1, fifteen minutes of main-looper time must raise exactly one
        // CallTimeout event. Three more seconds let the leave that follows run.
        voice.updateMemberCount(1);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
        assertEquals(1, AppRun.events("CallTimeout").size());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        RtcEngine.awaitCallbacks();
        AppRun.idle();
        assertNull(RtcEngine.current().channel);
        assertFalse(AppRun.events("LeaveChannel").isEmpty());
        JsonObject id = new JsonObject();
        id.addProperty("id", party);
        // The backend drops u1 from the party only when the app's LeavePartyMutation arrives,
        // which happens asynchronously, so the test polls. The quoted "\"u1\"" matches u1 only as
        // a whole JSON string value, not as part of a longer id.
        AppRun.waitFor(() -> !backend.graphql("u2", "PartyQuery", id).toString().contains("\"u1\""));
        PromiseImpl call = new PromiseImpl();
        voice.getCurrentCall(call);
        // After the timeout there is no current call, so getCurrentCall rejects with "Not in
        // call".
        assertEquals("Not in call", call.getMessage());
    }
}
