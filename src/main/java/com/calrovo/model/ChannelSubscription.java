/*
 * Pairs a presence channel with a lookup key; the managers store a bare user id in channelName,
 * not the full channel name.
 */
package com.calrovo.model;

public class ChannelSubscription {

    public String channelName;
    public com.pusher.client.channel.PresenceChannel channel;

    public ChannelSubscription(String channelName, com.pusher.client.channel.PresenceChannel channel) {
        this.channelName = channelName;
        this.channel = channel;
    }

}
