/*
 * Immutable carrier for one channel's history, which MessagingService sends as a Message object.
 */
package com.pelnenix.bearing.client.eventguide.messaging.model;

import com.pelnenix.bearing.client.eventguide.messaging.api.MessagingChannel;

/**
 * One channel's history as MessagingService replies it. filterType is MessagingService.INDIVIDUAL
 * for person-to-person channels and MessagingService.GROUP for group channels; totalChannels counts
 * the channels of that filter.
 */
public class HistoryMessage {

    public final int filterType;
    public final MessageHistory history;
    public final MessagingChannel messageChannel;
    /**
     * Every message from one fetch has the same value for a given filter. With three group
     * channels, each group reply carries 3.
     */
    public final int totalChannels;

    public HistoryMessage(int filterType, MessageHistory history, MessagingChannel messageChannel, int totalChannels) {
        this.filterType = filterType;
        this.history = history;
        this.messageChannel = messageChannel;
        this.totalChannels = totalChannels;
    }
}
