/*
 * Checks RallyOverlayModule's settings, app-launch and analytics methods against packages faked in
 * Robolectric's package manager. install() registers a labelled package with an icon, a launcher
 * activity and an optional installer; each test then starts MainActivity, takes the module from it
 * and reads results from a PromiseImpl or the shared answer helper. install is static and
 * package-visible, and OverlayJobsTest reuses it for games it needs to launch.
 */
package com.calrovo;

import static com.calrovo.PermissionFlowsTest.answer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.Settings;

import com.calrovo.utils.SettingsStore;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowUsageStatsManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = SignedInApplication.class)
public class OverlaySettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void gamesAndAppsAreListedWithTheirSettings() {
        // Five packages vary category and installer; only three of them end up in the game
        // settings list.
        install("com.example.shooter", ApplicationInfo.CATEGORY_GAME, null);
        install("com.roblox.client", ApplicationInfo.CATEGORY_UNDEFINED, "com.android.vending");
        install("com.example.notes", ApplicationInfo.CATEGORY_PRODUCTIVITY, "com.android.vending");
        install("com.example.sideloaded", ApplicationInfo.CATEGORY_UNDEFINED, null);
        install("com.epicgames.fortnite", ApplicationInfo.CATEGORY_UNDEFINED, null);
        // Usage stats covering all time give com.example.shooter a last-used time of 1234,
        // returned as the string "1234"; com.roblox.client has none, so its field is null.
        shadowOf(app.getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_YEARLY,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName("com.example.shooter")
                        .setFirstTimeStamp(0).setLastTimeStamp(Long.MAX_VALUE).setLastTimeUsed(1234).build());
        AppRun.startMainActivity(new Intent());
        RallyOverlayModule overlay = AppRun.module(RallyOverlayModule.class);
        // Disabling com.example.shooter makes its entry report enabled false.
        overlay.updateOverlayGameSetting("com.example.shooter", false);

        PromiseImpl settings = new PromiseImpl();
        overlay.getOverlayGameSettings(settings);
        AppRun.waitFor(settings::isResolved);
        Map<String, ReadableMap> games = byPackage((ReadableArray) settings.getValue());
        assertEquals(3, games.size());
        ReadableMap shooter = games.get("com.example.shooter");
        assertEquals("com.example.shooter label", shooter.getString("name"));
        assertFalse(shooter.getString("icon").isEmpty());
        assertEquals("1234", shooter.getString("lastUsedTime"));
        assertFalse(shooter.getBoolean("enabled"));
        assertFalse(shooter.getBoolean("isSupported"));
        assertTrue(games.get("com.roblox.client").getBoolean("enabled"));
        assertTrue(games.get("com.roblox.client").getBoolean("isSupported"));
        assertNull(games.get("com.roblox.client").getString("lastUsedTime"));

        // The installed-apps result is compared as a set, so its order does not matter.
        assertEquals(java.util.Set.of("com.roblox.client", "com.example.notes", "com.epicgames.fortnite"),
                new java.util.HashSet<>(((ReadableArray) answer(overlay::getInstalledApps)).toArrayList()));
        ReadableArray catalog = (ReadableArray) answer(overlay::getDefaultSupportedGames);
        // The default catalog has 8 entries, Fortnite first.
        assertEquals(8, catalog.size());
        assertEquals("Fortnite", catalog.getMap(0).getString("name"));
    }

    @Test
    public void settingsPersistAndLaunchesStartWhatTheyName() {
        install("com.roblox.client", ApplicationInfo.CATEGORY_GAME, "com.android.vending");
        MainActivity activity = AppRun.startMainActivity(new Intent());
        RallyOverlayModule overlay = AppRun.module(RallyOverlayModule.class);
        // The overlay flag written here is read back as false through getOverlayEnabled.
        overlay.setOverlayEnabled(false);
        assertEquals(false, answer(overlay::getOverlayEnabled));
        overlay.enableTutorial();
        assertTrue(SettingsStore.isTutorialEnabled());
        overlay.resetTutorial();
        assertFalse(SettingsStore.isTutorialEnabled());

        // A package that is not installed starts no activity.
        overlay.launchApp("com.example.missing");
        assertNull(shadowOf(app).peekNextStartedActivity());
        overlay.launchApp("com.roblox.client");
        assertEquals("com.roblox.client.Main", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        overlay.openSystemSettings();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        // Restart starts MainActivity with FLAG_ACTIVITY_CLEAR_TASK set.
        overlay.restartApp();
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        overlay.minimizeApp();
        assertTrue(shadowOf(activity).isTaskMovedToBack());

        // A launch action can be read once: the second read returns null.
        RallyOverlayModule.setLaunchAction("open-chat", new JavaOnlyMap());
        assertEquals("open-chat", ((ReadableMap) answer(overlay::getLaunchAction)).getString("action"));
        assertNull(answer(overlay::getLaunchAction));
    }

    @Test
    public void analyticsCallsCarryTheMapsEntries() {
        AppRun.startMainActivity(new Intent());
        RallyOverlayModule overlay = AppRun.module(RallyOverlayModule.class);
        overlay.setUserId("u7");
        assertEquals("u7", RallyOverlayModule.userId);
        overlay.setAmplitudeUser("u8", map("plan", "pro"));
        overlay.setAmplitudeUserProperties(map("level", 3));
        overlay.logAmplitudeEvent("Opened", map("screen", "home"));

        // The last Analytics log line holds the event name, its properties as JSON, the user id
        // and the user properties from both calls; the order of "plan" and "level" is not checked.
        String logged = ShadowLog.getLogsForTag("Analytics").get(ShadowLog.getLogsForTag("Analytics").size() - 1).msg;
        assertTrue(logged, logged.startsWith("event: Opened {\"screen\":\"home\"} user: u8 {"));
        assertTrue(logged, logged.contains("\"plan\":\"pro\"") && logged.contains("\"level\":3"));
    }

    /** Installs a launchable package with that category and installer (none when null). */
    static void install(String packageName, int category, String installer) {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = packageName + " label";
        info.applicationInfo.category = category;
        // A nonzero icon id plus a 2x2 bitmap set as the application icon; the settings test
        // expects a non-empty icon string.
        info.applicationInfo.icon = 1;
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.installPackage(info);
        packages.setApplicationIcon(packageName, new BitmapDrawable(app.getResources(), Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888)));
        // A MAIN/LAUNCHER filter on packageName + ".Main" is the activity the tests expect
        // launches of the package to start.
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        packages.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, launcher);
        // A null installer leaves the installer unset, which is how the tests model a sideloaded
        // app.
        if (installer != null) {
            app.getPackageManager().setInstallerPackageName(packageName, installer);
        }
    }

    private static Map<String, ReadableMap> byPackage(ReadableArray rows) {
        // Rows are keyed by packageName; a later row with the same package replaces an earlier
        // one.
        Map<String, ReadableMap> result = new HashMap<>();
        for (int i = 0; i < rows.size(); i++) {
            result.put(rows.getMap(i).getString("packageName"), rows.getMap(i));
        }
        return result;
    }

    private static JavaOnlyMap map(String key, Object value) {
        JavaOnlyMap map = new JavaOnlyMap();
        // Only String and Integer values are handled; any other type fails the Integer cast with
        // ClassCastException.
        if (value instanceof String) {
            map.putString(key, (String) value);
        } else {
            map.putInt(key, (Integer) value);
        }
        return map;
    }
}
