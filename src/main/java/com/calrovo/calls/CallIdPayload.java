/*
 * Gson shape for events that carry only a callId field.
 */
package com.calrovo.calls;

import com.google.gson.annotations.SerializedName;

class CallIdPayload {
  @SerializedName("callId")
  public String callId;
}
