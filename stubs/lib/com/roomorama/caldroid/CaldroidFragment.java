/*
 * Stand-in for the Caldroid library's CaldroidFragment (com.roomorama.caldroid), old API: the
 * served 3.x line dropped setBackgroundResourceForDates and needs a support library not served
 * here. A small month calendar written from ScheduleActivity's calls; not the library's code.
 */
package com.roomorama.caldroid;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * A month calendar (support Fragment): a title with arrow buttons, a weekday row and a grid of
 * the month's days, weeks starting on Sunday. Swiping or the arrows change the month; tapping a
 * day calls the listener. Built in code, so it needs no layout.
 */
public class CaldroidFragment extends Fragment {
    /** Bundle keys read from the arguments (and from saved states). MONTH counts 1 to 12. */
    public static final String MONTH = "month";
    public static final String YEAR = "year";
    public static final String ENABLE_SWIPE = "enableSwipe";
    public static final String SIX_WEEKS_IN_CALENDAR = "sixWeeksInCalendar";
    public static final String SHOW_NAVIGATION_ARROWS = "showNavigationArrows";

    private int month;
    private int year;
    private boolean enableSwipe = true;
    private boolean sixWeeksInCalendar = true;
    private boolean showNavigationArrows = true;

    private CaldroidListener caldroidListener;
    /** Day (yyyymmdd) to background resource id. */
    private final HashMap<Integer, Integer> backgroundForDays = new HashMap<Integer, Integer>();

    private TextView monthTitleTextView;
    private Button leftArrowButton;
    private Button rightArrowButton;
    private LinearLayout weeksView;

    public CaldroidFragment() {
        Calendar today = Calendar.getInstance();
        month = today.get(Calendar.MONTH) + 1;
        year = today.get(Calendar.YEAR);
    }

    public void setCaldroidListener(CaldroidListener listener) {
        caldroidListener = listener;
    }

    public TextView getMonthTitleTextView() {
        return monthTitleTextView;
    }

    public Button getLeftArrowButton() {
        return leftArrowButton;
    }

    public Button getRightArrowButton() {
        return rightArrowButton;
    }

    /** Each call replaces the earlier highlights; the Integer is a drawable or colour resource. */
    public void setBackgroundResourceForDates(HashMap<Date, Integer> backgroundForDateMap) {
        backgroundForDays.clear();
        if (backgroundForDateMap == null) {
            return;
        }
        Calendar cal = Calendar.getInstance();
        for (Map.Entry<Date, Integer> entry : backgroundForDateMap.entrySet()) {
            cal.setTime(entry.getKey());
            backgroundForDays.put(dayKey(cal), entry.getValue());
        }
    }

    public void saveStatesToKey(Bundle outState, String key) {
        outState.putBundle(key, getSavedStates());
    }

    /** Must be called before the fragment is attached, as arguments are. */
    public void restoreStatesFromKey(Bundle savedInstanceState, String key) {
        if (savedInstanceState != null && savedInstanceState.containsKey(key)) {
            setArguments(savedInstanceState.getBundle(key));
        }
    }

    private Bundle getSavedStates() {
        Bundle bundle = new Bundle();
        bundle.putInt(MONTH, month);
        bundle.putInt(YEAR, year);
        bundle.putBoolean(ENABLE_SWIPE, enableSwipe);
        bundle.putBoolean(SIX_WEEKS_IN_CALENDAR, sixWeeksInCalendar);
        bundle.putBoolean(SHOW_NAVIGATION_ARROWS, showNavigationArrows);
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            month = args.getInt(MONTH, month);
            year = args.getInt(YEAR, year);
            enableSwipe = args.getBoolean(ENABLE_SWIPE, enableSwipe);
            sixWeeksInCalendar = args.getBoolean(SIX_WEEKS_IN_CALENDAR, sixWeeksInCalendar);
            showNavigationArrows = args.getBoolean(SHOW_NAVIGATION_ARROWS, showNavigationArrows);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final android.content.Context ctx = inflater.getContext();
        LinearLayout root = new LinearLayout(ctx);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout titleRow = new LinearLayout(ctx);
        titleRow.setGravity(Gravity.CENTER_VERTICAL);
        leftArrowButton = new Button(ctx);
        leftArrowButton.setText("<");
        monthTitleTextView = new TextView(ctx);
        monthTitleTextView.setGravity(Gravity.CENTER);
        monthTitleTextView.setTypeface(Typeface.DEFAULT_BOLD);
        rightArrowButton = new Button(ctx);
        rightArrowButton.setText(">");
        titleRow.addView(leftArrowButton);
        titleRow.addView(monthTitleTextView, new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        titleRow.addView(rightArrowButton);
        int arrowVisibility = showNavigationArrows ? View.VISIBLE : View.GONE;
        leftArrowButton.setVisibility(arrowVisibility);
        rightArrowButton.setVisibility(arrowVisibility);
        leftArrowButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                changeMonth(-1);
            }
        });
        rightArrowButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                changeMonth(1);
            }
        });
        root.addView(titleRow);

        LinearLayout weekdayRow = new LinearLayout(ctx);
        String[] weekdays = new DateFormatSymbols().getShortWeekdays();
        for (int d = Calendar.SUNDAY; d <= Calendar.SATURDAY; d++) {
            TextView label = newCell(ctx);
            label.setText(weekdays[d].toUpperCase());
            label.setTextColor(Color.GRAY);
            weekdayRow.addView(label, cellParams());
        }
        root.addView(weekdayRow);

        // Swipes are read from flings over the day grid and swap the month at once. The library
        // instead pages between months in a view pager, so there is no sliding animation here and
        // no neighbouring month is drawn during the swipe.
        final GestureDetector swipeDetector = new GestureDetector(ctx,
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                        if (e1 == null || e2 == null) {
                            return false;
                        }
                        float dx = e2.getX() - e1.getX();
                        if (Math.abs(dx) > Math.abs(e2.getY() - e1.getY())
                                && Math.abs(dx) > 50 * ctx.getResources().getDisplayMetrics().density) {
                            changeMonth(dx < 0 ? 1 : -1);
                            return true;
                        }
                        return false;
                    }
                });
        weeksView = new LinearLayout(ctx) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
                if (enableSwipe) {
                    swipeDetector.onTouchEvent(ev);
                }
                return super.dispatchTouchEvent(ev);
            }
        };
        weeksView.setOrientation(LinearLayout.VERTICAL);
        root.addView(weeksView);

        refreshView();
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (caldroidListener != null) {
            caldroidListener.onCaldroidViewCreated();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        monthTitleTextView = null;
        leftArrowButton = null;
        rightArrowButton = null;
        weeksView = null;
    }

    private void changeMonth(int delta) {
        month += delta;
        if (month > 12) {
            month = 1;
            year++;
        } else if (month < 1) {
            month = 12;
            year--;
        }
        refreshView();
        if (caldroidListener != null) {
            caldroidListener.onChangeMonth(month, year);
        }
    }

    /** Redraws the title and the day grid of the shown month with the current backgrounds. */
    public void refreshView() {
        if (weeksView == null) {
            return;
        }
        android.content.Context ctx = weeksView.getContext();
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year, month - 1, 1);
        monthTitleTextView.setText(new SimpleDateFormat("MMMM yyyy").format(cal.getTime()));

        int leading = cal.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int weeks = sixWeeksInCalendar ? 6
                : (leading + cal.getActualMaximum(Calendar.DAY_OF_MONTH) + 6) / 7;
        cal.add(Calendar.DAY_OF_MONTH, -leading);
        int todayKey = dayKey(Calendar.getInstance());

        weeksView.removeAllViews();
        for (int w = 0; w < weeks; w++) {
            LinearLayout row = new LinearLayout(ctx);
            for (int d = 0; d < 7; d++) {
                final Date date = cal.getTime();
                int key = dayKey(cal);
                TextView cell = newCell(ctx);
                cell.setText(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)));
                cell.setTextColor(cal.get(Calendar.MONTH) == month - 1 ? Color.BLACK : Color.LTGRAY);
                if (key == todayKey) {
                    cell.setTypeface(Typeface.DEFAULT_BOLD);
                }
                Integer background = backgroundForDays.get(key);
                if (background != null) {
                    cell.setBackgroundResource(background);
                }
                cell.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (caldroidListener != null) {
                            caldroidListener.onSelectDate(date, v);
                        }
                    }
                });
                cell.setOnLongClickListener(new View.OnLongClickListener() {
                    public boolean onLongClick(View v) {
                        if (caldroidListener != null) {
                            caldroidListener.onLongClickDate(date, v);
                        }
                        return true;
                    }
                });
                row.addView(cell, cellParams());
                cal.add(Calendar.DAY_OF_MONTH, 1);
            }
            weeksView.addView(row);
        }
    }

    private TextView newCell(android.content.Context ctx) {
        TextView cell = new TextView(ctx);
        cell.setGravity(Gravity.CENTER);
        int pad = (int) (8 * ctx.getResources().getDisplayMetrics().density);
        cell.setPadding(0, pad, 0, pad);
        return cell;
    }

    private static LinearLayout.LayoutParams cellParams() {
        return new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
    }

    private static int dayKey(Calendar cal) {
        return cal.get(Calendar.YEAR) * 10000 + (cal.get(Calendar.MONTH) + 1) * 100
                + cal.get(Calendar.DAY_OF_MONTH);
    }
}
