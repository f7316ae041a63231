/*
 * Pairs a friend's user info with their channel status. It also supplies a comparator for sorting
 * friends by the presence updatedAt string held in callResult.reason.
 */
package com.calrovo.model;

import com.calrovo.DashboardQuery;

import java.util.Comparator;

public class SortableEntry {

    public StatusInfo status;
    public UserInfo2 user;

    public SortableEntry(DashboardQuery.Friend friend) {
        this.user = new UserInfo2(friend.user());
        this.status = new StatusInfo(friend.channel());
    }

    public static Comparator<SortableEntry> comparatorByTimestamp() {

        return new Comparator<SortableEntry>() {

            // Entries with a timestamp come first, newest first; equal timestamps are ordered by name.
            @Override
            public int compare(SortableEntry a, SortableEntry b) {

                if (b.user.callResult.reason != null && a.user.callResult.reason == null) {
                    return 1;
                }

                // Handles both-null and equal strings. Names then decide, ignoring case, so "amy"
                // sorts before "Bob".
                if (a.user.callResult.reason == null ? b.user.callResult.reason == null : a.user.callResult.reason.equals(b.user.callResult.reason)) {
                    return a.user.userName.compareToIgnoreCase(b.user.userName);
                }

                if (a.user.callResult.reason == null || b.user.callResult.reason == null) {
                    return -1;
                }

                // Here both reasons are non-null and differ, and both must parse as long. For
                // example, a=100 and b=200 returns 1, putting b first. callResult must be non-null
                // on both users.
                return (Long.parseLong(b.user.callResult.reason) > Long.parseLong(a.user.callResult.reason)) ? 1 : -1;
            }

        };
    }

}
