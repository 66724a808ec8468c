/*
 * Binds a client to MessagingService. Each request is a Message whose replyTo is this connection's
 * Messenger. The service's answers arrive on the main looper in handleReply, which routes them to
 * the listener. Requests sent before onServiceConnected are dropped, so work that must wait for
 * the binding belongs in doAfterConnect. The listener must be set before any reply arrives.
 */
package com.pelnenix.bearing.client.eventguide.messaging;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.pelnenix.bearing.client.eventguide.messaging.service.MessagingService;
import com.pelnenix.util.CCLogger;

/**
 * A client's link to MessagingService: requests go out through the service's Messenger, and each
 * reply comes back through this one's to the MessagingListener.
 */
public class MessagingServiceConnection implements ServiceConnection {

    private static final String TAG = "MessagingServiceConnection";

    public interface MessagingListener {
        void handlePubnubNotReady(MessagingServiceConnection conn);

        void handlePubnubStarted(MessagingServiceConnection conn);

        void handleRegisterSuccess(MessagingServiceConnection conn, Message msg);

        void handleFetchHistory(boolean success, MessagingServiceConnection conn, Message msg);

        void handleReceiveMessage(MessagingServiceConnection conn, Message msg);
    }

    /**
     * Replies are handled on the main thread, the same looper the service's own handler uses.
     */
    private final Messenger replies = new Messenger(new Handler(Looper.getMainLooper(), this::handleReply));
    private Messenger service;
    private MessagingListener listener;
    /**
     * Runs once, on the next connect only. It is not replayed on later reconnects.
     */
    private Runnable doAfterConnect;

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        service = new Messenger(binder);
        if (doAfterConnect != null) {
            // The runnable runs before the field is cleared, so a runnable set from inside it is
            // discarded.
            doAfterConnect.run();
            doAfterConnect = null;
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // After a disconnect, sends are silently dropped until the service reconnects.
        service = null;
    }

    public boolean isConnected() {
        return service != null;
    }

    public void setDoAfterConnect(Runnable doAfterConnect) {
        this.doAfterConnect = doAfterConnect;
    }

    public void setListener(MessagingListener listener) {
        this.listener = listener;
    }

    public void startPubnub() {
        send(MessagingService.START_PUBNUB);
    }

    public void registerClientAllChannels() {
        send(MessagingService.REGISTER);
    }

    public void unregisterClientAllChannels() {
        send(MessagingService.UNREGISTER);
    }

    public void fetchLastMessageHistories() {
        send(MessagingService.FETCH_HISTORY);
    }

    private void send(int what) {
        // If not yet bound, or disconnected, the request is dropped with no error and no reply.
        if (service == null) {
            return;
        }
        Message message = Message.obtain(null, what);
        // The same Messenger goes out with every request, which lets the service recognise this
        // client on REGISTER and UNREGISTER.
        message.replyTo = replies;
        try {
            service.send(message);
        } catch (RemoteException e) {
            CCLogger.warn(TAG, "send", e.toString());
        }
    }

    /**
     * Listeners get a copy of the reply: they may read it after this returns, when the looper has
     * recycled the original.
     */
    private boolean handleReply(Message reply) {
        Message msg = Message.obtain(reply);
        switch (msg.what) {
            case MessagingService.PUBNUB_NOT_READY:
                listener.handlePubnubNotReady(this);
                break;
            case MessagingService.PUBNUB_STARTED:
                listener.handlePubnubStarted(this);
                break;
            case MessagingService.REGISTER_SUCCESS:
                listener.handleRegisterSuccess(this, msg);
                break;
            case MessagingService.FETCH_HISTORY_SUCCESS:
            case MessagingService.FETCH_HISTORY_FAILURE:
                // Both history outcomes share one callback, and the boolean says which one
                // arrived. A failure carries the channel ids in msg's data.
                listener.handleFetchHistory(msg.what == MessagingService.FETCH_HISTORY_SUCCESS, this, msg);
                break;
        }
        // Reply codes not listed are consumed silently.
        return true;
    }
}
