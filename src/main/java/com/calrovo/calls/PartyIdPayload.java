/*
 * Gson-mapped payload that carries a single JSON field, "id".
 */
package com.calrovo.calls;

import com.google.gson.annotations.SerializedName;

class PartyIdPayload {
  @SerializedName("id")
  public String id;
}
