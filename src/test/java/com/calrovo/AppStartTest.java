package com.calrovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = SignedInApplication.class)
public class AppStartTest {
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
}
