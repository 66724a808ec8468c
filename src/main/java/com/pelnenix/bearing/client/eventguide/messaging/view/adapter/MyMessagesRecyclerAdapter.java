/*
 * Turns fetched channel histories into inbox rows and binds them to a RecyclerView. getMessageList
 * builds one MessageHolder per non-empty history, from its newest message plus the channel's name
 * and users. setData swaps in a list and redraws everything. Tapping a row passes the channel's
 * users and id to the view model.
 */
package com.pelnenix.bearing.client.eventguide.messaging.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.messaging.api.MessagingChannel;
import com.pelnenix.bearing.client.eventguide.messaging.model.MessageHistory;
import com.pelnenix.bearing.client.eventguide.messaging.viewmodel.MyMessagesViewModel;
import com.pelnenix.stubs.PubNub;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One inbox row per conversation: the channel's name and its last message. A tap opens the
 * conversation.
 */
public class MyMessagesRecyclerAdapter extends RecyclerView.Adapter<MyMessagesRecyclerAdapter.RowHolder> {

    /**
     * Immutable data for one inbox row. timetoken orders the rows in MyMessagesDataModel.
     */
    public static class MessageHolder {
        public final String channel;
        public final List<String> users;
        public final String name;
        public final String lastMessage;
        public final long timetoken;

        MessageHolder(String channel, List<String> users, String name, String lastMessage, long timetoken) {
            this.channel = channel;
            this.users = users;
            this.name = name;
            this.lastMessage = lastMessage;
            this.timetoken = timetoken;
        }
    }

    /**
     * Caches the row's two text views, so binding skips the view lookups.
     */
    static class RowHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView message;

        RowHolder(View view) {
            super(view);
            name = view.findViewById(R.id.my_messages_row_name);
            message = view.findViewById(R.id.my_messages_row_message);
        }
    }

    private final MyMessagesViewModel viewModel;
    private List<MessageHolder> data = new ArrayList<>();

    public MyMessagesRecyclerAdapter(MyMessagesViewModel viewModel) {
        this.viewModel = viewModel;
    }

    public void setData(List<MessageHolder> data) {
        // The list is kept by reference, not copied, so changing it later without calling setData
        // leaves the view stale.
        this.data = data;
        notifyDataSetChanged();
    }

    /**
     * The last message of each channel that has one.
     */
    public static List<MessageHolder> getMessageList(MessageHistory[] histories, Map<String, MessagingChannel> channels) {
        List<MessageHolder> messages = new ArrayList<>();
        for (MessageHistory history : histories) {
            if (history.messages.isEmpty()) {
                continue;
            }
            // channels must hold an entry for the channel id of every history that has messages.
            // There is no fallback for a missing one.
            MessagingChannel channel = channels.get(history.getChannel());
            // Messages are oldest first, so the last element is the newest.
            PubNub.Item last = history.messages.get(history.messages.size() - 1);
            messages.add(new MessageHolder(history.getChannel(), channel.userOids, channel.name, getText(last.message), last.timetoken));
        }
        return messages;
    }

    private static String getText(String messageJson) {
        try {
            // Stored messages are JSON with a text field. {"text":"Hi"} shows Hi, and JSON without
            // a text field shows an empty string.
            return new JSONObject(messageJson).optString("text");
        } catch (JSONException e) {
            // Content that is not JSON is shown as it is.
            return messageJson;
        }
    }

    @NonNull
    @Override
    public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself.
        return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.my_messages_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RowHolder holder, int position) {
        MessageHolder message = data.get(position);
        holder.name.setText(message.name);
        holder.message.setText(message.lastMessage);
        // The listener captures this position's row and is replaced each time the holder is
        // rebound.
        holder.itemView.setOnClickListener(view -> viewModel.openSendMessageFragment(message.users, message.channel));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
