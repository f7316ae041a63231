/*
 * Holds the call, party and user ids plus a user name for a party call. The SerializedName keys
 * match the field names, so Gson reads and writes JSON with exactly these keys.
 */
package com.calrovo.model;

import com.google.gson.annotations.SerializedName;

public class PartyCallData {

    @SerializedName("callId")
    public String callId;

    @SerializedName("partyId")
    public String partyId;

    @SerializedName("userId")
    public String userId;

    @SerializedName("userName")
    public String userName;

    public PartyCallData(String callId, String partyId, String userId, String userName) {
        this.callId = callId;
        this.partyId = partyId;
        this.userId = userId;
        this.userName = userName;
    }
}
