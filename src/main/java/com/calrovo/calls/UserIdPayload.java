package com.calrovo.calls;

import com.google.gson.annotations.SerializedName;

class UserIdPayload {
  @SerializedName("id")
  public String id;
}
