/*
 * Gson shape of game-status-updated events; gameStatus may be null.
 */
package com.calrovo.calls;

import com.google.gson.annotations.SerializedName;

class GameStatusPayload {
  @SerializedName("userId")
  public String userId;

  @SerializedName("gameStatus")
  public String gameStatus;
}
