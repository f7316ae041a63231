/*
 * Gson shape of party-updated events, naming the party to refetch.
 */
package com.calrovo.calls;

import com.google.gson.annotations.SerializedName;

class PartyPayload {
  @SerializedName("partyId")
  public String partyId;
}
