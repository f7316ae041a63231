/*
 * Starts MainActivity under a signed-in test application and checks what start-up wires in: the
 * native modules, the notification channels, a connectivity receiver, the analytics user id and
 * the launch URL. It also checks how package broadcasts and volume keys become events for JS, and
 * how resuming ends the overlay-permission poll.
 */
package com.calrovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Process;
import android.view.KeyEvent;

import com.facebook.react.bridge.PromiseImpl;
import com.google.android.play.core.appupdate.AppUpdateManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(application = SignedInApplication.class)
public class AppStartTest {
    @After
    public void tearDown() {
        // The permission timer is static, so a poll begun in one test is cancelled here rather
        // than running on into the next.
        RallyOverlayModule.cancelOverlayPermissionTimer();
    }

    @Test
    public void mainActivityStartsWithTheNativeModules() {
        AppRun.startMainActivity(new Intent());

        assertTrue(MainActivity.isActive);
        assertNotNull(AppRun.module(RallyOverlayModule.class));
        assertNotNull(AppRun.module(RallyVoiceModule.class));
        assertNotNull(AppRun.module(NotificationsModule.class));
        assertNotNull(AppRun.module(AppUpdateModule.class));
        assertEquals("u1", RallyOverlayModule.userId);
    }

    @Test
    public void startSetsUpChannelsReceiversAnalyticsAndTheLaunchUrl() {
        Application app = RuntimeEnvironment.getApplication();
        // The notificationUrl extra of the start intent is what getLaunchNotificationUrl hands
        // back below.
        MainActivity activity = AppRun.startMainActivity(new Intent().putExtra("notificationUrl", "rally://chat/c12"));

        assertEquals(8, app.getSystemService(NotificationManager.class).getNotificationChannels().size());
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)));
        assertTrue(ShadowLog.getLogsForTag("Analytics").stream().anyMatch(log -> log.msg.equals("user id: u1")));
        // PromiseImpl keeps the resolved value, so the result of the static call can be read right
        // after it returns.
        PromiseImpl url = new PromiseImpl();
        NotificationsModule.getLaunchNotificationUrl(url);
        assertEquals("rally://chat/c12", url.getValue());

        // An added and a removed broadcast for the same package together must yield a single
        // app-installed event, and a key down plus a key up must yield a single volume-changed
        // event.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.roblox.client")));
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.roblox.client")));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
        // Runs the posted main-thread work so the events are recorded before they are counted.
        AppRun.idle();
        assertEquals(1, AppRun.events("app-installed").size());
        assertEquals(1, AppRun.events("volume-changed").size());
    }

    @Test
    public void resumeStopsThePermissionPollAndFindsNoUpdate() {
        Application app = RuntimeEnvironment.getApplication();
        // Denying the overlay op makes openOverlaySettings start its permission poll, which the
        // next assertion sees.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        AppRun.module(RallyOverlayModule.class).openOverlaySettings(false);
        assertNotNull(RallyOverlayModule.overlayPermissionTimer);

        // A pause and resume must clear the timer, and -1 as startedUpdateType shows that the
        // update check began no update.
        main.pause().resume();
        assertNull(RallyOverlayModule.overlayPermissionTimer);
        assertEquals(-1, AppUpdateManager.startedUpdateType);
    }
}
