/*
 * Hosts the My Messages fragment and receives navigation requests through
 * NavigationCallbackManager. A message-attendees request becomes a launch of the attendee picker.
 */
package com.pelnenix.bearing.client.eventguide;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.pelnenix.bearing.client.eventguide.attendeepicker.view.AttendeePickerActivity;
import com.pelnenix.bearing.client.eventguide.attendeepicker.viewmodel.AttendeePickerViewModel;
import com.pelnenix.bearing.client.eventguide.messaging.model.MyMessagesDataModel;
import com.pelnenix.bearing.client.eventguide.messaging.view.fragment.MyMessagesRecyclerFragment;
import com.pelnenix.bearing.client.model.Attendee;
import com.pelnenix.bearing.client.navigation.NavigationCallbackManager;

import java.util.ArrayList;

/**
 * The event guide, opening on My Messages.
 */
public class EventGuideActivity extends FragmentActivity implements NavigationCallbackManager.NavigationCallback {

    public static final String EXTRA_ACTION = "extra_action";
    public static final String ACTION_MESSAGE_ATTENDEES = "message_attendees";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The manager holds a single callback, so the most recently created instance receives
        // every request.
        NavigationCallbackManager.getInstance().setCallback(this);
        // On recreation the fragment manager restores the existing fragment, and adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MyMessagesRecyclerFragment()).commit();
        }
    }

    @Override
    public void onItemSelected(String key, String screen, Bundle extras) {
        // Only the attendees key together with the message_attendees action is handled. extras
        // must be non-null whenever the key matches.
        if (Attendee.ATTENDEES_KEY.equals(key) && ACTION_MESSAGE_ATTENDEES.equals(extras.getString(EXTRA_ACTION))) {
            // The inbox's attendees become the picker's preselected set, and an empty list is
            // passed as the attendee list. The list must be present in extras.
            ArrayList<Attendee> attendees = extras.getParcelableArrayList(MyMessagesDataModel.INBOX_ATTENDEES_KEY);
            startActivity(AttendeePickerActivity.buildAttendeePickerIntent(this, AttendeePickerViewModel.Type.MESSAGE,
                    attendees.toArray(new Attendee[0]), new ArrayList<>()));
        }
    }
}
