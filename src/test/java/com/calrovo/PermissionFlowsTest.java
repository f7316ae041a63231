/*
 * Robolectric tests drive RallyOverlayModule's permission flows for overlay, usage access and
 * battery exemption: the checks, the settings and instruction screens each open, and the polling
 * timers that notice a grant and move on. Each test sets app-op, permission or power state through
 * shadows and calls module methods through answer. It then pops started activities one at a time
 * with next, so the order of next calls must match the order the code under test starts them.
 * tearDown cancels the module's static permission timers after every test.
 */
package com.calrovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.PowerManager;
import android.os.Process;
import android.provider.Settings;
import android.view.View;

import com.calrovo.services.OverlayLauncherService;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.PromiseImpl;

import gg.rallychat.rally.gamer.voice.chat.R;

import java.util.function.Consumer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = SignedInApplication.class)
public class PermissionFlowsTest {
    /**
     * The application under Robolectric, configured as SignedInApplication; the shadows of its
     * system services hold the app-op, permission, notification and power state each test sets and
     * reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // The timers are reached through static methods rather than a module instance, so all
        // three are cancelled here whichever one the test started.
        RallyOverlayModule.cancelOverlayPermissionTimer();
        RallyOverlayModule.cancelUsagePermissionTimer();
        RallyOverlayModule.cancelBatteryOptimizationPermissionTimer();
    }

    @Test
    public void overlayGrantIsPolledThenUsageAccessIsAsked() throws Exception {
        // MODE_IGNORED denies both ops outright, unlike MODE_DEFAULT, which the unset-app-ops test
        // shows falls back to the permission grant.
        setMode(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, AppOpsManager.MODE_IGNORED);
        setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, AppOpsManager.MODE_IGNORED);
        RallyOverlayModule overlay = start();
        assertEquals(false, answer(overlay::checkOverlayPermission));
        // Posted now so that, once the overlay grant is polled, the test can check the grant
        // removed it.
        RallyOverlayModule.showOverlayPermissionNotification();

        // With true the instruction screen shows its do-not-ask-again button; the usage-access
        // test passes false and sees it hidden. The instruction intent is queued before the
        // settings intent.
        overlay.openOverlaySettings(true);
        Intent instruction = next();
        Intent settings = next();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        // The instruction activity is built from the captured intent so the test can reach and
        // click its button.
        View doNotAskAgain = Robolectric.buildActivity(UsageAccessInstructionActivity.class, instruction).setup().get()
                .findViewById(R.id.doNotAskAgainButton);
        assertEquals(View.VISIBLE, doNotAskAgain.getVisibility());
        // The click starts MainActivity and records the flag that getDoNotAskForOverlayPermission
        // then resolves as true.
        doNotAskAgain.performClick();
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
        assertEquals(true, answer(overlay::getDoNotAskForOverlayPermission));

        // Granting overlay lets the polling timer see it: it nulls its static field, removes the
        // notification and goes on to ask for usage access, which is still ignored.
        setMode(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, AppOpsManager.MODE_ALLOWED);
        // The timer field turning null is the only sign the test waits on that polling has ended.
        AppRun.waitFor(() -> RallyOverlayModule.overlayPermissionTimer == null);
        assertEquals(true, answer(overlay::checkOverlayPermission));
        assertNull(notifications().getNotification(RallyOverlayModule.OVERLAY_PERMISSION_NOTIFICATION_ID));
        assertEquals("com.calrovo.permission.USAGE_ACCESS_INSTRUCTION", next().getAction());
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, next().getAction());
    }

    @Test
    public void permissionNotificationOpensTheSettingsOrIsDismissed() throws Exception {
        setMode(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, AppOpsManager.MODE_IGNORED);
        start();
        RallyOverlayModule.showOverlayPermissionNotification();
        Notification shown = notifications().getNotification(RallyOverlayModule.OVERLAY_PERMISSION_NOTIFICATION_ID);
        // The permission notification is posted on this existing channel rather than one of its
        // own.
        assertEquals("fcm_fallback_notification_channel", shown.getChannelId());

        // Action index 1 opens the overlay instruction screen followed by the settings screen;
        // idling lets the pending intent be handled before the queue is read.
        shown.actions[1].actionIntent.send();
        AppRun.idle();
        assertEquals("com.calrovo.permission.OVERLAY_INSTRUCTION", next().getAction());
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, next().getAction());
        // Action index 0 dismisses the notification without starting anything.
        shown.actions[0].actionIntent.send();
        AppRun.idle();
        assertNull(notifications().getNotification(RallyOverlayModule.OVERLAY_PERMISSION_NOTIFICATION_ID));
    }

    @Test
    public void unsetAppOpsDeferToThePermissionGrant() {
        setMode(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, AppOpsManager.MODE_DEFAULT);
        setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, AppOpsManager.MODE_DEFAULT);
        RallyOverlayModule overlay = start();
        assertEquals(false, answer(overlay::checkOverlayPermission));
        assertEquals(false, answer(overlay::checkUsageAccessPermission));

        shadowOf(app).grantPermissions(Manifest.permission.SYSTEM_ALERT_WINDOW, Manifest.permission.PACKAGE_USAGE_STATS);
        assertEquals(true, answer(overlay::checkOverlayPermission));
        assertEquals(true, answer(overlay::checkUsageAccessPermission));
    }

    @Test
    public void usageAccessGrantBringsTheAppBackAndStartsTheLauncherService() {
        setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, AppOpsManager.MODE_IGNORED);
        // MainActivity is built through an ActivityController rather than AppRun so the test can
        // pause, stop and destroy it at the end.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        RallyOverlayModule overlay = AppRun.module(RallyOverlayModule.class);
        overlay.openUsageAccessSettings(false);
        UsageAccessInstructionActivity screen = Robolectric.buildActivity(UsageAccessInstructionActivity.class, next()).setup().get();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, next().getAction());
        assertEquals(View.GONE, screen.findViewById(R.id.doNotAskAgainButton).getVisibility());
        screen.findViewById(R.id.continueButton).performClick();
        assertTrue(screen.isFinishing());

        setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, AppOpsManager.MODE_ALLOWED);
        // peek leaves the intent queued, so the next call below still returns it.
        AppRun.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
        // The grant also starts OverlayLauncherService alongside bringing MainActivity back.
        assertEquals(OverlayLauncherService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        main.pause().stop().destroy();
        overlay.stopOverlayLauncherService();
        assertEquals(OverlayLauncherService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void batteryExemptionIsPolledThenTheAppComesBack() {
        RallyOverlayModule overlay = start();
        // No exemption is set on the PowerManager shadow yet, so the check resolves false.
        assertEquals(false, answer(overlay::isIgnoringBatteryOptimizations));
        overlay.openBatteryOptimizationSettings();
        BatteryOptimizationInstructionActivity screen = Robolectric.buildActivity(BatteryOptimizationInstructionActivity.class, next()).setup().get();
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, next().getAction());
        // Tapping the screen's background finishes the instruction screen, leaving the settings
        // screen.
        screen.findViewById(R.id.background).performClick();
        assertTrue(screen.isFinishing());

        // Setting the exemption on the shadow lets the polling timer bring MainActivity back.
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        AppRun.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
        assertEquals(true, answer(overlay::isIgnoringBatteryOptimizations));
    }

    /**
     * Starts MainActivity through AppRun before fetching the module, so module calls run with an
     * activity present.
     */
    private RallyOverlayModule start() {
        AppRun.startMainActivity(new Intent());
        return AppRun.module(RallyOverlayModule.class);
    }

    /**
     * The mode is keyed on this process's uid and the app's package, the pair the app-op shadow
     * stores for this app.
     */
    private void setMode(String op, int mode) {
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(op, Process.myUid(), app.getPackageName(), mode);
    }

    /**
     * Each call removes and returns the oldest started-activity intent; once the queue is empty it
     * returns null.
     */
    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    private org.robolectric.shadows.ShadowNotificationManager notifications() {
        return shadowOf(app.getSystemService(NotificationManager.class));
    }

    /**
     * Runs a module method with a fresh PromiseImpl and reads its value as soon as the call
     * returns, so it suits methods that resolve before returning; it is static and package-visible
     * so other tests can reuse it.
     */
    static Object answer(Consumer<Promise> call) {
        PromiseImpl promise = new PromiseImpl();
        call.accept(promise);
        return promise.getValue();
    }
}
