/*
 * Holds a user id and a merged set of user properties in static fields and writes every event to
 * logcat with both attached. Each typed log helper passes alternating key/value arguments to
 * logEvent, which builds a JSONObject from them and hands it to logAmplitudeEvent for printing.
 * The three methods that touch the shared fields are synchronized on the class, so a property
 * merge and an event log never interleave.
 */
package com.calrovo.utils;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * A plain stand-in for the analytics service: it keeps the user id and the user properties and
 * logs each event with them.
 */
public class Analytics {
    private static String userId;
    /**
     * Starts empty and only gains or overwrites keys, since setUserProperties never removes any.
     */
    private static JSONObject userProperties = new JSONObject();

    public static void init() {
        Log.i("Analytics", "init");
    }

    public static synchronized void setUserId(String id) {
        userId = id;
        Log.i("Analytics", "user id: " + id);
    }

    /**
     * Properties are merged into the ones already kept.
     */
    public static synchronized void setUserProperties(JSONObject properties) {
        if (properties == null) {
            return;
        }
        Iterator<String> keys = properties.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                // A key present in both takes the new value. For example, merging {"level":3} into
                // {"level":1,"team":"a"} gives {"level":3,"team":"a"}.
                userProperties.put(key, properties.opt(key));
            } catch (JSONException ignore) {}
        }
        Log.i("Analytics", "user properties: " + userProperties);
    }

    public static synchronized void logAmplitudeEvent(String eventName, JSONObject properties) {
        Log.i("Analytics", "event: " + eventName + " " + (properties != null ? properties : "{}")
                + " user: " + userId + " " + userProperties);
    }

    private static void logEvent(String eventName, Object... keysAndValues) {
        JSONObject properties = new JSONObject();
        // Reads pairs only while a value follows its key, so an odd trailing key is dropped:
        // ("a",1,"b") gives {"a":1}. Each key must be a String or the cast throws
        // ClassCastException. A null value leaves its key out, because JSONObject.put with null
        // removes the key.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            try {
                properties.put((String) keysAndValues[i], keysAndValues[i + 1]);
            } catch (JSONException ignore) {}
        }
        logAmplitudeEvent(eventName, properties);
    }

    public static void logCallEntered(String partyId, String source) {
        logEvent("Call Entered", "partyId", partyId, "source", source);
    }

    public static void logCallLeft(String channelName, long minutes, String source) {
        logEvent("Call Left", "channel", channelName, "minutes", minutes, "source", source);
    }

    public static void logCallMinutesSpent(String partyId, int memberCount, String gameId, String source) {
        logEvent("Call Minutes Spent", "partyId", partyId, "members", memberCount, "game", gameId, "source", source);
    }

    public static void logGameLaunched(String packageName) {
        logEvent("Game Launched", "package", packageName);
    }

    public static void logGameStatusUpdated(String packageName, String source) {
        logEvent("Game Status Updated", "package", packageName, "source", source);
    }

    public static void logHomeViewed() {
        logEvent("Home Viewed");
    }

    public static void logRalliedUser(String status) {
        logEvent("Rallied User", "status", status);
    }

    public static void logOverlayPermissionViewed() {
        logEvent("Overlay Permission Viewed");
    }

    public static void logUsageAccessPermissionViewed() {
        logEvent("Usage Access Permission Viewed");
    }

    public static void logOverlayDontAskAgainTapped(String permission) {
        logEvent("Overlay Dont Ask Again Tapped", "permission", permission);
    }
}
