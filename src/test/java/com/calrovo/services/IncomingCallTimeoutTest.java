/*
 * Checks that running an IncomingCallTimeoutTask against a ringing IncomingCallService clears the
 * ringing notification. The test expects a missed-call notification in its place, titled with the
 * caller's name, and an empty IncomingCallManager.incomingCalls list.
 */
package com.calrovo.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.calrovo.AppRun;
import com.calrovo.SignedInApplication;
import com.calrovo.calls.IncomingCallManager;

import gg.rallychat.rally.gamer.voice.chat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = SignedInApplication.class)
public class IncomingCallTimeoutTest {
    @Test
    public void thirtySecondsWithoutAnAnswerGiveAMissedCall() {
        Application app = RuntimeEnvironment.getApplication();
        // partyMembersNames supplies the name shown in the missed-call title, and userId supplies
        // the tag that notification is posted under.
        Intent start = new Intent(app, IncomingCallService.class).putExtra("callId", "call-1")
                .putExtra("partyId", "party-1").putExtra("userId", "u2").putExtra("partyMembersNames", "Bob");
        ServiceController<IncomingCallService> ringing = Robolectric.buildService(IncomingCallService.class, start).create().startCommand(0, 1);

        // The task is run directly rather than after thirty seconds. idle then runs the work it
        // posted, before the service is destroyed.
        new IncomingCallTimeoutTask(ringing.get(), start).run();
        AppRun.idle();
        ringing.destroy();

        ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
        // The ringing notification under id 120 must be gone, and the missed call must sit under
        // tag u2 with id 1202.
        assertNull(notifications.getNotification(120));
        assertEquals(app.getString(R.string.missedCallFromUser, "Bob"),
                notifications.getNotification("u2", 1202).extras.getString(Notification.EXTRA_TITLE));
        assertEquals(0, IncomingCallManager.incomingCalls.size());
        // IncomingCallManager's state is static, so the test unsubscribes before any later test
        // runs.
        IncomingCallManager.unsubscribeIncomingCalls();
    }
}
