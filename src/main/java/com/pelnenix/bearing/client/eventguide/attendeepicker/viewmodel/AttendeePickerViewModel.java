/*
 * Lists the picker modes; MESSAGE is the only one.
 */
package com.pelnenix.bearing.client.eventguide.attendeepicker.viewmodel;

public class AttendeePickerViewModel {

    public enum Type {
        MESSAGE
    }
}
