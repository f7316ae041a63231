package com.calrovo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * The README's start command: the backend stand-in, then the app as the launcher starts it,
 * printing what it logs (and so each event sent to JS), until stopped.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SignedInApplication.class)
public class AppHost {
    @Test
    public void run() throws InterruptedException {
        ShadowLog.getLogs().forEach(log -> System.out.println(log.tag + ": " + log.msg));
        ShadowLog.stream = System.out;
        AppRun.startBackend();
        AppRun.startMainActivity(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
        while (true) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
