/*
 * Backs the my-messages list screen by binding to the messaging service on attach and, on each
 * setupPubnub call, clearing its state and asking the service connection to fetch the last history
 * of every channel. Each history arrives through InboxListener.handleFetchHistory, which stores
 * its channel and hands it to addHistory. A background task turns the history into list holders,
 * and the main-thread callback counts arrivals, then sorts and publishes the model to the adapter
 * once the count reaches the channel total reported by the service. After loading ends, the
 * empty-list view is rebuilt from the sign-in state and the group chat setting. onAttach must run
 * before setupPubnub and onDetach, since both use the connection it creates.
 */
package com.pelnenix.bearing.client.eventguide.messaging.viewmodel;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.analytics.AnalyticsResources;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.ApplicationSettings;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.eventguide.EventGuideActivity;
import com.pelnenix.bearing.client.eventguide.attendeepicker.model.AttendeePickerQuery;
import com.pelnenix.bearing.client.eventguide.attendeepicker.view.AttendeePickerActivity;
import com.pelnenix.bearing.client.eventguide.attendeepicker.viewmodel.AttendeePickerViewModel;
import com.pelnenix.bearing.client.eventguide.messaging.MessagingServiceConnection;
import com.pelnenix.bearing.client.eventguide.messaging.api.MessagingChannel;
import com.pelnenix.bearing.client.eventguide.messaging.model.HistoryMessage;
import com.pelnenix.bearing.client.eventguide.messaging.model.MessageHistory;
import com.pelnenix.bearing.client.eventguide.messaging.model.MyMessagesDataModel;
import com.pelnenix.bearing.client.eventguide.messaging.service.MessagingService;
import com.pelnenix.bearing.client.eventguide.messaging.view.adapter.MyMessagesRecyclerAdapter;
import com.pelnenix.bearing.client.eventguide.messaging.view.fragment.MyMessagesRecyclerFragment;
import com.pelnenix.bearing.client.model.Attendee;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.navigation.NavigationAccessController;
import com.pelnenix.bearing.client.navigation.NavigationCallbackManager;
import com.pelnenix.bearing.client.navigation.access.AccessDialogBuilder;
import com.pelnenix.bearing.net.NetworkAvailabilityCheck;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.analytics.TrackedActionType;
import com.pelnenix.util.analytics.TrackedParameterMap;
import com.pelnenix.util.analytics.TrackedParameterType;
import com.pelnenix.view.EmptyListViewHolder;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Instrumented
public class MyMessagesViewModel {

    private static final String TAG = MyMessagesViewModel.class.getSimpleName();
    /**
     * Maps a channel id to its channel object. handleFetchHistory fills it before calling
     * addHistory, and clearModel empties it on every setup.
     */
    Map<String,MessagingChannel> channels = new HashMap<>();
    MyMessagesRecyclerAdapter adapter;
    /**
     * Collects the holders from every history batch. It is sorted only after the last expected
     * batch has arrived.
     */
    final MyMessagesDataModel model = new MyMessagesDataModel();
    private MessagingServiceConnection conn;
    private InboxListener inboxListener;
    private EmptyListViewHolder emptyListViewHolder;
    /**
     * Counts the history batches whose onPostExecute has run since the last clearModel. addHistory
     * compares it with the total channel count to detect the final batch.
     */
    int retrievedCount;
    /**
     * Supplies the hosting activity, fragment visibility, the loading indicator and login.
     */
    MyMessagesRecyclerFragment.IMyMessagesCallback myMessagesCallback;

    /**
     * The adapter gets a back reference to this view model, so row actions can call into it.
     */
    public MyMessagesViewModel(MyMessagesRecyclerFragment.IMyMessagesCallback myMessagesCallback){
        adapter = new MyMessagesRecyclerAdapter(this);
        this.myMessagesCallback = myMessagesCallback;
    }

    public MyMessagesRecyclerAdapter getAdapter() {
        return adapter;
    }
    /**
     * BIND_AUTO_CREATE starts the service if it is not already running. A failed bind is only
     * logged, and conn is still assigned, so later calls find a connection that never connects.
     */
    public void onAttach(final Context context) {
        conn = new MessagingServiceConnection();
        boolean bound = context.bindService(new Intent(context, MessagingService.class), conn, Context.BIND_AUTO_CREATE);
        if (!bound) {
            CCLogger.warn(TAG, "onAttach", "Unable to bind to messaging service.");
        }
    }

    /**
     * Channels are unregistered through the connection before unbinding, while the service can
     * still be reached.
     */
    public void onDetach(final FragmentActivity activity) {
        conn.unregisterClientAllChannels();
        activity.unbindService(conn);
    }

    public EmptyListViewHolder getEmptyListViewHolder() {
        return emptyListViewHolder;
    }

    public void setEmptyListViewHolder(final View view) {
        this.emptyListViewHolder = new EmptyListViewHolder(view);
    }

    /**
     * A missing adapter counts as empty, the same as zero rows.
     */
    public boolean isPageEmpty() {
        return adapter == null || adapter.getItemCount() == 0;
    }

    /**
     * If an event is selected and the user is blocked from it, the access-revoked dialog is shown
     * instead of the picker. Otherwise the attendee picker opens in MESSAGE mode with no
     * preselected attendees and an empty list.
     */
    public void onAddReceivers() {
        String selectedEventOid = Event.getSelectedEventOid();
        if (!TextUtils.isEmpty(selectedEventOid) && User.getInstance().isBlockedFromEvent(selectedEventOid)) {
            DialogFragment fragment = new AccessDialogBuilder.Simple(AccessDialogBuilder.Type.ACCESS_REVOKED_RESTRICTED_ACCESS).build();
            if (fragment != null && myMessagesCallback.getActivity() != null) {
                fragment.show(myMessagesCallback.getActivity().getSupportFragmentManager(), "alertDialog");
            }
        } else {
            Intent intent = AttendeePickerActivity.buildAttendeePickerIntent(myMessagesCallback.getActivity().getApplicationContext(), AttendeePickerViewModel.Type.MESSAGE, new Attendee[0], new ArrayList<>());
            myMessagesCallback.getActivity().startActivity(intent);
            if (myMessagesCallback.getActivity() != null) {
                myMessagesCallback.getActivity().overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
            }
        }
    }

    /**
     * setEmptyListViewHolder must have been called first. The icon is set in every case; the texts
     * and button depend on authentication.
     */
    public void updateEmptyView() {
        emptyListViewHolder.setIconDrawableRes(R.drawable.icon_messages);
        if (AuthenticationHelper.isAuthenticated()) {
            setupAuthenticatedEmptyList();
        } else {
            setupNotAuthenticatedEmptyList();
        }
    }

    /**
     * Signed-in users always see the title. The description and the optional send button vary with
     * the group_chat flag.
     */
    private void setupAuthenticatedEmptyList() {
        Context context = ApplicationDelegate.getContext();
        emptyListViewHolder.setTitleText(context.getResources().getString(R.string.my_messages_empty_set_title));
        emptyListViewHolder.title.setVisibility(View.VISIBLE);
        // If group chat enabled, slightly change the copy and add a button to send a message
        if (ApplicationSettings.isFeatureEnabled("group_chat")) {
            emptyListViewHolder.setDescriptionText(context.getResources().getString(R.string.my_messages_group_empty_set_body));
            emptyListViewHolder.setActionButtonText(context.getResources().getString(R.string.my_messages_empty_set_button));
            emptyListViewHolder.actionButton.setVisibility(View.VISIBLE);
            emptyListViewHolder.setActionButtonOnClickListener(getMessageOnClickListener());
        } else {
            emptyListViewHolder.setDescriptionText(context.getResources().getString(R.string.my_messages_empty_set_body));
            emptyListViewHolder.actionButton.setVisibility(View.GONE);
        }
    }
    
    /**
     * The empty-state send button runs the same path as adding receivers, so the blocked-user
     * dialog applies there too.
     */
    private View.OnClickListener getMessageOnClickListener() {
        return view -> {
            onAddReceivers();
        };
    }

    /**
     * Signed-out users get no title, a login prompt and a login button that goes through the
     * callback.
     */
    private void setupNotAuthenticatedEmptyList() {
        Context context = ApplicationDelegate.getContext();
        emptyListViewHolder.title.setVisibility(View.GONE);
        emptyListViewHolder.setDescriptionText(context.getResources().getString(R.string.my_messages_log_in_prompt));
        emptyListViewHolder.setActionButtonText(context.getResources().getString(R.string.universal_login_action));
        emptyListViewHolder.actionButton.setVisibility(View.VISIBLE);
        emptyListViewHolder.setActionButtonOnClickListener(getLoginClickListener());
    }

    private View.OnClickListener getLoginClickListener() {
        return view -> {
            myMessagesCallback.login();
        };
    }

    /**
     * Clears the channels, the model and retrievedCount before fetching, so the count compared in
     * addHistory belongs to this round only.
     */
    public void setupPubnub() {
        //Clear the adapter
        clearModel();

        // Without authentication or a network, nothing is fetched: loading stops at once and the
        // empty view is shown.
        if (AuthenticationHelper.isAuthenticated() && NetworkAvailabilityCheck.isNetworkAvailable()) {
            // The listener is attached before registering and fetching, so the service replies
            // reach InboxListener.
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    conn.startPubnub();
                    conn.setListener(getInboxListener());
                    conn.registerClientAllChannels();
                    conn.fetchLastMessageHistories();
                }
            };
            // While the service is not yet bound, the connection keeps the runnable to run after
            // connecting; otherwise it runs immediately on this thread.
            if (!conn.isConnected()) {
                conn.setDoAfterConnect(runnable);
            } else {
                runnable.run();
            }
        } else {
            myMessagesCallback.setLoading(false);
            updateEmptyView();
        }
    }

    /**
     * Created lazily as a single instance, so repeated setups keep the same waitingForPubnub flag.
     */
    private InboxListener getInboxListener() {
        if (inboxListener == null) {
            inboxListener = new InboxListener();
        }
        return inboxListener;
    }

    /**
     * notifyDataSetChanged clears the list on screen straight away, before any new history
     * arrives.
     */
    private void clearModel() {
        channels.clear();
        model.clearData();
        retrievedCount = 0;
        adapter.notifyDataSetChanged();
    }

    /**
     * totalChannels is the channel count reported by the service. Each call counts as one batch in
     * onPostExecute, however many histories it carries.
     */
    private void addHistory(final int totalChannels, final MessageHistory... histories) {
        // Don't do anything if the fragment is hidden
        if (!myMessagesCallback.isFragmentVisible()) {
            return;
        }

        // Histories become holders on a background thread, and only onPostExecute touches the
        // model. A copy of the channels map, taken on the main thread, is handed over, so each
        // channel entry must already be stored.
        final Map<String,MessagingChannel> channelsCopy = new HashMap<>(channels);
        AsyncTask task = new AsyncTask<MessageHistory, Void, List<MyMessagesRecyclerAdapter.MessageHolder>>() {

            @Override
            protected List<MyMessagesRecyclerAdapter.MessageHolder> doInBackground(final MessageHistory... params) {
                // Builds holders from the histories, using the channel snapshot taken on the main
                // thread.
                return MyMessagesRecyclerAdapter.getMessageList(params, channelsCopy);
            }

            @Override
            protected void onPostExecute(final List<MyMessagesRecyclerAdapter.MessageHolder> messages) {
                // Every batch is added unsorted; ordering happens once, at the end.
                model.addData(messages);

                //Notify the adapter when we've got all the histories
                synchronized (MyMessagesViewModel.this) {
                    // Example with totalChannels 3: the first two callbacks raise the count to 1
                    // and 2 and only add data. The third reaches 3, so the model is sorted, pushed
                    // to the adapter, loading stops and the empty view is refreshed.
                    if (++retrievedCount == totalChannels) {
                        // Sort the data once we have all of the message histories
                        model.sort();
                        adapter.setData(model.getData());
                        myMessagesCallback.setLoading(false);
                        updateEmptyView();
                    }
                }
            }
        };

        AsyncTaskInstrumentation.execute(task, histories);
    }

    /**
     * Records a page view of list type with the given view title and the caller's bundle; the
     * argument between them is passed as null.
     */
    public void logMyMessagesMetrics(String viewDescriptor, Bundle analyticsBundle) {
        TrackedParameterMap map = new TrackedParameterMap();

        map.put(TrackedParameterType.VIEW_TITLE, viewDescriptor);

        AnalyticsEngine.pageViewed(
                TrackedActionType.EVENT_PAGE_VIEWED, TrackedParameterType.VIEW_TYPE_LIST, null,
                analyticsBundle, map);
    }

    /**
     * The extras carry the channel URL and the sender oids, or a null array when senderData is
     * null. Navigation happens only when the background lookup returns a list, which requires
     * non-null senderData and a non-empty channelUrl.
     */
    public void openSendMessageFragment(final List<String> senderData, final String channelUrl) {
        final Bundle extras = new Bundle();
        extras.putString("messaging_channel", channelUrl);
        extras.putStringArray("messaging_users", senderData != null ? senderData.toArray(new String[0]) : null);
        myMessagesCallback.getActivity().getContentResolver();

        AsyncTask<Void, Void, List<Attendee>> task = new AsyncTask<Void, Void, List<Attendee>>() {

            @Override
            protected List<Attendee> doInBackground(final Void... v) {
                if (senderData != null && !TextUtils.isEmpty(channelUrl)) {
                    AttendeePickerQuery query = new AttendeePickerQuery().withUserOids(senderData);
                    List<Attendee> attendees = new ArrayList<>();

                    Cursor cursor = null;

                    try {

                        // Reads the oid, name, local avatar URL and copy JSON of the matching
                        // attendees, with no sort order.
                        cursor = ApplicationDelegate.getContext().getContentResolver().query(Attendee.getProviderUri(), new String[]{Attendee.ATTENDEE_OID, Attendee.NAME, Attendee.AVATAR_LOCAL_URL, Attendee.COPY_JSON}, query.getSelection(), query.getSelectionArgs(), null);

                        // moveToFirst is false for an empty cursor, so the loop is skipped and an
                        // empty list is returned, which still navigates. The do-while reads the
                        // first row before it advances.
                        if (cursor != null && cursor.moveToFirst()) {
                            do {
                                Attendee attendee = Attendee.getAttendeeFromCursor(cursor);
                                attendees.add(attendee);
                            } while (cursor.moveToNext());
                        }

                    } finally {
                        // The finally block closes the cursor even if building an attendee throws.
                        if (cursor != null) {
                            cursor.close();
                        }
                    }

                    return attendees;
                } else {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(final List<Attendee> result) {
                if (result != null) {
                    // The action tells the event guide to open the attendee messaging flow. The
                    // attendees are passed as a Parcelable list under the inbox key.
                    extras.putString(EventGuideActivity.EXTRA_ACTION, EventGuideActivity.ACTION_MESSAGE_ATTENDEES);
                    extras.putParcelableArrayList(MyMessagesDataModel.INBOX_ATTENDEES_KEY, new ArrayList<Parcelable>(result));
                    NavigationCallbackManager.getInstance().onItemSelected(Attendee.ATTENDEES_KEY, AnalyticsResources.EVENT_GUIDE_SCREEN, extras);
                }
            }

        };
        // Runs on AsyncTask's thread pool executor.
        AsyncTaskInstrumentation.executeOnExecutor(task, AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Instrumented
    class InboxListener implements MessagingServiceConnection.MessagingListener {

        /**
         * Set when the service reports it is not ready. It makes the next started event rerun
         * setupPubnub.
         */
        private boolean waitingForPubnub;

        private InboxListener() {
        }

        @Override
        public void handlePubnubNotReady(final MessagingServiceConnection conn) {
            // Stopping the loading indicator is skipped while the user is on the attendee list.
            waitingForPubnub = true;
            //Only update the empty view if the user isn't on the attendee list.
            if (!NavigationAccessController.isUserOnAttendeeList()) {
                myMessagesCallback.setLoading(false);
                updateEmptyView();
            }
        }

        @Override
        public void handlePubnubStarted(final MessagingServiceConnection conn) {
            // A start event with no earlier not-ready report does not trigger a second fetch.
            if (waitingForPubnub) {
                setupPubnub();
            }
        }

        @Override
        public void handleRegisterSuccess(MessagingServiceConnection conn, Message msg) {
            // No-Op
        }

        @Override
        public void handleFetchHistory(boolean success, MessagingServiceConnection conn, final Message msg) {
            // Don't do anything if the fragment is hidden
            if (!myMessagesCallback.isFragmentVisible()) {
                return;
            }

            if (success) {
                if (msg.obj instanceof HistoryMessage) {
                    //Only show channels that match the filter (person-to-person)
                    if (!(MessagingService.INDIVIDUAL == ((HistoryMessage) msg.obj).filterType)) {
                        return;
                    }
                    HistoryMessage historyMessage = (HistoryMessage) msg.obj;
                    MessageHistory history = historyMessage.history;
                    // The channel is stored under the history's own channel id, which is the key
                    // the background conversion looks up.
                    channels.put(history.getChannel(), historyMessage.messageChannel);
                    addHistory(historyMessage.totalChannels, history);
                } else {
                    //No message histories to show
                    myMessagesCallback.setLoading(false);
                    updateEmptyView();
                }
            } else {
                // On failure, a background task gathers the individual channels named in the
                // message bundle plus the group channels. Its completion then ends loading and
                // refreshes the empty view.
                AsyncTask<Void, Void, List<MessagingChannel>> task = new AsyncTask<Void, Void, List<MessagingChannel>>() {

                    @Override
                    protected List<MessagingChannel> doInBackground(final Void... params) {
                        List<MessagingChannel> channels = new ArrayList<>();
                        Bundle d = msg.getData();

                        for (String channel : d.getStringArray("individualChannels")) {
                            // Ids that resolve to no local channel return null and are skipped.
                            MessagingChannel messagingChannel = MessagingChannel.getMessagingChannelByChannelId(channel);
                            if (messagingChannel != null) {
                                channels.add(messagingChannel);
                            }
                        }
                        //Add any group channels
                        channels.addAll(MessagingChannel.getGroupChannels());

                        return channels;
                    }

                    @Override
                    protected void onPostExecute(final List<MessagingChannel> channels) {
                        myMessagesCallback.setLoading(false);
                        updateEmptyView();
                    }

                };
                AsyncTaskInstrumentation.execute(task);

            }


        }

        @Override
        public void handleReceiveMessage(MessagingServiceConnection conn, Message msg) {
            // No-Op
        }

    }
}
