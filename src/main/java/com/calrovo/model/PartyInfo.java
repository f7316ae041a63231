/*
 * Builds one party model, an id plus an optional call and a member list, from the party objects of
 * five query and mutation results. Each member is wrapped in a PlayerEntry. call stays null when
 * the party has no game. The comparator orders a list of parties, and hasMember checks the built
 * member list by user id.
 */
package com.calrovo.model;

import com.calrovo.CallInviteManager;
import com.calrovo.CreatePartyMutation;
import com.calrovo.DashboardQuery;
import com.calrovo.JoinPartyMutation;
import com.calrovo.LeavePartyMutation;
import com.calrovo.PartyQuery;

import java.util.ArrayList;
import java.util.Comparator;

public class PartyInfo {

    public String partyId;
    public CallDetails call;
    public ArrayList<PlayerEntry> members = new ArrayList();

    public PartyInfo(DashboardQuery.Party party) {
        this.partyId = party.id();
        party.channelId();
        if (party.game() != null) {
            call = new CallDetails(party.game());
        }

        // members() must return a non-null list, or the loop throws NullPointerException and the
        // object is never built.
        for(DashboardQuery.Member m: party.members()) {
            members.add(new PlayerEntry(m));
        }
    }

    public PartyInfo(PartyQuery.Party party) {
        this.partyId = party.getId();
        party.getChannelId();
        if (party.getGame() != null) {
            call = new CallDetails(party.getGame());
        }

        // The same non-null members precondition as above applies to getMembers here and to
        // members() in the constructors below.
        for(PartyQuery.Member m: party.getMembers()) {
            members.add(new PlayerEntry(m));
        }
    }

    public PartyInfo(JoinPartyMutation.Party party) {
        this.partyId = party.id();
        party.channelId();

        if (party.game() != null) {
            call = new CallDetails(party.game());
        }

        for(JoinPartyMutation.Member m: party.members()) {
            members.add(new PlayerEntry(m));
        }
    }

    public PartyInfo(LeavePartyMutation.LeaveParty party) {
        this.partyId = party.id();
        party.channelId();

        if (party.game() != null) {
            call = new CallDetails(party.game());
        }

        for(LeavePartyMutation.Member m: party.members()) {
            members.add(new PlayerEntry(m));
        }
    }

    /**
     * This source exposes its id as partyId rather than id.
     */
    public PartyInfo(CreatePartyMutation.Party party) {
        this.partyId = party.partyId();
        party.channelId();
        if (party.game() != null) {
            call = new CallDetails(party.game());
        }

        for(CreatePartyMutation.Member m: party.members()) {
            members.add(new PlayerEntry(m));
        }
    }


    /**
     * Puts the party whose partyId equals the current user id ahead of the others, and every other
     * pair compares as equal. For example, with current id "u1", comparing "u1" to "p2" returns
     * -1, and "p2" to "u1" returns 1. If the current id is null, everything compares as 0.
     */
    public static Comparator<PartyInfo> currentUserFirst() {
        return new Comparator<PartyInfo>() {
            @Override
            public int compare(PartyInfo A, PartyInfo B) {
                if(CallInviteManager.getCurrentUserId() != null && CallInviteManager.getCurrentUserId().equals(A.partyId)) {
                    return -1;
                }

                if(CallInviteManager.getCurrentUserId() != null && CallInviteManager.getCurrentUserId().equals(B.partyId)) {
                    return 1;
                }

                return 0;
            }
        };
    }


    /**
     * Any exception during the scan, such as a member whose userId is null, stops the search and
     * returns false, even if a later member would match.
     */
    public boolean hasMember(String userId) {
        try {
            for (PlayerEntry p : this.members) {
                if (p.player.userId.equals(userId)) {
                    return true;
                }
            }
        } catch (Exception e) {
        }

        return false;
    }
}
