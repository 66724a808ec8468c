/*
 * Immutable pairing of a channel id with its fetched messages, kept as given.
 */
package com.pelnenix.bearing.client.eventguide.messaging.model;

import com.pelnenix.stubs.PubNub;

import java.util.List;

/**
 * A channel and its messages, oldest first.
 */
public class MessageHistory {

    private final String channel;
    /**
     * The inbox adapter skips histories whose list is empty.
     */
    public final List<PubNub.Item> messages;

    public MessageHistory(String channel, List<PubNub.Item> messages) {
        this.channel = channel;
        this.messages = messages;
    }

    public String getChannel() {
        return channel;
    }
}
