package com.calrovo.model;

/**
 * channelName matches the name OutgoingCallManager builds for the same userId.
 */
public class IncomingCall {

    public String userId;
    public String callId;
    public String channelName;

    public IncomingCall(String callId, String userId) {
        this.callId = callId;
        this.userId = userId;
        this.channelName = "presence-user_incoming_call@" + userId;
    }
}
