/*
 * Turns a last-seen or last-played timestamp in epoch milliseconds into a localized relative
 * phrase, or a yes/no freshness answer. Every method measures age as the current clock minus the
 * timestamp and compares it with one-hour, one-day, 30-day and 365-day bounds. The String variants
 * parse the timestamp with Long.parseLong.
 */
package com.calrovo.utils;

import android.text.format.DateUtils;

import com.calrovo.MainApplication;

import gg.rallychat.rally.gamer.voice.chat.R;

public class TimeFormatUtils {

    /**
     * 3,600,000 ms; all int factors are small, so the product fits in an int before it is widened
     * to long.
     */
    public static final long HOUR_MILLIS = 60 * 60 * 1000;

    /**
     * Null means no timestamp was recorded and maps straight to the offline text; non-numeric text
     * makes Long.parseLong throw NumberFormatException.
     */
    public static String getLastOnlineText(String millis) {
        if (millis == null) {
            return MainApplication.getAppContext().getResources().getString(R.string.offline);
        }
        // A timestamp in the future gives a negative age, which falls into the first branch.
        long msAgo = System.currentTimeMillis() - Long.parseLong(millis);

        if (msAgo < HOUR_MILLIS) {
            return MainApplication.getAppContext().getResources().getString(R.string.recentlyHere);
        } else if (msAgo < DateUtils.DAY_IN_MILLIS) {
            // Integer division truncates: an age of 5 h 40 min yields 5.
            return MainApplication.getAppContext().getResources().getString(R.string.lastOnlineHoursAgo, msAgo / HOUR_MILLIS);
        } else if (msAgo < (DateUtils.DAY_IN_MILLIS * 30)) {
            return MainApplication.getAppContext().getResources().getString(R.string.lastOnlineDaysAgo, msAgo / DateUtils.DAY_IN_MILLIS);
        } else if (msAgo < (DateUtils.DAY_IN_MILLIS * 365)) {
            // Months are counted as 30-day blocks, so 200 days gives 6 and 364 days gives 12; from
            // 365 days on the years branch applies.
            return MainApplication.getAppContext().getResources().getString(R.string.lastOnlineMonthsAgo, msAgo / (DateUtils.DAY_IN_MILLIS * 30));
        } else {
            return MainApplication.getAppContext().getResources().getString(R.string.lastOnlineYearsAgo, msAgo / (DateUtils.DAY_IN_MILLIS * 365));
        }
    }

    /**
     * Uses the same strict under-one-hour test as the first branch of getLastOnlineText, so the
     * two agree on who counts as recent.
     */
    public static boolean isRecentlyActive(String millis) {
        if (millis == null) {
            return false;
        }
        long msAgo = System.currentTimeMillis() - Long.parseLong(millis);
        return (msAgo < HOUR_MILLIS);
    }

    /**
     * millis must be non-null numeric text here, since Long.parseLong throws for null.
     */
    public static boolean isRecentlyActiveWithGrace(String millis) {
        long lastSeenMs = Long.parseLong(millis);
        long msAgo = System.currentTimeMillis() - lastSeenMs;
        // Considered active if online within one hour + one minute
        return (msAgo < HOUR_MILLIS + DateUtils.MINUTE_IN_MILLIS);
    }

    /**
     * Both values are required; if either is null, the offline text is returned instead of a game
     * phrase.
     */
    public static String getLastPlayedText(String gameName, String millis) {
        if (gameName == null || millis == null) {
            return MainApplication.getAppContext().getResources().getString(R.string.offline);
        }
        long msAgo = System.currentTimeMillis() - Long.parseLong(millis);

        if (msAgo < HOUR_MILLIS) {
            return MainApplication.getAppContext().getResources().getString(R.string.recentlyPlayed, gameName);
        } else if (msAgo < DateUtils.DAY_IN_MILLIS) {
            return MainApplication.getAppContext().getResources().getString(R.string.lastPlayedHoursAgo, gameName, msAgo / HOUR_MILLIS);
        } else if (msAgo < (DateUtils.DAY_IN_MILLIS * 30)) {
            return MainApplication.getAppContext().getResources().getString(R.string.lastPlayedDaysAgo, gameName, msAgo / DateUtils.DAY_IN_MILLIS);
        } else if (msAgo < (DateUtils.DAY_IN_MILLIS * 365)) {
            return MainApplication.getAppContext().getResources().getString(R.string.lastPlayedMonthsAgo, gameName, msAgo / (DateUtils.DAY_IN_MILLIS * 30));
        } else {
            return MainApplication.getAppContext().getResources().getString(R.string.lastPlayedYearsAgo, gameName, msAgo / (DateUtils.DAY_IN_MILLIS * 365));
        }
    }

    /**
     * Takes a raw long and is the exact complement of isRecentlyActive's test: an age of exactly
     * one hour is stale.
     */
    public static boolean isStale(long millis) {
        long msAgo = System.currentTimeMillis() - millis;
        return (msAgo >= HOUR_MILLIS);
    }
}
