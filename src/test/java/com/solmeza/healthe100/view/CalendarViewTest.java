/*
 * Drives a CalendarView laid out at 700 by 700 px forward thirteen months from today. It taps the
 * first day, the last day and one blank cell, then checks that the listener got exactly two dates,
 * both at local midnight of the shown month. The geometry used for the taps assumes a weekday row
 * on top and Sunday in column 0.
 */
package com.solmeza.healthe100.view;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CalendarViewTest {

	@Test
	public void aTapOnADayGivesThatDateOfTheShownMonth() {
		CalendarView view = new CalendarView(RuntimeEnvironment.getApplication());
		view.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 700, 700);
		final List<Date> clicked = new ArrayList<Date>();
		view.setOnItemClickListener(new CalendarView.OnItemClickListener() {
			@Override
			public void OnItemClick(Date date) {
				clicked.add(date);
			}
		});
		// A local Calendar steps one month each time the view does, so after the loop both name
		// the same month, even across a change of year.
		Calendar month = Calendar.getInstance();
		for (int i = 0; i < 13; i++) {
			view.clickRightMonth();
			month.add(Calendar.MONTH, 1);
		}
		// Adding months can clamp the day (31 Jan plus one month gives 28 or 29 Feb). Setting day
		// 1 afterwards means only the month matters from here on.
		month.set(Calendar.DAY_OF_MONTH, 1);
		assertEquals(new SimpleDateFormat("yyyy-MM月").format(month.getTime()), view.getYearAndmonth());

		// Cells are 100 px; row 0 holds the weekday names, so day 1 sits in row 1 under its weekday.
		int firstColumn = month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		// For example, if day 1 is a Wednesday, firstColumn is 4 - 1 = 3, so the tap lands at x
		// 350, y 150, the centre of column 3 in row 1.
		tap(view, firstColumn * 100 + 50, 150);
		int last = month.getActualMaximum(Calendar.DAY_OF_MONTH);
		// Cells are counted from row 1. With firstColumn 3 and 31 days, lastCell is 33, which is
		// column 33 % 7 = 5 and row 33 / 7 + 1 = 5, so the tap lands at x 550, y 550.
		int lastCell = firstColumn + last - 1;
		tap(view, (lastCell % 7) * 100 + 50, (lastCell / 7 + 1) * 100 + 50);
		// Before day 1 there is no day.
		if (firstColumn > 0) {
			// This cell exists only when the month does not start on Sunday. The later check of
			// exactly two clicks proves that the tap reached no listener.
			tap(view, 50, 150);
		}

		// Millisecond precision shows that the dates handed out carry no time of day from the
		// moment of the tap.
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		String prefix = new SimpleDateFormat("yyyy-MM-").format(month.getTime());
		assertEquals(2, clicked.size());
		assertEquals(prefix + "01 00:00:00.000", day.format(clicked.get(0)));
		assertEquals(prefix + last + " 00:00:00.000", day.format(clicked.get(1)));
	}

	/**
	 * Sends a down and an up at the same point and time, so the view sees a tap with no movement
	 * between them.
	 */
	private static void tap(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
		MotionEvent up = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0);
		view.dispatchTouchEvent(down);
		view.dispatchTouchEvent(up);
	}
}
