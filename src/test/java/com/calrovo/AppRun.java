package com.calrovo;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Looper;

import backend.BackendServer;

import com.facebook.react.bridge.NativeModule;

import gg.rallychat.rally.gamer.voice.chat.R;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.pusher.client.Pusher;
import com.pusher.client.PusherOptions;
import com.pusher.client.connection.ConnectionState;
import com.pusher.client.util.HttpAuthorizer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test fixture: the backend stand-in on the ports the app's settings name (users u1 Ann, u2 Bob,
 * u3 Cy; u1 is friends with u2 and u3), MainActivity started as the launcher starts it, the app's
 * native modules, and the events the app sent to JS.
 */
public final class AppRun {
    private AppRun() {
    }

    public static BackendServer startBackend() {
        Resources settings = RuntimeEnvironment.getApplication().getResources();
        BackendServer backend = BackendServer.start(Uri.parse(settings.getString(R.string.backend_url)).getPort(),
                settings.getInteger(R.integer.pusher_port));
        backend.addUser("u1", "Ann", "http://localhost:8910/a.png");
        backend.addUser("u2", "Bob", "http://localhost:8910/b.png");
        backend.addUser("u3", "Cy", "http://localhost:8910/c.png");
        backend.addFriendship("u1", "u2", "c12");
        backend.addFriendship("u1", "u3", "c13");
        // The app's realtime client outlives each test's backend, as it would a server restart.
        ApolloClientProvider.getPusher().connect();
        return backend;
    }

    /** Stops the backend once the app's realtime client has left it, ready for the next one. */
    public static void stopBackend(BackendServer backend) {
        try {
            ApolloClientProvider.getPusher().disconnect();
            // A client waiting to reconnect stays DISCONNECTING, from which connect() starts at once.
            waitFor(() -> ApolloClientProvider.getPusher().getConnection().getState() == ConnectionState.DISCONNECTED
                    || ApolloClientProvider.getPusher().getConnection().getState() == ConnectionState.DISCONNECTING);
        } finally {
            backend.stop();
        }
    }

    /** A friend's own realtime client, connected to the backend as that user. */
    public static Pusher friendClient(String userId) {
        Resources settings = RuntimeEnvironment.getApplication().getResources();
        HttpAuthorizer authorizer = new HttpAuthorizer(settings.getString(R.string.backend_url) + "/pusher/auth");
        authorizer.setHeaders(Collections.singletonMap("X-User-Id", userId));
        Pusher pusher = new Pusher(settings.getString(R.string.pusher_key), new PusherOptions()
                .setHost(settings.getString(R.string.pusher_host)).setWsPort(settings.getInteger(R.integer.pusher_port))
                .setUseTLS(false).setAuthorizer(authorizer));
        pusher.connect();
        return pusher;
    }

    public static MainActivity startMainActivity(Intent intent) {
        DeviceEventManagerModule.EVENTS.clear();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    public static <T extends NativeModule> T module(Class<T> moduleClass) {
        return ((MainApplication) RuntimeEnvironment.getApplication()).getReactNativeHost().getReactInstanceManager().getNativeModule(moduleClass);
    }

    /** Runs what is due on the main thread. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits up to five seconds for work on other threads (network, engine callbacks). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }

    /** The payloads of the events of that name that the app sent to JS, oldest first. */
    public static List<Object> events(String name) {
        List<Object> payloads = new ArrayList<>();
        synchronized (DeviceEventManagerModule.EVENTS) {
            for (DeviceEventManagerModule.Event event : DeviceEventManagerModule.EVENTS) {
                if (event.name.equals(name)) {
                    payloads.add(event.data);
                }
            }
        }
        return payloads;
    }
}
