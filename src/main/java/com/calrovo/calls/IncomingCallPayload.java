/*
 * Gson shape of call-timeout events, which may name the call as id or callId and the caller as
 * callerId or callerUserId.
 */
package com.calrovo.calls;

import com.google.gson.annotations.SerializedName;

class IncomingCallPayload {
  @SerializedName("id")
  public String id;

  @SerializedName("callId")
  public String callId;

  @SerializedName("callerId")
  public String callerId;

  @SerializedName("callerUserId")
  public String callerUserId;
}
