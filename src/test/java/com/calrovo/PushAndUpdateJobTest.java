/*
 * Tests push handling in NotificationService and the in-app update flow in AppUpdateModule. Each
 * push is a string map fed straight to a newly created service, and shown notifications are looked
 * up by their tag plus the hash code of their channel name. Update cases set a fake store answer
 * on AppUpdateManager, which tearDown clears, and read the update type getUpdate resolves with
 * after the main looper idles.
 */
package com.calrovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.calrovo.services.NotificationService;
import com.calrovo.voice.VoiceEngine;
import com.facebook.react.bridge.PromiseImpl;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.firebase.messaging.RemoteMessage;

import io.agora.rtc.RtcEngine;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = SignedInApplication.class)
public class PushAndUpdateJobTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Taken once per test instance; it reads the same NotificationManager the service posts to.
     */
    private final ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));

    @After
    public void tearDown() {
        // The store answer is static on AppUpdateManager, so clearing it keeps one test's answer
        // out of the next.
        AppUpdateManager.setStoreAnswer(null);
    }

    /**
     * Arguments are read as key, value pairs; an odd count makes the last key read past the end of
     * the array and throw. Every push builds a fresh service instance.
     */
    private void push(String... keysAndValues) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        Robolectric.buildService(NotificationService.class).create().get().onMessageReceived(new RemoteMessage(data));
    }

    /**
     * getUpdate resolves through posted work, so the looper is idled before the value is read.
     */
    private static Integer update() {
        PromiseImpl promise = new PromiseImpl();
        AppUpdateModule.getUpdate(promise);
        AppRun.idle();
        return (Integer) promise.getValue();
    }

    @Test
    public void pushesAreShownAndATapGivesTheirLink() {
        // With the app marked inactive, pushes are shown; starting MainActivity later changes
        // that, and the last push is suppressed.
        MainActivity.isActive = false;
        push("type", "push_notification", "channelId", "user_online_status", "tag", "user_status_u2",
                "title", "Bob", "body", "is online", "deepLink", "rally://user/u2");
        push("type", "push_notification", "channelId", "chat", "tag", "chat_c12", "title", "Bob", "body", "hi",
                "deepLink", "rally://chat?channelId=c12");
        push("data", "no type");
        // With no channelId the push lands under id "Miscellaneous".hashCode() with tag misc.
        push("type", "push_notification", "tag", "misc", "title", "Rally", "deepLink", "rally://home");
        assertNotNull("a push without a channel is shown", notifications.getNotification("misc", "Miscellaneous".hashCode()));
        // Notification ids are the channel name's hash code, so "user_online_status".hashCode()
        // paired with tag user_status_u2 finds this one.
        Notification status = notifications.getNotification("user_status_u2", "user_online_status".hashCode());
        assertEquals("is online", status.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(notifications.getNotification("chat_c12", "chat".hashCode()));

        // Starting MainActivity with the tap's saved intent emits exactly one notification-opened
        // event and keeps its deep link for getLaunchNotificationUrl.
        AppRun.startMainActivity(shadowOf(status.contentIntent).getSavedIntent());
        assertEquals(1, AppRun.events("notification-opened").size());
        PromiseImpl url = new PromiseImpl();
        NotificationsModule.getLaunchNotificationUrl(url);
        assertEquals("rally://user/u2", url.getValue());

        NotificationsModule.clearUserStatusNotifications();
        // Only the tag chat_c12 belongs to channel c12, so that is the notification removed.
        NotificationsModule.clearDirectMessageNotifications("c12");
        assertNull(notifications.getNotification("user_status_u2", "user_online_status".hashCode()));
        assertNull(notifications.getNotification("chat_c12", "chat".hashCode()));

        push("type", "push_notification", "channelId", "user_game_status", "tag", "t", "title", "Bob");
        assertNull("nothing is shown over the app", notifications.getNotification("t", "user_game_status".hashCode()));
    }

    @Test
    public void updatesStartFromTheStoreAnswer() throws Exception {
        AppRun.startMainActivity(new Intent());
        assertEquals(Integer.valueOf(0), update());
        // Changing only the fourth argument from false to true turns the resolved value from 0 to
        // 2 and makes the module start an update of type 1.
        AppUpdateManager.setStoreAnswer(new AppUpdateInfo(2, 5, 0, false, true));
        assertEquals("an urgent update the store lets start only as flexible", Integer.valueOf(0), update());
        AppUpdateManager.setStoreAnswer(new AppUpdateInfo(2, 5, 0, true, true));
        assertEquals(Integer.valueOf(2), update());
        assertEquals(1, AppUpdateManager.startedUpdateType);

        // This answer resolves 1; once the download completes, a flexible-update-downloaded event
        // fires and getUpdate moves to 3.
        AppUpdateManager.setStoreAnswer(new AppUpdateInfo(2, 1, 0, true, true));
        assertEquals(Integer.valueOf(1), update());
        AppUpdateManager.downloadCompletes();
        AppRun.idle();
        assertEquals(1, AppRun.events("flexible-update-downloaded").size());
        assertEquals(Integer.valueOf(3), update());

        // A voice call is joined first to show that installing an update leaves the channel: after
        // 3 seconds of looper time and flushed callbacks the RTC channel is null.
        RallyVoiceModule.create("key", new PromiseImpl());
        RallyVoiceModule.joinChannelWithUserAccount("token", "p1", "u1", new PromiseImpl());
        RtcEngine.awaitCallbacks();
        AppRun.idle();
        AppUpdateModule.installUpdate();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        RtcEngine.awaitCallbacks();
        AppRun.idle();
        assertNull(RtcEngine.current().channel);
        assertEquals(Integer.valueOf(0), update());
        // Clears static call state so later tests start with no call.
        VoiceEngine.resetCallState();

        // With the last argument false, starting MainActivity alone is enough for the module to
        // start an update of type 1, with no getUpdate call.
        AppUpdateManager.setStoreAnswer(new AppUpdateInfo(3, 5, 0, true, false));
        AppRun.startMainActivity(new Intent());
        assertEquals(1, AppUpdateManager.startedUpdateType);
    }
}
