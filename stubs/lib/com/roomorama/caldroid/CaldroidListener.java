/*
 * Stand-in for the Caldroid library's CaldroidListener (com.roomorama.caldroid), old API, as
 * ScheduleActivity uses it. Written from its caller; not the library's code.
 */
package com.roomorama.caldroid;

import android.view.View;

import java.util.Date;

/**
 * Receives the events of a CaldroidFragment. Subclasses override what they need.
 */
public abstract class CaldroidListener {

    /** A day cell was tapped; the date is that day at 00:00 local time. */
    public abstract void onSelectDate(Date date, View view);

    /** The shown month changed; month counts 1 to 12. */
    public void onChangeMonth(int month, int year) {
    }

    /** A day cell was long-pressed. */
    public void onLongClickDate(Date date, View view) {
    }

    /** The fragment's views exist, so its title and arrows may be styled. */
    public void onCaldroidViewCreated() {
    }
}
