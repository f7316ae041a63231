/*
 * Maps the game object from several query and mutation results into callId, partyId and userId
 * strings. Each constructor copies the game's id into callId, its name into partyId and, where it
 * reads one, its icon into userId.
 */
package com.calrovo.model;

import com.calrovo.CreatePartyMutation;
import com.calrovo.DashboardQuery;
import com.calrovo.DashboardUserQuery;
import com.calrovo.JoinPartyMutation;
import com.calrovo.LeavePartyMutation;
import com.calrovo.PartyQuery;

public class CallDetails {

    public String partyId;
    public String userId;
    public String callId;

    /**
     * No icon is read for this source, so userId stays null.
     */
    public CallDetails(DashboardQuery.Game1 game) {
        this.callId = game.id();
        this.partyId = game.name();
    }

    public CallDetails(PartyQuery.Game game) {
        this.callId = game.getId();
        this.partyId = game.getName();
        this.userId = game.getIcon();
    }

    public CallDetails(DashboardQuery.Game game) {
        this.callId = game.id();
        this.partyId = game.name();
        this.userId = game.icon();
    }

    /**
     * No icon is read here either, so userId stays null.
     */
    public CallDetails(DashboardUserQuery.Game game) {
        this.callId = game.getId();
        this.partyId = game.getName();
    }

    public CallDetails(JoinPartyMutation.Game game) {
        this.callId = game.id();
        this.partyId = game.name();
        this.userId = game.icon();
    }

    public CallDetails(LeavePartyMutation.Game game) {
        this.callId = game.id();
        this.partyId = game.name();
        this.userId = game.icon();
    }

    /**
     * This type's accessors are gameId and gameName, mapped the same way as id and name above.
     */
    public CallDetails(CreatePartyMutation.Game game) {
        this.callId = game.gameId();
        this.partyId = game.gameName();
        this.userId = game.icon();
    }
}
