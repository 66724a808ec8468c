/*
 * Owns a single PubNub client and answers Messenger requests from bound screens on the main
 * thread. START_PUBNUB creates and starts the client once. When startup completes, every
 * registered client is told PUBNUB_STARTED. Until then, REGISTER and FETCH_HISTORY answer
 * PUBNUB_NOT_READY, so a client told that must wait for PUBNUB_STARTED before fetching. clients
 * and started are only touched on the main looper.
 */
package com.pelnenix.bearing.client.eventguide.messaging.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.pelnenix.bearing.client.eventguide.messaging.api.MessagingChannel;
import com.pelnenix.bearing.client.eventguide.messaging.model.HistoryMessage;
import com.pelnenix.bearing.client.eventguide.messaging.model.MessageHistory;
import com.pelnenix.stubs.PubNub;
import com.pelnenix.util.CCLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the PubNub client for the app's screens, which bind to it and talk through Messengers.
 */
public class MessagingService extends Service {

    private static final String TAG = "MessagingService";

    /**
     * Request codes sent by clients. The reply codes start at 10, so the two sets do not overlap.
     */
    public static final int START_PUBNUB = 1;
    public static final int REGISTER = 2;
    public static final int UNREGISTER = 3;
    public static final int FETCH_HISTORY = 4;
    public static final int PUBNUB_NOT_READY = 10;
    public static final int PUBNUB_STARTED = 11;
    public static final int REGISTER_SUCCESS = 12;
    public static final int FETCH_HISTORY_SUCCESS = 13;
    public static final int FETCH_HISTORY_FAILURE = 14;

    public static final int INDIVIDUAL = 2;
    public static final int GROUP = 1;

    final List<Messenger> clients = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper(), this::handleRequest);
    private PubNub pubnub;
    private boolean started;

    @Override
    public IBinder onBind(Intent intent) {
        // Every binding gets a new Messenger over the same handler, so all clients share one
        // request queue and one state.
        return new Messenger(handler).getBinder();
    }

    private boolean handleRequest(Message msg) {
        switch (msg.what) {
            case START_PUBNUB:
                if (pubnub == null) {
                    // Later START_PUBNUB requests are ignored, even while the first start is still
                    // pending.
                    pubnub = new PubNub();
                    // The completion is posted back to the handler, so started and clients change
                    // only on the main thread.
                    pubnub.start(() -> handler.post(this::onPubnubStarted));
                }
                break;
            case REGISTER:
                // Messenger equality compares the underlying binder, so a client that registers
                // twice is listed once.
                if (!clients.contains(msg.replyTo)) {
                    clients.add(msg.replyTo);
                }
                reply(msg.replyTo, started ? REGISTER_SUCCESS : PUBNUB_NOT_READY, null, null);
                break;
            case UNREGISTER:
                clients.remove(msg.replyTo);
                break;
            case FETCH_HISTORY:
                if (started) {
                    fetchHistory(msg.replyTo);
                } else {
                    reply(msg.replyTo, PUBNUB_NOT_READY, null, null);
                }
                break;
        }
        return true;
    }

    private void onPubnubStarted() {
        started = true;
        for (Messenger client : clients) {
            reply(client, PUBNUB_STARTED, null, null);
        }
    }

    /**
     * Replies with the last message of every channel, or with one failure naming the
     * person-to-person channels.
     */
    private void fetchHistory(Messenger client) {
        // Loaded outside the try, so the failure reply can still list the person-to-person channel
        // ids.
        List<MessagingChannel> individualChannels = MessagingChannel.getIndividualChannels();
        List<HistoryMessage> histories = new ArrayList<>();
        try {
            addHistories(histories, INDIVIDUAL, individualChannels);
            addHistories(histories, GROUP, MessagingChannel.getGroupChannels());
        } catch (IOException e) {
            Bundle data = new Bundle();
            String[] channelIds = new String[individualChannels.size()];
            for (int i = 0; i < channelIds.length; i++) {
                channelIds[i] = individualChannels.get(i).channelId;
            }
            data.putStringArray("individualChannels", channelIds);
            reply(client, FETCH_HISTORY_FAILURE, null, data);
            return;
        }

        // With no person-to-person channels, a success with no object goes out first, before any
        // group histories.
        if (individualChannels.isEmpty()) {
            reply(client, FETCH_HISTORY_SUCCESS, null, null);
        }
        // Sends one reply per channel, person-to-person first. Two individual channels and one
        // group channel give three SUCCESS replies.
        for (HistoryMessage history : histories) {
            reply(client, FETCH_HISTORY_SUCCESS, history, null);
        }
    }

    private void addHistories(List<HistoryMessage> histories, int filterType, List<MessagingChannel> channels) throws IOException {
        for (MessagingChannel channel : channels) {
            // Each channel is queried separately and in order. The loop stops at the first
            // IOException.
            MessageHistory history = new MessageHistory(channel.channelId, pubnub.history(channel.channelId, 1));
            histories.add(new HistoryMessage(filterType, history, channel, channels.size()));
        }
    }

    private void reply(Messenger client, int what, Object obj, Bundle data) {
        // The HistoryMessage travels as Message.obj. The platform carries obj between processes
        // only when it is Parcelable, so the service and its clients must share a process.
        Message message = Message.obtain(null, what, obj);
        message.setData(data);
        try {
            client.send(message);
        } catch (RemoteException e) {
            // A failed send is only logged, and the client stays registered.
            CCLogger.warn(TAG, "reply", e.toString());
        }
    }
}
