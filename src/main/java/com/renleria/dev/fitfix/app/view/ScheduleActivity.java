/*
 * Lets the user pick a date on a Caldroid month calendar and a time on a TimePicker, then
 * schedules the routine passed in the launching Intent and marks it as scheduled. onCreate builds
 * the calendar fragment, either from saved state or set to the current month, and wires the
 * Cancel, Save and Repeat controls. Tapping a date stores it in mSelectDate. The repeat popup
 * writes its choice into mSelectedRepeatValue. On Save, getSelectedDate joins the stored day with
 * the picker's hour and minute, and doSchedule hands the result to ScheduleUtils before closing
 * with RESULT_OK.
 */
package com.renleria.dev.fitfix.app.view;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;
import com.renleria.dev.fitfix.R;
import com.renleria.dev.fitfix.app.model.MyRoutinesModel;
import com.renleria.dev.fitfix.app.model.ScheduleModel;
import com.renleria.dev.fitfix.app.util.ScheduleUtils;
import com.renleria.dev.fitfix.app.widget.ScheduleRepeatWindow;
import com.renleria.dev.framework.util.Loger;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class ScheduleActivity extends FragmentActivity implements View.OnClickListener {
    private Button mCancel;
    private Button mSave;
    private TextView mTitle;
    private TextView mRepeat;
    private ScheduleRepeatWindow mRepeatWindow;
    private TimePicker mTimePicker;

    /**
     * Created fresh in every onCreate; after a rotation only its saved calendar state is carried
     * over, through the CALENDAR_SAVE_STATE key.
     */
    private CaldroidFragment mCaldroidFragment;
    private final static String CALENDAR_SAVE_STATE = "CALDROID_SAVED_STATE";
    private String mRoutineName = "";
    private int mRoutineId = 0;
    /**
     * Stays null until a date is tapped; getSelectedDate then falls back to the current moment.
     */
    private Date mSelectDate;


    private MyRoutinesModel routineModel;
    // Selected Value
    private int mSelectedRepeatValue = ScheduleModel.value_no_repeat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schedule);

        mCaldroidFragment = new CaldroidFragment();

        // If activity recreated (such as from screen rotate), restore
        // the previous calendar fragment that is shown.
        if (savedInstanceState != null) {
            // The literal key must equal CALENDAR_SAVE_STATE, which onSaveInstanceState writes to,
            // or the restore finds nothing.
            mCaldroidFragment.restoreStatesFromKey(savedInstanceState,
                    "CALDROID_SAVED_STATE");
        } else {
            Bundle args = new Bundle();
            Calendar cal = Calendar.getInstance();
            // Calendar.MONTH counts from 0 while this argument takes a 1-based month, so March (2)
            // is passed as 3.
            args.putInt(CaldroidFragment.MONTH, cal.get(Calendar.MONTH) + 1);
            args.putInt(CaldroidFragment.YEAR, cal.get(Calendar.YEAR));
            args.putBoolean(CaldroidFragment.ENABLE_SWIPE, true);
            args.putBoolean(CaldroidFragment.SIX_WEEKS_IN_CALENDAR, true);
            args.putBoolean(CaldroidFragment.SHOW_NAVIGATION_ARROWS, false);

            mCaldroidFragment.setArguments(args);
        }

        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        t.replace(R.id.schedule_calendar, mCaldroidFragment);
        t.commit();

        Intent intent = getIntent();
        // When no Intent values are present, the routine name stays "" and the id stays 0.
        if (intent != null) {
            mRoutineName = intent.getStringExtra("routineName");
            mRoutineId = intent.getIntExtra("routineId", 0);
        }

        // Setup listeners
        mCaldroidFragment.setCaldroidListener(mCalendarListener);

        mCancel = (Button) findViewById(R.id.nav_cancel);
        mSave = (Button) findViewById(R.id.nav_save);
        mTitle = (TextView) findViewById(R.id.nav_title);
        mTimePicker = (TimePicker) findViewById(R.id.schedule_timePicker);
        mRepeat = (TextView) findViewById(R.id.schedule_repeat);


        mCancel.setOnClickListener(this);
        mSave.setOnClickListener(this);
        mRepeat.setOnClickListener(this);
        mTitle.setText(mRoutineName);

        mRepeatWindow = new ScheduleRepeatWindow(ScheduleActivity.this);
        // The popup reports a display name and a repeat code; the code is read by doSchedule and
        // by the next show call, which receives it as the current choice.
        mRepeatWindow.setOnSelection(new ScheduleRepeatWindow.OnSelection() {
            @Override
            public void onSelect(String name, int value) {
                mSelectedRepeatValue = value;
                mRepeat.setText(name);
            }

        });

        // Asks the picker's parent not to intercept touch events, so the picker can handle its own
        // scroll gestures.
        mTimePicker.getParent().requestDisallowInterceptTouchEvent(true);
        routineModel = new MyRoutinesModel();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (mCaldroidFragment != null) {
            mCaldroidFragment.saveStatesToKey(outState, CALENDAR_SAVE_STATE);
        }
    }

    private final CaldroidListener mCalendarListener = new CaldroidListener() {

        @Override
        public void onSelectDate(Date date, View view) {
            // Only the day part of this Date is kept in the end; getSelectedDate overwrites its
            // hour and minute.
            mSelectDate = date;
            HashMap<Date, Integer> selectedDates = new HashMap<Date, Integer>();
            selectedDates.put(date, R.color.pink);
            mCaldroidFragment.setBackgroundResourceForDates(selectedDates);
            mCaldroidFragment.refreshView();
        }

        @Override
        public void onChangeMonth(int month, int year) {

        }

        @Override
        public void onLongClickDate(Date date, View view) {
        }

        @Override
        public void onCaldroidViewCreated() {
            // Runs once the calendar's views exist, because the title view and arrow buttons
            // cannot be styled before then.
            TextView titleView = mCaldroidFragment.getMonthTitleTextView();
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            titleView.setTextColor(getResources().getColor(R.color.medium_gray));
            titleView.setGravity(Gravity.LEFT);
            int padding = (int) getResources().getDimension(R.dimen.unit_10dp);
            titleView.setPadding(padding, 0, padding, 0);
            // Months are changed by swiping, since ENABLE_SWIPE was set in onCreate.
            mCaldroidFragment.getLeftArrowButton().setVisibility(View.GONE);
            mCaldroidFragment.getRightArrowButton().setVisibility(View.GONE);
        }

    };

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.schedule_repeat) {
            mRepeatWindow.show(v, mSelectedRepeatValue);
        } else if (v.getId() == R.id.nav_cancel) {
            this.onBackPressed();
        } else if (v.getId() == R.id.nav_save) {
            // Save is the only path that schedules anything; Cancel leaves without setting a
            // result.
            doSchedule();
        }
    }

    private void doSchedule() {
        // The time comes from the picker as it is now. With no date tapped, the result is today at
        // that time.
        Date date = getSelectedDate();

        Loger.d("Schedule Date: " + date.toString());
        // value_no_repeat selects a single alarm; any other popup value is passed on as the repeat
        // mode.
        if (mSelectedRepeatValue == ScheduleModel.value_no_repeat) {
            ScheduleUtils.schedule(date, mRoutineName, mRoutineId);
        } else {
            ScheduleUtils.scheduleRepeat(date, mSelectedRepeatValue, mRoutineName, mRoutineId);
        }
        ContentValues contentValues = new ContentValues();
        // Sets the routine's schedule column to 1 whether a single or a repeating schedule was
        // made.
        contentValues.put("schedule", 1);
        routineModel.updateRoutine(mRoutineId, contentValues);

        Toast.makeText(this, "Saved", Toast.LENGTH_SHORT).show();
        setResult(Activity.RESULT_OK, null);
        finish();
    }

    private Date getSelectedDate() {
        Calendar calendar = Calendar.getInstance();
        // The fallback is stored in mSelectDate, so a second call reuses the same day rather than
        // taking a new current time.
        if (mSelectDate == null) { // Default today
            mSelectDate = new Date();
        }
        calendar.setTime(mSelectDate);
        // HOUR_OF_DAY takes 0–23, which matches the picker's hour. For example, picker 18:45 on a
        // tapped date gives that date at 18:45. Seconds and milliseconds are left as they were in
        // mSelectDate.
        calendar.set(Calendar.HOUR_OF_DAY, mTimePicker.getCurrentHour());
        calendar.set(Calendar.MINUTE, mTimePicker.getCurrentMinute());

        Loger.d("Selected Time: " + mTimePicker.getCurrentHour() + " : "
                + mTimePicker.getCurrentMinute());
        return calendar.getTime();
    }
}
