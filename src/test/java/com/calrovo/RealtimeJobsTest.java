/*
 * End-to-end tests run the app's realtime features against an in-process BackendServer, with a
 * second Pusher client acting as friend u2: presence, parties, outgoing call ringing and channel
 * events that appear as overlay banners. setUp installs a game package and grants usage and
 * overlay permissions. It starts MainActivity and the launcher service, then brings the game to
 * the front so the overlay service starts. Since Pusher events arrive asynchronously, tests poll
 * shared static state such as CallInviteManager, UserPresenceManager, RtcEngine.current and the
 * app's Pusher channels with AppRun.waitFor. tearDown reverses this and always stops the backend.
 */
package com.calrovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import backend.BackendServer;

import com.calrovo.channel.OutgoingCallManager;
import com.calrovo.channel.UserPresenceManager;
import com.calrovo.model.PartyInfo;
import com.calrovo.model.SortableEntry;
import com.calrovo.services.OverlayLauncherService;
import com.calrovo.services.RallyOverlayService;
import com.calrovo.voice.VoiceEngine;
import com.calrovo.voice.VoiceInviteManager;
import com.google.gson.JsonParser;
import com.pusher.client.Pusher;
import com.pusher.client.channel.PresenceChannel;
import com.pusher.client.channel.PresenceChannelEventListener;
import com.pusher.client.channel.PusherEvent;
import com.pusher.client.channel.User;
import com.pusher.client.connection.ConnectionState;

import gg.rallychat.rally.gamer.voice.chat.R;

import io.agora.rtc.RtcEngine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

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
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
@Config(application = SignedInApplication.class)
public class RealtimeJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the friend's listener as events arrive while the test thread reads it, hence the
     * synchronized wrapper.
     */
    private final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
    private BackendServer backend;
    private Pusher friend;
    private ServiceController<OverlayLauncherService> launcher;
    private ServiceController<RallyOverlayService> overlay;

    @Before
    public void setUp() {
        backend = AppRun.startBackend();
        // Granted as permissions with app-op modes left unset, which is enough for the module's
        // checks to pass.
        shadowOf(app).grantPermissions(Manifest.permission.PACKAGE_USAGE_STATS, Manifest.permission.SYSTEM_ALERT_WINDOW);
        PackageInfo game = new PackageInfo();
        game.packageName = "com.game.one";
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = "com.game.one";
        // The game category is what makes bringing this package to the front start the overlay
        // service below.
        game.applicationInfo.category = ApplicationInfo.CATEGORY_GAME;
        game.applicationInfo.nonLocalizedLabel = "Game One";
        shadowOf(app.getPackageManager()).installPackage(game);
        AppRun.startMainActivity(new Intent());
        AppRun.module(RallyOverlayModule.class).startOverlayLauncherService();
        // The launcher is built from the service intent the module just started; startCommand
        // passes flags 0 and start id 1.
        launcher = Robolectric.buildService(OverlayLauncherService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        bringToFront("com.game.one");
        AppRun.waitFor(() -> RallyOverlayModule.serviceIsRunning);
        // The next started service is the overlay one the launcher started once the game came to
        // the front.
        overlay = Robolectric.buildService(RallyOverlayService.class, shadowOf(app).getNextStartedService()).create();
        // u3 appearing among call invites shows the overlay has loaded its data from the backend.
        AppRun.waitFor(() -> entry("u3") != null);
        friend = friend("u2");
    }

    @After
    public void tearDown() throws Exception {
      try {
        friend.disconnect();
        // Only a joined voice channel needs leaving; the callback adds to the list once leaving
        // finishes.
        if (VoiceEngine.getChannelName() != null) {
            List<String> left = new ArrayList<>();
            VoiceInviteManager.leaveParty(() -> left.add("left"));
            // idleFor runs main-looper tasks due within the next 3 seconds, covering delayed steps
            // of leaving.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
            RtcEngine.awaitCallbacks();
            AppRun.waitFor(() -> !left.isEmpty());
            RtcEngine.awaitCallbacks();
        }
        // Bringing the app's own package to the front makes the overlay stop, which the wait on
        // serviceIsRunning confirms before the services are destroyed.
        bringToFront("gg.rallychat.rally.gamer.voice.chat");
        AppRun.waitFor(() -> !RallyOverlayModule.serviceIsRunning);
        overlay.destroy();
        launcher.destroy();
        AppRun.module(RallyOverlayModule.class).stopOverlayLauncherService();
      } finally {
        AppRun.stopBackend(backend);
      }
    }

    private void bringToFront(String pkg) {
        // Adds an ACTIVITY_RESUMED usage event stamped now, then waits until the launcher reports
        // the package as current.
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE))
                .addEvent(pkg, System.currentTimeMillis(), UsageEvents.Event.ACTIVITY_RESUMED);
        AppRun.waitFor(() -> OverlayLauncherService.getCurrentPackage().equals(pkg));
    }

    private Pusher friend(String userId) {
        return AppRun.friendClient(userId);
    }

    /** The friend joins a presence channel and notes each event it hears there as "event data". */
    private PresenceChannel join(String channel, String... events) {
        // subscribePresence binds the listener only to the given event names, so an event not
        // named here is not recorded; each entry reads like client-start_party {"id":"party-1"}.
        PresenceChannel p = friend.subscribePresence(channel, new PresenceChannelEventListener() {
            public void onUsersInformationReceived(String c, Set<User> users) { }
            public void userSubscribed(String c, User user) { }
            public void userUnsubscribed(String c, User user) { }
            public void onAuthenticationFailure(String m, Exception e) { }
            public void onSubscriptionSucceeded(String c) { }
            public void onEvent(PusherEvent event) {
                heard.add(event.getEventName() + " " + event.getData());
            }
        }, events);
        AppRun.waitFor(() -> p.isSubscribed());
        return p;
    }

    private String query(String user, String op, String vars) {
        // The answer is turned into a JSON string, so callers check it with substring matches.
        return backend.graphql(user, op, JsonParser.parseString(vars).getAsJsonObject()).toString();
    }

    private SortableEntry entry(String userId) {
        // Iterates over a copy because callInvites can change on another thread while this looks;
        // returns null when the user has no entry.
        for (SortableEntry e : new ArrayList<>(CallInviteManager.callInvites)) {
            if (e.user.userId.equals(userId)) {
                return e;
            }
        }
        return null;
    }

    private List<View> views(String text) {
        List<View> found = new ArrayList<>();
        // The window manager shadow holds every window root, including the overlay's, so banners
        // are found wherever they were added.
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        for (View root : windows.getViews()) {
            // findViewsWithText appends into found; the cast holds because found is an ArrayList.
            root.findViewsWithText((ArrayList<View>) found, text, View.FIND_VIEWS_WITH_TEXT);
        }
        return found;
    }

    /** Waits for a banner with that text, letting banners before it time out. */
    private void shown(String text) {
        AppRun.waitFor(() -> {
            // Each poll moves main-looper time forward 500 ms, so earlier banners' timers fire and
            // a queued banner can appear.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
            return !views(text).isEmpty();
        });
    }

    private View find(int id) {
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        for (View root : windows.getViews()) {
            // Returns the view from the first root that contains the id; if none does, the
            // AssertionError fails the test.
            if (root.findViewById(id) != null) {
                return root.findViewById(id);
            }
        }
        throw new AssertionError("no view " + id);
    }

    /** Taps the bubble, which expands the overlay. */
    private void expand() {
        View bubble = find(R.id.overlay_iv).getRootView();
        // A down then up at the origin with no time between is taken as a tap on the bubble's root
        // view.
        bubble.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
        bubble.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
        AppRun.waitFor(() -> OverlayController.running);
    }

    private PresenceChannel bobOnline() {
        // The app must be subscribed to its own presence channel before the friend joins, or the
        // join would not register u2 as online.
        AppRun.waitFor(() -> ApolloClientProvider.getPusher().getPresenceChannel("presence-user@u1") != null
                && ApolloClientProvider.getPusher().getPresenceChannel("presence-user@u1").isSubscribed());
        PresenceChannel mine = join("presence-user@u1");
        AppRun.waitFor(() -> UserPresenceManager.onlineUsers.contains("u2"));
        // Returns the friend's subscription so tests can trigger client events on the app's
        // channel.
        return mine;
    }

    private void network(NetworkInfo.State state) {
        // DetailedState.valueOf(state.name()) works because CONNECTED and DISCONNECTED exist in
        // both enums; the broadcast makes the app react to the change.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.valueOf(state.name()), ConnectivityManager.TYPE_WIFI, 0, true, state));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppRun.idle();
    }

    @Test
    public void presence() throws Exception {
        // At setup the app reported u1 as playing the installed game.
        assertTrue(query("u2", "DashboardUserQuery", "{\"userId\":\"u1\"}").contains("\"id\":\"com.game.one\""));
        // Reads the module's private static refresh task by reflection; it is set while the game
        // is in front.
        java.lang.reflect.Field refresh = RallyOverlayModule.class.getDeclaredField("scheduledOnlinePresenceTask");
        refresh.setAccessible(true);
        Object task = refresh.get(null);
        assertNotNull(task);

        bobOnline();
        shown(app.getString(R.string.userIsOnlineExclaim, "Bob"));

        join("presence-user@u2");
        query("u2", "setPresence", "{\"isOnline\":true,\"game\":{\"id\":\"com.game.two\",\"name\":\"Game Two\"}}");
        // The entry's call gets its partyId from the game name Bob set, here "Game Two".
        AppRun.waitFor(() -> entry("u2").user.callResult.call != null);
        assertEquals("Game Two", entry("u2").user.callResult.call.partyId);
        shown(app.getString(R.string.userStartedPlayingGame, "Bob", "Game Two"));

        // The friend leaving u1's presence channel is how u2 drops from onlineUsers.
        friend.unsubscribe("presence-user@u1");
        AppRun.waitFor(() -> !UserPresenceManager.onlineUsers.contains("u2"));

        // A non-game package in front clears u1's game on the backend and nulls the refresh task.
        bringToFront("com.other");
        AppRun.waitFor(() -> query("u2", "DashboardUserQuery", "{\"userId\":\"u1\"}").contains("\"game\":null"));
        assertNull(refresh.get(null));
    }

    private void joined(String partyId) throws Exception {
        // Waits for the RTC engine to be on the channel, flushes its callbacks, then waits for
        // CallInviteManager to report the same id.
        AppRun.waitFor(() -> RtcEngine.current() != null && partyId.equals(RtcEngine.current().channel));
        RtcEngine.awaitCallbacks();
        AppRun.waitFor(() -> partyId.equals(CallInviteManager.getCurrentUserId()));
    }

    private PartyInfo game(String partyId) {
        return CallInviteManager.findGame(partyId);
    }

    @Test
    public void parties() throws Exception {
        bobOnline();
        join("presence-user@u2", "client-start_party");
        VoiceInviteManager.inviteOnlineUser("u2");
        // Three invites in a row still give a single party: the DashboardQuery answer holds the
        // Party marker once, since splitting on it yields one more piece than there are matches.
        VoiceInviteManager.inviteOnlineUser("u2");
        VoiceInviteManager.inviteOnlineUser("u2");
        joined("party-1");
        assertEquals("party-1", RtcEngine.current().channel);
        AppRun.waitFor(() -> heard.contains("client-start_party {\"id\":\"party-1\"}"));
        assertEquals(1, backend.graphql("u1", "DashboardQuery", new com.google.gson.JsonObject()).toString().split("\"__typename\":\"Party\"").length - 1);

        AppRun.waitFor(() -> ApolloClientProvider.getPusher().getPrivateChannel("private-channel@party-1-chat") != null
                && ApolloClientProvider.getPusher().getPrivateChannel("private-channel@party-1-chat").isSubscribed());
        // A sent-message on the party chat channel sets userOverride on the overlay service.
        backend.trigger("private-channel@party-1-chat", "sent-message", "{}");
        AppRun.waitFor(() -> RallyOverlayService.userOverride);

        AppRun.waitFor(() -> ApolloClientProvider.getPusher().getPrivateChannel("private-party@party-1").isSubscribed());
        // The update names a different party; after it the app must still track party-1 and see u3
        // join it.
        backend.trigger("private-party@party-1", "party-updated", "{\"partyId\":\"party-gone\"}");
        Thread.sleep(500);
        AppRun.idle();
        query("u3", "JoinPartyMutation", "{\"partyId\":\"party-1\"}");
        AppRun.waitFor(() -> game("party-1").hasMember("u3"));

        VoiceInviteManager.inviteOfflineUser("u3");
        AppRun.waitFor(() -> !backend.rallies().isEmpty());
        // The backend records the rally as call id, party, caller and invitee, the call id joining
        // party and caller with a hyphen.
        assertEquals("[party-1-u1, party-1, u1, u3]", java.util.Arrays.toString(backend.rallies().get(0)));

        // Ending the call re-enables the button once leaving completes, removes u1 from the party
        // and clears the voice channel; u3 then leaving empties the party so findGame returns
        // null.
        find(R.id.end_call_button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        RtcEngine.awaitCallbacks();
        AppRun.waitFor(() -> find(R.id.end_call_button).isEnabled());
        AppRun.waitFor(() -> game("party-1") != null && !game("party-1").hasMember("u1"));
        assertNull(VoiceEngine.getChannelName());
        query("u3", "LeavePartyMutation", "{\"partyId\":\"party-1\"}");
        AppRun.waitFor(() -> game("party-1") == null);
    }

    private void rung() {
        // The app must be subscribed to u2's incoming-call channel, or the friend's answer or
        // rejection would not reach it.
        AppRun.waitFor(() -> CallInviteManager.pendingInvites.contains("u2")
                && ApolloClientProvider.getPusher().getPresenceChannel("presence-user_incoming_call@u2").isSubscribed());
    }

    @Test
    public void callerSide() throws Exception {
        bobOnline();
        PresenceChannel ringing = join("presence-user_incoming_call@u2");
        VoiceInviteManager.inviteOnlineUser("u2");
        joined("party-1");
        rung();
        ringing.trigger("client-call_answered", "{\"callId\":\"party-1-u1\"}");
        AppRun.waitFor(() -> !CallInviteManager.pendingInvites.contains("u2"));
        assertTrue(OutgoingCallManager.outgoingCalls.isEmpty());

        VoiceInviteManager.inviteOnlineUser("u2");
        rung();
        ringing.trigger("client-call_rejected", "{\"callId\":\"party-1-u1\"}");
        AppRun.waitFor(() -> !CallInviteManager.pendingInvites.contains("u2"));
        assertTrue(OutgoingCallManager.outgoingCalls.isEmpty());

        VoiceInviteManager.inviteOnlineUser("u2");
        rung();
        // Both timeouts carry the same call id; only the second names u1 as caller, and the test
        // sends both before requiring the invite to be gone.
        backend.trigger("presence-user_incoming_call@u2", "call-timeout", "{\"callId\":\"party-1-u1\",\"callerId\":\"u3\"}");
        backend.trigger("presence-user_incoming_call@u2", "call-timeout", "{\"callId\":\"party-1-u1\",\"callerId\":\"u1\"}");
        AppRun.waitFor(() -> !CallInviteManager.pendingInvites.contains("u2"));
        assertTrue(OutgoingCallManager.outgoingCalls.isEmpty());

        VoiceInviteManager.inviteOnlineUser("u2");
        rung();
        // With no answer, 21 seconds of looper time end the ring locally and clear both the
        // pending invite and the outgoing call.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(21));
        assertFalse(CallInviteManager.pendingInvites.contains("u2"));
        assertTrue(OutgoingCallManager.outgoingCalls.isEmpty());
    }

    @Test
    public void events() throws Exception {
        PresenceChannel mine = bobOnline();
        PresenceChannel bobs = join("presence-user@u2");
        query("u2", "CreatePartyMutation", "{}");
        // The friend's joined_party event is what makes the app look up the party u2 created.
        bobs.trigger("client-joined_party", "{}");
        AppRun.waitFor(() -> game("party-1") != null);

        // While the overlay is collapsed, the friend's start_party event only shows an
        // incoming-invite banner.
        mine.trigger("client-start_party", "{\"id\":\"party-1\"}");
        shown(app.getString(R.string.incomingPartyInvite));

        AppRun.module(RallyOverlayModule.class).subscribeToChatChannel("c12", true);
        AppRun.waitFor(() -> ApolloClientProvider.getPusher().getPrivateChannel("private-channel@c12").isSubscribed());
        backend.trigger("private-channel@c12", "sent-message", "{}");
        AppRun.waitFor(() -> RallyOverlayService.userOverride);
        AppRun.waitFor(() -> ApolloClientProvider.getPusher().getPrivateChannel("private-user@u1").isSubscribed());
        // Friend events on the app's private user channel; the test requires only that they are
        // handled without breaking the flow.
        backend.trigger("private-user@u1", "add-friend", "{}");
        backend.trigger("private-user@u1", "accept-friend", "{}");

        expand();
        // After expanding, the same event leads the app to join party-1.
        mine.trigger("client-start_party", "{\"id\":\"party-1\"}");
        joined("party-1");
        AppRun.waitFor(() -> game("party-1").hasMember("u1"));

        // The network drop and disconnect let the backend mark u1 offline; on reconnect the app
        // resubscribes its presence channel and reports the game again.
        network(NetworkInfo.State.DISCONNECTED);
        ApolloClientProvider.getPusher().disconnect();
        AppRun.waitFor(() -> ApolloClientProvider.getPusher().getConnection().getState() == ConnectionState.DISCONNECTED);
        query("u1", "setPresence", "{\"isOnline\":false}");
        network(NetworkInfo.State.CONNECTED);
        AppRun.waitFor(() -> ApolloClientProvider.getPusher().getPresenceChannel("presence-user@u1").isSubscribed());
        AppRun.waitFor(() -> query("u2", "DashboardUserQuery", "{\"userId\":\"u1\"}").contains("\"id\":\"com.game.one\""));
    }
}
