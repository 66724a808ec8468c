/*
 * Drives the event guide's My Messages screen under Robolectric, with stubbed sign-in, PubNub and
 * analytics. Each test binds a live MessagingService, writes rows and preferences, and launches
 * EventGuideActivity. It then waits for background work by alternating real sleeps with
 * main-looper idling, and only after that checks views, dialogs, toasts and started intents.
 */
package com.pelnenix.bearing.client.eventguide.messaging.service;

import static com.pelnenix.bearing.StartApp.shownText;
import static com.pelnenix.bearing.TestData.insert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.StartApp;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.eventguide.EventGuideActivity;
import com.pelnenix.bearing.client.eventguide.attendeepicker.view.AttendeePickerActivity;
import com.pelnenix.bearing.client.eventguide.attendeepicker.viewmodel.AttendeePickerViewModel;
import com.pelnenix.stubs.AnalyticsService;
import com.pelnenix.stubs.PubNub;
import com.pelnenix.stubs.SignInService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.UUID;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MyMessagesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A fresh random prefix for each test instance keeps its channel ids, and the messages
     * published to them, apart from those of other tests.
     */
    private final String id = UUID.randomUUID().toString();
    private MessagingService service;
    private ActivityController<EventGuideActivity> controller;
    private EventGuideActivity activity;

    @Before
    public void setUp() {
        service = StartApp.bindMessagingService(app);
    }

    /**
     * Runs up to 500 rounds of a 10 ms real sleep plus a main-looper idle, about five seconds in
     * all. This gives background threads time to post their results to the paused main thread. The
     * closing assertion fails the test if the condition never became true.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private void signIn(boolean groupChat) {
        SignInService.signIn("u1");
        // commit writes synchronously, so the flag is in place before the activity reads it at
        // launch.
        ApplicationDelegate.getPreferences().edit().putBoolean("group_chat", groupChat).commit();
    }

    private void launch() {
        controller = Robolectric.buildActivity(EventGuideActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Conversations with Ann and Bob, Bob's newest, and a group channel.
     */
    private RecyclerView openInbox() throws InterruptedException {
        // Group chat is off, so the wait below expects only the two person-to-person channels and
        // not Team.
        signIn(false);
        insert("messaging_channels", "channel_id", id + "a", "name", "Ann", "is_group", "0", "user_oids", "u1,u2");
        insert("messaging_channels", "channel_id", id + "b", "name", "Bob", "is_group", "0", "user_oids", "u1,u3");
        insert("messaging_channels", "channel_id", id + "g", "name", "Team", "is_group", "1", "user_oids", "u1,u2,u3");
        // Publishing Ann first, then Team, then Bob makes Bob's message the newest.
        PubNub.publish(id + "a", "{\"text\":\"Hi from Ann\"}");
        PubNub.publish(id + "g", "{\"text\":\"Team news\"}");
        PubNub.publish(id + "b", "{\"text\":\"Hi from Bob\"}");
        launch();
        RecyclerView recycler = activity.findViewById(R.id.my_messages_recycler);
        waitFor(() -> recycler.getAdapter().getItemCount() == 2);
        return recycler;
    }

    @SuppressWarnings("unchecked")
    private static View bind(RecyclerView recycler, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = recycler.getAdapter();
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(recycler, 0);
        adapter.onBindViewHolder(holder, position);
        return holder.itemView;
    }

    private View showEmptyView() throws InterruptedException {
        View empty = activity.findViewById(R.id.my_messages_empty);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        return empty;
    }

    /**
     * Expects newest first: Bob, whose message was published last, at row 0 and Ann at row 1, with
     * the empty view hidden.
     */
    @Test
    public void inboxListsPersonToPersonConversationsNewestFirstOncePubnubStarts() throws Exception {
        RecyclerView recycler = openInbox();
        assertEquals("Bob\nHi from Bob\n", shownText(bind(recycler, 0)));
        assertEquals("Ann\nHi from Ann\n", shownText(bind(recycler, 1)));
        assertEquals(View.GONE, activity.findViewById(R.id.my_messages_empty).getVisibility());
    }

    @Test
    public void fetchFailureStopsLoadingAndShowsTheEmptyView() throws Exception {
        signIn(false);
        insert("attendees", "attendee_oid", "a1", "user_oid", "u1", "name", "Me");
        insert("messaging_channels", "channel_id", id + "a", "name", "Ann", "is_group", "0", "user_oids", "u1,u2");
        // The offline flag is static stub state, so the finally block must reset it or later tests
        // would also fetch nothing.
        PubNub.setOffline(true);
        try {
            launch();
            View progress = activity.findViewById(R.id.my_messages_progress);
            // Loading must end, which hides the progress view, before the empty view's text is
            // checked.
            waitFor(() -> progress.getVisibility() == View.GONE);
            assertEquals("No messages yet\nConversations with other attendees will show here.\n", shownText(showEmptyView()));
        } finally {
            PubNub.setOffline(false);
        }
    }

    @Test
    public void detachingUnregistersAndUnbinds() throws Exception {
        signIn(false);
        launch();
        // Waits until the service lists exactly one client. Destroying the activity must then
        // leave no clients and exactly one unbound connection.
        waitFor(() -> service.clients.size() == 1);
        controller.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(service.clients.isEmpty());
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void signedOutEmptyViewOffersLogIn() throws Exception {
        // Without signIn there is no user, so the empty view shows a login prompt and its button
        // only shows a toast.
        launch();
        assertEquals("Log in to see your messages.\nLog in\n", shownText(showEmptyView()));
        activity.findViewById(R.id.empty_list_action_button).performClick();
        assertEquals("Signing in is not available here", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void groupChatEmptyViewAddsReceiversThroughThePicker() throws Exception {
        // With group chat on, the empty view's button opens AttendeePickerActivity in MESSAGE
        // mode, entering from the right.
        signIn(true);
        launch();
        assertEquals("No messages yet\nStart a conversation with one or more attendees.\nNew message\n", shownText(showEmptyView()));
        activity.findViewById(R.id.empty_list_action_button).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(AttendeePickerActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(AttendeePickerViewModel.Type.MESSAGE, picker.getSerializableExtra("type"));
        assertEquals(R.anim.enter_from_right, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
    }

    @Test
    public void userBlockedFromTheEventGetsTheAccessRevokedDialog() throws Exception {
        signIn(true);
        // The selected event e1 is also in the blocked set, so the button must show the access
        // revoked dialog and start no activity.
        ApplicationDelegate.getPreferences().edit().putString("selected_event_oid", "e1")
                .putStringSet("blocked_event_oids", Collections.singleton("e1")).commit();
        launch();
        showEmptyView().findViewById(R.id.empty_list_action_button).performClick();
        // Idling lets the dialog fragment's pending transaction run before the latest dialog is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Access revoked", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void tappingAConversationOpensThePickerWithItsAttendees() throws Exception {
        // The attendees are written before openInbox launches the activity. Row 1 is Ann's
        // conversation, whose user_oids are u1 and u2.
        insert("attendees", "attendee_oid", "a2", "user_oid", "u2", "name", "Ann");
        insert("attendees", "attendee_oid", "a3", "user_oid", "u3", "name", "Bob");
        insert("attendees", "attendee_oid", "a1", "user_oid", "u1", "name", "Me");
        bind(openInbox(), 1).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        // The intent started by the click is replayed into a real picker activity, whose list is
        // the first child of its content root.
        AttendeePickerActivity picker = Robolectric.buildActivity(AttendeePickerActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ListView list = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Ann", list.getItemAtPosition(0));
        assertTrue(list.isItemChecked(0));
        assertEquals("Bob", list.getItemAtPosition(1));
        assertTrue(!list.isItemChecked(1));
        assertTrue(list.isItemChecked(2));
    }

    @Test
    public void pageViewReachesAnalytics() {
        launch();
        // Reads VIEW_TITLE from the newest recorded analytics event, which the launch must have
        // produced.
        assertEquals("My Messages", AnalyticsService.events.get(AnalyticsService.events.size() - 1).get("VIEW_TITLE"));
    }
}
