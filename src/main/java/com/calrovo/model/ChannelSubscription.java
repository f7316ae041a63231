package com.calrovo.model;

/**
 * channelName stores the bare user id, which lookups compare against.
 */
public class ChannelSubscription {

    public String channelName;
    public com.pusher.client.channel.d_2 channel;

    public ChannelSubscription(String channelName, com.pusher.client.channel.d_2 channel) {
        this.channelName = channelName;
        this.channel = channel;
    }

}
