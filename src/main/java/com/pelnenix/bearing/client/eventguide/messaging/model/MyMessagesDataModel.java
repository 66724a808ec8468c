/*
 * Accumulates inbox rows across batches and hands out sorted snapshots.
 */
package com.pelnenix.bearing.client.eventguide.messaging.model;

import com.pelnenix.bearing.client.eventguide.messaging.view.adapter.MyMessagesRecyclerAdapter.MessageHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The inbox rows.
 */
public class MyMessagesDataModel {

    public static final String INBOX_ATTENDEES_KEY = "inbox_attendees";

    private final List<MessageHolder> data = new ArrayList<>();

    public void clearData() {
        data.clear();
    }

    public void addData(List<MessageHolder> messages) {
        // Appends without removing duplicates, so clearData must run first when replacing the
        // rows.
        data.addAll(messages);
    }

    /**
     * Newest first.
     */
    public void sort() {
        // Sorts by descending timetoken: rows at 200 and 100 come out as 200, then 100.
        data.sort((a, b) -> Long.compare(b.timetoken, a.timetoken));
    }

    public List<MessageHolder> getData() {
        return new ArrayList<>(data);
    }
}
