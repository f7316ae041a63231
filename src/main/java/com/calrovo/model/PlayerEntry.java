/*
 * Wraps a party member's user, from any of five query and mutation results, as a UserInfo2. It
 * also supplies a comparator that puts the member whose id equals RallyOverlayModule.userId first.
 */
package com.calrovo.model;

import com.calrovo.CreatePartyMutation;
import com.calrovo.DashboardQuery;
import com.calrovo.JoinPartyMutation;
import com.calrovo.LeavePartyMutation;
import com.calrovo.PartyQuery;
import com.calrovo.RallyOverlayModule;

import java.util.Comparator;

public class PlayerEntry {

    public UserInfo2 player;

    public PlayerEntry(DashboardQuery.Member member) {
        this.player = new UserInfo2(member.user());
    }

    public PlayerEntry(PartyQuery.Member member) {
        this.player = new UserInfo2(member.getUser());
    }

    public PlayerEntry(JoinPartyMutation.Member member) {
        this.player = new UserInfo2(member.user());
    }

    public PlayerEntry(LeavePartyMutation.Member member) {
        this.player = new UserInfo2(member.user());
    }

    public PlayerEntry(CreatePartyMutation.Member member) {
        this.player = new UserInfo2(member.user());
    }

    public static Comparator<PlayerEntry> currentUserFirst() {
        return new Comparator<PlayerEntry>() {
            @Override
            public int compare(PlayerEntry A, PlayerEntry B) {
                // B is tested before A, so with userId "u1", compare(u2, u1) returns 1 and
                // compare(u1, u2) returns -1, and non-matching pairs return 0. player.userId must
                // be non-null because equals is called on it.
                if (B.player.userId.equals(RallyOverlayModule.userId)) {
                    return 1;
                }

                if (A.player.userId.equals(RallyOverlayModule.userId)) {
                    return -1;
                }

                return 0;
            }
        };
    }
}
