package com.calrovo.services;

import com.google.gson.annotations.SerializedName;

/**
 * The Java class that is deserialized from the user's game update payload
 */
class UserGameUpdate
{
    /**
     * Gson maps JSON keys through these annotations, so Java fields can be renamed without
     * changing the payload format.
     */
    @SerializedName("user")
    UserInfo user;

    @SerializedName("game")
    GameInfo game;

    /**
     * Kept as the raw string and not parsed here.
     */
    @SerializedName("updatedAt")
    String updatedAt;

    class UserInfo
    {
        @SerializedName("id")
        String id;

        @SerializedName("name")
        String name;
    }

    class GameInfo
    {
        @SerializedName("id")
        String id;

        @SerializedName("name")
        String name;
    }
}
