/*
 * Runs the overlay end to end under Robolectric: each test seeds a local backend, starts the main
 * activity and builds the launcher or overlay service by hand from the intent the app queued, then
 * fakes app switches, touches and voice-engine callbacks and reads the result back from the views
 * held by the shadow window manager. The helpers look up views across all overlay windows, flatten
 * the visible TextView text into a "|"-separated string, and bind dashboard rows by scrolling each
 * adapter position into view. Much of the state sits in statics of the app classes (voice channel,
 * currentPackage, serviceIsRunning, suppressed), so tearDown leaves any channel, stops the
 * services, clears currentPackage, then disconnects the friend client and stops the backend.
 */
package com.calrovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import backend.BackendServer;

import com.calrovo.calls.IncomingCallManager;
import com.calrovo.channel.UserPresenceManager;
import com.calrovo.services.NotificationService;
import com.calrovo.services.OverlayLauncherService;
import com.calrovo.services.RallyOverlayService;
import com.calrovo.utils.GameCatalog;
import com.calrovo.utils.SettingsStore;
import com.calrovo.voice.VoiceEngine;
import com.calrovo.voice.VoiceInviteManager;
import com.facebook.react.bridge.PromiseImpl;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import gg.rallychat.rally.gamer.voice.chat.R;

import com.pusher.client.Pusher;
import com.pusher.client.channel.PresenceChannel;

import io.agora.rtc.RtcEngine;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric builds SignedInApplication as the application for every test here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SignedInApplication.class)
public class OverlayJobsTest {
    /**
     * setUp installs both packages in the game category; the first test turns the overlay off for
     * OFF_GAME, so switching to it hides the bubble rather than stopping the service.
     */
    private static final String GAME = "com.example.blast";
    private static final String OFF_GAME = "com.example.arena";
    /**
     * Null until seed() runs; tearDown stops the backend only when one was started.
     */
    private BackendServer backend;
    private Application app;
    /**
     * Service controllers are built from the intent the app queued and stay null in tests that
     * never build them, so tearDown destroys only what exists.
     */
    private ServiceController<OverlayLauncherService> launcher;
    private ServiceController<RallyOverlayService> overlay;
    /**
     * Holds the latest client made by friend(), so tearDown can disconnect it.
     */
    private Pusher friend;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Grants usage access and the draw-over-apps permission before any service starts.
        shadowOf(app).grantPermissions(Manifest.permission.PACKAGE_USAGE_STATS, Manifest.permission.SYSTEM_ALERT_WINDOW);
        install(GAME, "Blast");
        install(OFF_GAME, "Arena");
    }

    @After
    public void tearDown() throws Exception {
        // Only runs when a test left the voice engine in a channel; leave() then lets the delayed
        // leave finish before the services are torn down.
        if (VoiceEngine.getChannelName() != null) {
            VoiceEngine.leaveChannel(null);
            leave();
        }
        if (overlay != null) {
            // The overlay is stopped through the module before its controller is destroyed.
            RallyOverlayModule.stopOverlayServiceNative(app);
            overlay.destroy();
        }
        if (launcher != null) {
            launcher.destroy();
        }
        // currentPackage is a static that some tests set through reflection; it is reset to "" so
        // a game set in one test does not carry into the next.
        ReflectionHelpers.setStaticField(OverlayLauncherService.class, "currentPackage", "");
        if (friend != null) {
            friend.disconnect();
        }
        if (backend != null) {
            AppRun.stopBackend(backend);
        }
    }

    /** The engine leaves 2 s after the app asks it to. */
    private static void leave() throws Exception {
        // idleFor advances the main looper's virtual clock, so the 2 s delay passes without real
        // waiting; engine callbacks are then drained and the app idled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        RtcEngine.awaitCallbacks();
        AppRun.idle();
    }

    private void install(String pkg, String label) {
        // The package gets a label and the game category but no launcher activity, unlike
        // OverlaySettingsTest.install.
        PackageInfo game = new PackageInfo();
        game.packageName = pkg;
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = pkg;
        game.applicationInfo.category = ApplicationInfo.CATEGORY_GAME;
        game.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(game);
    }

    /** u2 Bob online in a game and in a party, u3 Cy online, u4 Dee offline, u5 Eve online in another party. */
    private void seed() {
        backend = AppRun.startBackend();
        backend.addUser("u4", "Dee", "http://localhost:8910/d.png");
        backend.addUser("u5", "Eve", "http://localhost:8910/e.png");
        backend.addFriendship("u1", "u4", "c14");
        backend.addFriendship("u1", "u5", "c15");
        // u2's game, com.example.other, stays uninstalled until the dashboard test installs it,
        // which is how that test reaches both the store-page and the launch case.
        backend.graphql("u2", "setPresence", json("{isOnline: true, game: {id: 'com.example.other', name: 'Other'}}"));
        backend.graphql("u3", "setPresence", json("{isOnline: true}"));
        backend.graphql("u5", "setPresence", json("{isOnline: true}"));
        // u2's party is the one later tests join as "party-1" from u2's dashboard row; u5's party
        // gives the dashboard a second party row.
        backend.graphql("u2", "CreatePartyMutation", json("{}"));
        backend.graphql("u5", "CreatePartyMutation", json("{}"));
    }

    private static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    private void resume(String pkg) {
        UsageStatsManager usm = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        // An ACTIVITY_RESUMED event stamped now is how the tests make a package the foreground
        // app.
        shadowOf(usm).addEvent(pkg, System.currentTimeMillis(), UsageEvents.Event.ACTIVITY_RESUMED);
    }

    private List<View> windows() {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // Every view added to the WindowManager (bubble, dashboard, popups, banners), in the order
        // it was added.
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    /**
     * Returns the first match across all windows, or null when no window holds the id.
     */
    private View find(int id) {
        for (View window : windows()) {
            View view = window.findViewById(id);
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    private View bubble() {
        // The bubble's window root is the view whose WindowManager.LayoutParams x and y carry its
        // screen position.
        return find(R.id.overlay_iv).getRootView();
    }

    /** The texts on screen, in the order of the windows. */
    private String shown() {
        StringBuilder text = new StringBuilder();
        for (View window : windows()) {
            collect(window, text);
        }
        return text.toString();
    }

    private void collect(View view, StringBuilder text) {
        // Hidden subtrees add nothing, so a GONE banner drops out of the text; visible TextViews
        // "Ann" and "Online" give "Ann|Online|".
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            text.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /** The row of the dashboard showing that text, scrolled into view. */
    private View row(String text) {
        // Each position is scrolled to and the app idled so its holder is bound before reading;
        // the trailing "|" keeps "Bob" from matching a longer text that starts with it, such as
        // "Bobby|". Throws AssertionError when no row matches.
        RecyclerView list = (RecyclerView) find(R.id.dashboard_list);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            AppRun.idle();
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            StringBuilder texts = new StringBuilder();
            collect(holder.itemView, texts);
            if (texts.toString().contains(text + "|")) {
                return holder.itemView;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private String rows() {
        RecyclerView list = (RecyclerView) find(R.id.dashboard_list);
        StringBuilder texts = new StringBuilder();
        // Joins the text of every row in adapter order; the dashboard test matches the result
        // against a regex that fixes the section order.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            AppRun.idle();
            collect(list.findViewHolderForAdapterPosition(i).itemView, texts);
        }
        return texts.toString();
    }

    /** A friend's own Pusher client, present on the user's presence channel (so online to the app). */
    private PresenceChannel friend(String userId) {
        friend = AppRun.friendClient(userId);
        // Subscribing to the signed-in user's presence channel is what makes this friend show as
        // online; the call blocks until the subscription is confirmed.
        PresenceChannel channel = friend.subscribePresence("presence-user@u1");
        AppRun.waitFor(channel::isSubscribed);
        return channel;
    }

    private void touch(View view, int action, int x, int y) {
        // Coordinates are relative to the view, and the app is idled after each event so its
        // handlers run before the next one.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        AppRun.idle();
    }

    private void drag(View bubble, int x, int y) {
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) bubble.getLayoutParams();
        touch(bubble, MotionEvent.ACTION_DOWN, 0, 0);
        // The move is the target minus the window's current position, so a bubble at (10, 20)
        // dragged to (60, 300) moves by (50, 280) and should end at (60, 300).
        touch(bubble, MotionEvent.ACTION_MOVE, x - params.x, y - params.y);
        touch(bubble, MotionEvent.ACTION_UP, x - params.x, y - params.y);
    }

    private void tap(View bubble) {
        touch(bubble, MotionEvent.ACTION_DOWN, 0, 0);
        touch(bubble, MotionEvent.ACTION_UP, 0, 0);
    }

    private void startOverlay() {
        AppRun.startMainActivity(new Intent());
        // The module queues a start intent; the service is then built and created from that
        // intent, since Robolectric does not start services on its own.
        RallyOverlayModule.startOverlayServiceNativeWithBundle(app, new Bundle());
        overlay = Robolectric.buildService(RallyOverlayService.class, shadowOf(app).getNextStartedService()).create();
        AppRun.idle();
    }

    private void expand() {
        tap(bubble());
        // Waits until more than four children are bound in the list, which the tests take as the
        // dashboard having loaded.
        AppRun.waitFor(() -> ((RecyclerView) find(R.id.dashboard_list)).getChildCount() > 4);
    }

    @Test
    public void gameLaunchSetsPresenceAndShowsTheBubbleWhereItWasLeft() throws Exception {
        seed();
        AppRun.startMainActivity(new Intent());
        RallyOverlayModule module = AppRun.module(RallyOverlayModule.class);
        // Turns the overlay off for OFF_GAME, so later switching to it must hide the bubble.
        module.updateOverlayGameSetting(OFF_GAME, false);
        // A stored position for GAME that the bubble window must open at: x 40, y 200.
        SettingsStore.saveOverlayPosition(GAME, 40, 200);
        module.startOverlayLauncherService();
        // startCommand(0, 1) runs onStartCommand with no flags and start id 1; the launcher's
        // foreground notification title is then checked.
        launcher = Robolectric.buildService(OverlayLauncherService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        assertEquals("Game Status Monitor", shadowOf(launcher.get()).getLastForegroundNotification().extras.getString("android.title"));

        // Bringing GAME forward should make the launcher start the overlay; the test waits for
        // serviceIsRunning and then builds the service from the queued intent.
        resume(GAME);
        AppRun.waitFor(() -> RallyOverlayModule.serviceIsRunning);
        overlay = Robolectric.buildService(RallyOverlayService.class, shadowOf(app).getNextStartedService()).create();
        AppRun.idle();
        assertEquals(1, AppRun.events("overlay-started").size());
        // The presence is read back from u2's dashboard until it shows the game label "Blast".
        AppRun.waitFor(() -> backend.graphql("u2", "DashboardQuery", json("{}")).toString().contains("Blast"));
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) bubble().getLayoutParams();
        assertEquals(View.VISIBLE, bubble().getVisibility());
        assertEquals(40, params.x);
        assertEquals(200, params.y);

        // Switching to the disabled game still updates the presence to "Arena" but only hides the
        // bubble.
        resume(OFF_GAME);
        AppRun.waitFor(() -> backend.graphql("u2", "DashboardQuery", json("{}")).toString().contains("Arena"));
        AppRun.waitFor(() -> bubble().getVisibility() == View.GONE);

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A presence update listing u3 posts notification 131313 with one text line for u3.
        module.updateFriendPresence("[{\"user\": {\"id\": \"u3\", \"name\": \"Cy\"}, \"updatedAt\": \"" + System.currentTimeMillis() + "\"}]");
        assertEquals("[Cy is online]", Arrays.toString(shadowOf(notifications).getNotification(131313).extras.getCharSequenceArray("android.textLines")));
        // The backend's presence payload for u1 is delivered as an FCM data message; u2, u3 and u5
        // were seeded online, so the summary reads "3 online".
        String presence = backend.graphql("u1", "DashboardQuery", json("{}")).getAsJsonObject("data").getAsJsonObject("dashboard").get("friendPresenceData").getAsString();
        Robolectric.buildService(NotificationService.class).create().get()
                .onMessageReceived(new RemoteMessage(Map.of("type", "presence_data", "friendPresenceData", presence)));
        assertEquals("3 online", shadowOf(notifications).getNotification(131313).extras.getString("android.summaryText"));

        // A non-game package stops the overlay: one overlay-stopped event, and the overlay's stop
        // is recorded before the launcher's.
        resume("com.example.notes");
        AppRun.waitFor(() -> !RallyOverlayModule.serviceIsRunning);
        assertEquals(1, AppRun.events("overlay-stopped").size());
        assertEquals(RallyOverlayService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        module.stopOverlayLauncherService();
        assertEquals(OverlayLauncherService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        launcher.destroy();
        launcher = null;
        // With the launcher stopped and destroyed, bringing GAME forward again and waiting 2.5 s
        // of real time must not restart the overlay.
        resume(GAME);
        Thread.sleep(2500);
        AppRun.idle();
        assertFalse(RallyOverlayModule.serviceIsRunning);
    }

    @Test
    public void bubbleIsDraggedTappedAndDroppedOnTheCloseTarget() throws Exception {
        seed();
        // Sets the foreground game directly instead of going through usage events.
        ReflectionHelpers.setStaticField(OverlayLauncherService.class, "currentPackage", GAME);
        AppRun.startMainActivity(new Intent());
        RallyOverlayModule module = AppRun.module(RallyOverlayModule.class);
        // With no voice channel joined this call leaves serviceIsRunning false; after joining
        // "party-1" the second call starts the overlay.
        module.startOverlayService();
        assertFalse(RallyOverlayModule.serviceIsRunning);
        VoiceEngine.initEngine("key");
        VoiceEngine.joinChannelWithAccount("token", "party-1", "u1", null);
        RtcEngine.awaitCallbacks();
        module.startOverlayService();
        overlay = Robolectric.buildService(RallyOverlayService.class, shadowOf(app).getNextStartedService()).create();
        AppRun.idle();
        assertEquals(1, AppRun.events("overlay-started").size());
        View bubble = bubble();
        assertEquals(View.VISIBLE, bubble.getVisibility());

        // The indicator is shown and hidden through its alpha, 1 and then 0.
        module.setBubbleNewMessageIndicator(true);
        assertEquals(1f, bubble.findViewById(R.id.new_message_indicator).getAlpha(), 0);
        module.setBubbleNewMessageIndicator(false);
        assertEquals(0f, bubble.findViewById(R.id.new_message_indicator).getAlpha(), 0);

        drag(bubble, 60, 300);
        // The drop point is stored per game as JSON.
        assertEquals("{\"x\":60,\"y\":300}", SettingsStore.loadOverlayPosition(GAME).toString());
        tap(bubble);
        assertTrue(find(R.id.dashboard_list).getRootView().isShown());
        // The home-key close-system-dialogs broadcast sent while the dashboard is open leaves the
        // bubble visible.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        AppRun.idle();
        assertEquals(View.VISIBLE, bubble.getVisibility());

        int size = bubble.getLayoutParams().width;
        // The target puts the bubble's centre on the screen's centre: with a 320 px wide screen
        // and a 60 px bubble, x is 160 - 30 = 130.
        drag(bubble, app.getResources().getDisplayMetrics().widthPixels / 2 - size / 2, app.getResources().getDisplayMetrics().heightPixels / 2 - size / 2);
        assertTrue(OverlayLauncherService.suppressed);
        assertEquals(View.GONE, bubble.getVisibility());
        // Dropping on the close target hides the bubble and sets suppressed, but keeps the last
        // stored position.
        assertEquals("{\"x\":60,\"y\":300}", SettingsStore.loadOverlayPosition(GAME).toString());
        // suppressed is static and is reset here so later tests start with it false.
        OverlayLauncherService.suppressed = false;

        module.stopOverlayService();
        assertEquals(1, AppRun.events("overlay-stopped").size());
        overlay.destroy();
        overlay = null;
        assertEquals(1, windows().size());
    }

    @Test
    public void dashboardListsPartiesAndFriendsAndInvites() throws Exception {
        seed();
        // Both games get icons; u1 plays Fortnite, which is installed with no installer.
        backend.addGameIcon("com.example.other", "http://localhost:8910/other.png");
        backend.addGameIcon("com.epicgames.fortnite", "http://localhost:8910/fortnite.png");
        backend.graphql("u1", "setPresence", json("{isOnline: true, game: {id: 'com.epicgames.fortnite', name: 'Fortnite'}}"));
        OverlaySettingsTest.install("com.epicgames.fortnite", ApplicationInfo.CATEGORY_GAME, null);
        // u3's own client joins u1's presence channel, so u3 is listed as Online.
        friend("u3");
        startOverlay();
        expand();
        Thread.sleep(700);
        AppRun.waitFor(() -> rows().contains("Cy|Online|"));
        String rows = rows();
        // The Parties section lists u2's party and then u5's ("In a party", "Join"), and the
        // Friends section lists u3 online ahead of u4 offline.
        assertTrue(rows, rows.matches("Parties\\|1\\|Bob\\|.*\\|Eve\\|In a party\\|Join\\|Friends\\|Cy\\|Online\\|.*\\|Dee\\|Offline\\|.*"));

        // Calling an online friend joins a new voice channel and leaves a pending invite for u3;
        // the new party on the backend contains the signed-in user.
        row("Cy").findViewById(R.id.friend_call_button).performClick();
        AppRun.waitFor(() -> VoiceEngine.getChannelName() != null && CallInviteManager.pendingInvites.contains("u3"));
        assertTrue(backend.graphql("u1", "PartyQuery", json("{id: '" + VoiceEngine.getChannelName() + "'}")).toString().contains("Ann"));
        // Calling an offline friend records a rally on the backend whose fourth field is u4.
        row("Dee").findViewById(R.id.friend_call_button).performClick();
        AppRun.waitFor(() -> !backend.rallies().isEmpty());
        assertEquals("u4", backend.rallies().get(0)[3]);

        // The party Ann created has her game, Fortnite: installed with no installer, its button launches it.
        AppRun.waitFor(() -> find(R.id.game_button_container).isShown() && find(R.id.play_icon).getAlpha() == 1f);
        // Launching the game closes the dashboard (OverlayController.running false) and starts
        // Fortnite's Main activity.
        find(R.id.game_button).performClick();
        assertFalse(OverlayController.running);
        assertEquals(new ComponentName("com.epicgames.fortnite", "com.epicgames.fortnite.Main"), shadowOf(app).getNextStartedActivity().getComponent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Bob's party has his game, Other: not installed, its button opens the store page.
        tap(bubble());
        // The call is ended before joining u2's party through its row.
        find(R.id.end_call_button).performClick();
        leave();
        AppRun.waitFor(() -> VoiceEngine.getChannelName() == null);
        row("Bob").findViewById(R.id.party_button).performClick();
        // The download icon is fully opaque because com.example.other is not installed.
        AppRun.waitFor(() -> "party-1".equals(VoiceEngine.getChannelName()) && find(R.id.download_icon).getAlpha() == 1f);
        find(R.id.game_button).performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        // The store intent opens the Play details page for the package and is pinned to the Play
        // Store package.
        assertEquals("https://play.google.com/store/apps/details?id=com.example.other", store.getDataString());
        assertEquals("com.android.vending", store.getPackage());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Once installed from the store, the same button shows the play icon and launches the
        // game.
        OverlaySettingsTest.install("com.example.other", ApplicationInfo.CATEGORY_GAME, "com.android.vending");
        tap(bubble());
        AppRun.waitFor(() -> find(R.id.play_icon).getAlpha() == 1f);
        find(R.id.game_button).performClick();
        assertFalse(OverlayController.running);
        assertEquals(new ComponentName("com.example.other", "com.example.other.Main"), shadowOf(app).getNextStartedActivity().getComponent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        tap(bubble());
        // The chat button stores a direct-message launch action for u2 on channel c12, stops the
        // overlay and brings up MainActivity.
        row("Recently played Other").findViewById(R.id.open_chat_button).performClick();
        PromiseImpl action = new PromiseImpl();
        AppRun.module(RallyOverlayModule.class).getLaunchAction(action);
        assertEquals("{action=open-direct-message, params={userId=u2, channelId=c12}}", String.valueOf(action.getValue()));
        assertEquals(1, AppRun.events("overlay-stopped").size());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void dashboardReloadsAfterTheBackendWasUnreachable() {
        // No backend is running yet, so opening the dashboard ends on the error view.
        startOverlay();
        tap(bubble());
        AppRun.waitFor(() -> find(R.id.error_view).isShown());
        // A backend that does not know the user answers with errors and no data.
        BackendServer stranger = BackendServer.start(Uri.parse(app.getString(R.string.backend_url)).getPort(),
                app.getResources().getInteger(R.integer.pusher_port));
        // A reload against this backend hides the loading indicator but keeps the error view.
        find(R.id.reload_button).performClick();
        AppRun.waitFor(() -> !find(R.id.reload_loading_indicator).isShown());
        assertTrue(find(R.id.error_view).isShown());
        // Both invite calls are made while the backend does not know the user; ignoredInvites must
        // be empty after each.
        VoiceInviteManager.inviteOnlineUser("u2");
        AppRun.waitFor(() -> CallInviteManager.ignoredInvites.isEmpty());
        VoiceInviteManager.inviteOfflineUser("u3");
        AppRun.waitFor(() -> CallInviteManager.ignoredInvites.isEmpty());
        stranger.stop();
        seed();
        // The click and the check of the loading indicator run while this thread holds the backend
        // object's lock.
        synchronized (backend) {
            find(R.id.reload_button).performClick();
            AppRun.idle();
            assertTrue(find(R.id.reload_loading_indicator).isShown());
        }
        // Once the reload completes, u4's row appears and the loading indicator is hidden.
        AppRun.waitFor(() -> rows().contains("Dee|"));
        assertFalse(find(R.id.reload_loading_indicator).isShown());
    }

    @Test
    public void callControlsActOnTheEngineAndTheParty() throws Exception {
        seed();
        startOverlay();
        expand();
        row("Bob").findViewById(R.id.party_button).performClick();
        AppRun.waitFor(() -> "party-1".equals(VoiceEngine.getChannelName()));
        RtcEngine.awaitCallbacks();
        // The returned numeric uid stands for u2 in the engine and is used below for quality,
        // volume and mute.
        int bob = RtcEngine.simulateUserJoined("party-1", "u2");
        RtcEngine.awaitCallbacks();
        AppRun.waitFor(() -> backend.graphql("u1", "PartyQuery", json("{id: 'party-1'}")).toString().contains("Ann"));
        AppRun.waitFor(() -> shown().contains("Ann|"));
        Thread.sleep(600);
        AppRun.idle();

        // The mic button turns the microphone off; the speaker button flips whatever speakerphone
        // state the engine had.
        find(R.id.mic_button).performClick();
        AppRun.idle();
        assertFalse(VoiceEngine.isMicEnabled());
        boolean speaker = RtcEngine.current().speakerphone;
        find(R.id.speaker_button).performClick();
        AppRun.idle();
        assertEquals(!speaker, RtcEngine.current().speakerphone);

        RecyclerView members = (RecyclerView) find(R.id.active_party_list);
        View bobRow = null;
        // Checks every bound member row; the last row whose text contains u2's name is kept, since
        // the ternary keeps the earlier pick otherwise.
        for (int i = 0; i < members.getChildCount(); i++) {
            StringBuilder texts = new StringBuilder();
            collect(members.getChildAt(i), texts);
            bobRow = texts.toString().contains("Bob|") ? members.getChildAt(i) : bobRow;
        }
        // A quality report of 0/0 for u2 hides the row's quality icon (alpha 0); 5/4 shows it.
        RtcEngine.simulateNetworkQuality(bob, 0, 0);
        RtcEngine.awaitCallbacks();
        AppRun.idle();
        assertEquals(0f, bobRow.findViewById(R.id.call_quality).getAlpha(), 0);
        RtcEngine.simulateNetworkQuality(bob, 5, 4);
        // Uid 0 is the local user in Agora's quality callback; a 5/5 report for it shows the
        // bubble's quality icon.
        RtcEngine.simulateNetworkQuality(0, 5, 5);
        RtcEngine.awaitCallbacks();
        AppRun.idle();
        assertEquals(1f, bobRow.findViewById(R.id.call_quality).getAlpha(), 0);
        assertEquals(1f, bubble().findViewById(R.id.call_quality_icon).getAlpha(), 0);

        bobRow.findViewById(R.id.volume_button).performClick();
        AppRun.idle();
        View popup = find(R.id.volume_level).getRootView();
        // A tap at x 62, y 10 on the popup sets u2's volume to 25, stored under the uid as a
        // string and applied as the engine's playback volume for that uid.
        popup.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 62, 10, 0));
        popup.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 62, 10, 0));
        assertEquals(25, SettingsStore.getUserVolume(String.valueOf(bob)));
        assertEquals(25, (int) RtcEngine.current().userPlaybackVolumes.get(bob));
        // The popup is dismissed through its static instance so it does not stay among the
        // windows.
        VolumePopup.dismissInstance();
        AppRun.idle();

        // The mic button on a member row mutes that remote uid in the engine.
        bobRow.findViewById(R.id.mic_on_button).performClick();
        AppRun.idle();
        assertTrue(RtcEngine.current().mutedRemoteUids.contains(bob));

        find(R.id.end_call_button).performClick();
        leave();
        // Waits for VoiceInviteManager's private leaving flag to clear, then for the channel to be
        // gone and u1 to be off the backend party.
        AppRun.waitFor(() -> !(Boolean) ReflectionHelpers.getStaticField(VoiceInviteManager.class, "leaving"));
        AppRun.waitFor(() -> VoiceEngine.getChannelName() == null && !backend.graphql("u1", "PartyQuery", json("{id: 'party-1'}")).toString().contains("Ann"));
    }

    @Test
    public void bannersQueueOverTheGame() throws Exception {
        seed();
        // The first catalog game is made the foreground package, and presence is marked connected.
        String game = GameCatalog.packageNames[0];
        ReflectionHelpers.setStaticField(OverlayLauncherService.class, "currentPackage", game);
        UserPresenceManager.connected = true;
        startOverlay();
        // The overlay first shows a "Start a <game> party" banner for that game.
        AppRun.waitFor(() -> shown().contains("Start a " + GameCatalog.gameNames.get(game) + " party|"));
        // u3's new game queues a second banner behind whatever is showing.
        backend.graphql("u3", "setPresence", json("{isOnline: true, game: {id: 'g3', name: 'Golf'}}"));
        Thread.sleep(500);
        AppRun.idle();

        PresenceChannel bob = friend("u2");
        // u2 triggers a start-party client event on the presence channel, which shows an incoming
        // party invite naming u2.
        bob.trigger("client-start_party", "{\"id\": \"party-1\"}");
        AppRun.waitFor(() -> shown().contains(app.getString(R.string.incomingPartyInvite) + "|Bob|"));
        // Dismissing the invite brings up the queued banner for u3 and leaves no incoming call.
        find(R.id.dismiss_button).performClick();
        AppRun.waitFor(() -> shown().contains("Cy started playing Golf|"));
        assertFalse(shown().contains(app.getString(R.string.incomingPartyInvite)));
        assertTrue(IncomingCallManager.incomingCalls.isEmpty());
        bob.trigger("client-start_party", "{\"id\": \"party-1\"}");
        AppRun.waitFor(() -> shown().contains(app.getString(R.string.incomingPartyInvite) + "|Bob|"));
        // Left unanswered, the invite is gone after 31 s of virtual time and a notification is
        // posted on the "missed_calls_1" channel.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertFalse(shown().contains(app.getString(R.string.incomingPartyInvite)));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("missed_calls_1", shadowOf(notifications).getAllNotifications().get(0).getChannelId());
        bob.trigger("client-start_party", "{\"id\": \"party-1\"}");
        AppRun.waitFor(() -> shown().contains(app.getString(R.string.incomingPartyInvite) + "|Bob|"));
        // Answering the third invite joins "party-1".
        find(R.id.answer_button).performClick();
        AppRun.waitFor(() -> "party-1".equals(VoiceEngine.getChannelName()));
    }
}
