package com.calrovo.channel;

/**
 * Drops the realtime channel subscriptions that remain when the overlay service stops: the callee
 * channels of outgoing calls. Presence and party channels are handled by OverlayController.
 */
public class ChannelRegistry {

    public static void clear() {
        OutgoingCallManager.clearOutgoingCalls();
    }
}
