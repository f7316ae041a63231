/*
 * Flattens the user types of several query and mutation results into one shape of id, name and
 * avatar URL, plus an optional presence result.
 */
package com.calrovo.model;

import com.calrovo.CreatePartyMutation;
import com.calrovo.DashboardQuery;
import com.calrovo.DashboardUserQuery;
import com.calrovo.JoinPartyMutation;
import com.calrovo.LeavePartyMutation;
import com.calrovo.PartyQuery;

/**
 * Only the User1 and DashboardUserQuery constructors set callResult. All others leave it
 * null, so code that reads callResult must only use objects from those two sources.
 */
public class UserInfo2 {

    public String userId;
    public String userName;
    public String avatarUrl;

    public CallResult callResult;

    public UserInfo2(DashboardQuery.User1 user) {
        this.userId = user.id();
        this.userName = user.name();
        this.avatarUrl = user.avatar();

        // CallResult accepts a null presence and leaves its fields null, so callResult itself is
        // still non-null here.
        this.callResult = new CallResult(user.presence());
    }

    public UserInfo2(DashboardQuery.User user) {
        this.userId = user.id();
        this.userName = user.name();
        this.avatarUrl = user.avatar();
    }

    public UserInfo2(DashboardUserQuery.User user) {
        this.userId = user.getId();
        this.userName = user.getName();
        this.avatarUrl = user.getAvatar();
        // As above, callResult is always built, even when getPresence returns null.
        this.callResult = new CallResult(user.getPresence());
    }

    /**
     * Same mapping as the other constructors, through getter-style accessors.
     */
    public UserInfo2(PartyQuery.User user) {
        this.userId = user.getId();
        this.userName = user.getName();
        this.avatarUrl = user.getAvatar();
    }

    /**
     * This type's accessors are userId and userName, mapped like id and name elsewhere.
     */
    public UserInfo2(CreatePartyMutation.User user) {
        this.userId = user.userId();
        this.userName = user.userName();
        this.avatarUrl = user.avatar();
    }

    public UserInfo2(JoinPartyMutation.User user) {
        this.userId = user.id();
        this.userName = user.name();
        this.avatarUrl = user.avatar();
    }

    public UserInfo2(LeavePartyMutation.User user) {
        this.userId = user.id();
        this.userName = user.name();
        this.avatarUrl = user.avatar();
    }
}
