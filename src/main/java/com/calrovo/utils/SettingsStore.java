/*
 * Wraps one private SharedPreferences file behind typed getters and setters, each reading or
 * writing a single key. Per-game, per-user and per-account values share the file by prefixing a
 * tag to the package name, uid or account, as in "userVolume:" + uid. Every write goes through
 * apply: it returns before the disk write finishes, while later reads in the process already see
 * the new value.
 */
package com.calrovo.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.calrovo.MainApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's persistent settings, kept in SharedPreferences. A game's overlay is enabled until it is
 * turned off, a user's volume is 100 until set, and an unknown account's uid is -1.
 */
public class SettingsStore {
    /**
     * Renaming this file points every getter at a new, empty file, so all settings fall back to
     * their defaults.
     */
    private static final String PREFS_NAME = "overlay_settings";

    private static SharedPreferences prefs() {
        return MainApplication.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static boolean getBoolean(String key, boolean defaultValue) {
        return prefs().getBoolean(key, defaultValue);
    }

    private static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static boolean isOverlayEnabled() {
        return getBoolean("overlayEnabled", true);
    }

    public static void setOverlayEnabled(boolean enabled) {
        putBoolean("overlayEnabled", enabled);
    }

    public static boolean isGameOverlayEnabled(String packageName) {
        // Package com.example.game is stored under "gameOverlayEnabled:com.example.game". A
        // missing key reads true, so a game starts enabled until it is switched off.
        return getBoolean("gameOverlayEnabled:" + packageName, true);
    }

    public static void setGameOverlayEnabled(String packageName, boolean enabled) {
        putBoolean("gameOverlayEnabled:" + packageName, enabled);
    }

    public static boolean isTutorialEnabled() {
        return getBoolean("tutorialEnabled", false);
    }

    public static void setTutorialEnabled(boolean enabled) {
        putBoolean("tutorialEnabled", enabled);
    }

    public static boolean isExpandOverlayTutorialComplete() {
        return getBoolean("expandOverlayTutorialComplete", false);
    }

    public static void setExpandOverlayTutorialComplete(boolean complete) {
        putBoolean("expandOverlayTutorialComplete", complete);
    }

    public static boolean isOverlayPermissionDoNotAskAgain() {
        return getBoolean("overlayPermissionDoNotAskAgain", false);
    }

    public static void setOverlayPermissionDoNotAskAgain(boolean doNotAskAgain) {
        putBoolean("overlayPermissionDoNotAskAgain", doNotAskAgain);
    }

    public static boolean isSpeakerEnabled() {
        return getBoolean("speakerEnabled", false);
    }

    public static void setSpeakerEnabled(boolean enabled) {
        putBoolean("speakerEnabled", enabled);
    }

    public static boolean hasEnteredCall() {
        return getBoolean("hasEnteredCall", false);
    }

    /**
     * Only ever writes true, and no method here resets the flag.
     */
    public static void markHasEnteredCall() {
        putBoolean("hasEnteredCall", true);
    }

    public static boolean isMicPermissionRequested() {
        return getBoolean("micPermissionRequested", false);
    }

    public static void markMicPermissionRequested() {
        putBoolean("micPermissionRequested", true);
    }

    /**
     * Keyed by the uid as a decimal string.
     */
    public static int getUserVolume(String uid) {
        // A uid of 42 reads the key "userVolume:42", which returns 100 until setUserVolume stores
        // a value. Neither method checks the range.
        return prefs().getInt("userVolume:" + uid, 100);
    }

    public static void setUserVolume(String uid, int volume) {
        prefs().edit().putInt("userVolume:" + uid, volume).apply();
    }

    /**
     * The voice uid last seen for a user account, or -1 when none is stored.
     */
    public static int getUid(String userAccount) {
        // -1 means nothing is stored, so a stored uid of -1 reads the same as no uid.
        return prefs().getInt("uid:" + userAccount, -1);
    }

    public static void setUid(String userAccount, int uid) {
        prefs().edit().putInt("uid:" + userAccount, uid).apply();
    }

    public static void saveOverlayPosition(String packageName, int x, int y) {
        // Stored as a JSON string such as {"x":120,"y":300}, because SharedPreferences has no pair
        // type. put with a literal key and an int cannot fail here.
        JSONObject position = new JSONObject();
        try {
            position.put("x", x);
            position.put("y", y);
        } catch (JSONException ignore) {}
        prefs().edit().putString("overlayPosition:" + packageName, position.toString()).apply();
    }

    /**
     * The position saved for the package, with int keys "x" and "y", or null when none is saved.
     */
    public static JSONObject loadOverlayPosition(String packageName) {
        String position = prefs().getString("overlayPosition:" + packageName, null);
        if (position == null) {
            return null;
        }
        // Unparseable text reads as null, the same as no saved position, so callers have only one
        // empty case to handle.
        try {
            return new JSONObject(position);
        } catch (JSONException e) {
            return null;
        }
    }
}
