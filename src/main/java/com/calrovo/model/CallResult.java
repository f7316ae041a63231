/*
 * Wraps a user's presence as reason, taken from updatedAt, and call, built from the presence's
 * game. A null presence leaves both fields null. A presence with no game leaves call null but
 * still sets reason.
 */
package com.calrovo.model;

import com.calrovo.DashboardQuery;
import com.calrovo.DashboardUserQuery;

public class CallResult {

    public String reason;
    public CallDetails call;

    public CallResult(DashboardQuery.Presence presence) {
        if (presence != null) {
            if (presence.game() != null) {
                this.call = new CallDetails(presence.game());
            }
            this.reason = presence.updatedAt();
        }
    }

    public CallResult(DashboardUserQuery.Presence presence) {
        if (presence != null) {
            if (presence.getGame() != null) {
                this.call = new CallDetails(presence.getGame());
            }

            this.reason = presence.getUpdatedAt();
        }
    }
}
