/*
 * Shows a multiple-choice list of every attendee from the attendee provider, sorted by name. Rows
 * whose oid matches a preselected attendee from the launch intent start out checked.
 */
package com.pelnenix.bearing.client.eventguide.attendeepicker.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pelnenix.bearing.client.eventguide.attendeepicker.viewmodel.AttendeePickerViewModel;
import com.pelnenix.bearing.client.model.Attendee;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Lists the attendees by name, the preselected ones checked.
 */
public class AttendeePickerActivity extends Activity {

    private static final String EXTRA_TYPE = "type";
    private static final String EXTRA_PRESELECTED = "preselected";

    /**
     * Launch through this builder, because onCreate needs the preselected extra and fails without
     * it.
     */
    public static Intent buildAttendeePickerIntent(Context context, AttendeePickerViewModel.Type type, Attendee[] preselected, List<Attendee> attendees) {
        return new Intent(context, AttendeePickerActivity.class)
                .putExtra(EXTRA_TYPE, type)
                .putExtra(EXTRA_PRESELECTED, preselected);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Set<String> preselected = new HashSet<>();
        // The extra comes back as Parcelable[], so each element is cast back to Attendee to read
        // its oid.
        for (Parcelable attendee : getIntent().getParcelableArrayExtra(EXTRA_PRESELECTED)) {
            preselected.add(((Attendee) attendee).attendeeOid);
        }

        ArrayAdapter<String> names = new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice);
        ListView list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(names);
        // try-with-resources closes the cursor even if reading a row throws.
        try (Cursor cursor = getContentResolver().query(Attendee.getProviderUri(), null, null, null, Attendee.NAME)) {
            while (cursor.moveToNext()) {
                Attendee attendee = Attendee.getAttendeeFromCursor(cursor);
                names.add(attendee.name);
                // The row just added sits at index count minus one, so the check lines up with its
                // name. For example, the third name gets index 2.
                list.setItemChecked(names.getCount() - 1, preselected.contains(attendee.attendeeOid));
            }
        }
        setContentView(list);
    }
}
